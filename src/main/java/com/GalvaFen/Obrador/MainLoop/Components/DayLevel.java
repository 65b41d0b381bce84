/*
 * Runs the daytime farm stage as a LevelBase component. preLoad clears the previous stage through
 * end, reloads the day-only textures and reads the "Day_empty" level data into a
 * ZombieDefenceLevel. That level shares the singleton player and day menu, and the player is reset
 * afterwards. begin shows the intro help and may hand out one set of gifts. beginTheNight saves
 * the player and records the night result, and end uses the stored result to decide whether the
 * in-memory player is replaced by the copy saved on disk.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.util.Log;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerTales;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.List;

public class DayLevel extends LevelBase {

	public DayLevel(GameInstance gI) {
		super(gI);
    }

	@Override
	public boolean beginTheNight() {

		// The player is written to file before the result changes. The night therefore starts from
		// a saved copy, and end() leaves the in-memory player alone for LEVELRESULT_GOTONIGHT.
		FarmkilleData.Singleton().writePlayerToFile();
		
		result = LEVELRESULT_GOTONIGHT;

		return false;
	}

	@Override
	public void levelCompleted() {
		Log.e("Tag", String.format("shouldnt be called isudh98"));
    }
	
	@Override
	public void playerIsDead() {
		Log.e("Tag", String.format("shouldnt be called dhui"));
	}
	
	@Override
	public void preLoad(int dayIndex) {
		
		// The result is reset before end() runs, so its switch takes the LEVELRESULT_NONE case and
		// does not reload the player from file while a new day is being prepared.
		result = LEVELRESULT_NONE;
		
		this.end();

		TextureManager.Singleton().reloadTextures(dayOnlyTextures);

		BinaryUtilities breader = new BinaryUtilities();
		String lf = "Day_empty";
		ContentManager.Singleton().loadFileintoFileType(lf, breader,
				"ZombieDefenseLevel");

		level = new ZombieDefenceLevel(gameInstance, breader,
				FarmkilleData.Singleton().player,
				FarmkilleData.Singleton().dayMenu);
		
		level.storeForReset();
		level.setRunning(true);
		level.delegate = this;

		level.dayNumber = dayIndex;

		// The player is reset only after the new level has been built around the same player
		// object.
		FarmkilleData.Singleton().player.reset();

	}

	@Override
	public void begin() {
		super.begin();
		
		List<String> helpTexts = GeezerTales.createList(
				"Well this\nis yer farm", 
				"I guess it's\nwhat you call\none of them\n\"fixer uppers\"", 
				"Touch \"begin the night\"\nto get killed\ner... I mean\nto get started.", 
				null);
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts,
				ObradorHelp.FARMKILLHELP_INTRO2, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
		
		
		// The promo is granted at most once, because its flag is cleared as the gifts are added.
		// It needs a highest level above 2 or hardcore mode. Because of the else-if, a pending
		// birthday gift waits for a later begin() whenever the promo fires.
		if (FarmkilleData.Singleton().player.oldPlayerPromo1Active &&
				(FarmkilleData.Singleton().player.highestLevel() > 2 ||
				FarmkilleData.Singleton().player.hardcore())) {
			
			FarmkilleData.Singleton().player.oldPlayerPromo1Active = false;
			
			FarmkilleData.Singleton().player.gifts().add("donut_chew");
			FarmkilleData.Singleton().player.gifts().add("donut_poison");
			FarmkilleData.Singleton().player.gifts().add("flower_rosebush");
			
			helpTexts = GeezerTales.createList(
				"Hey, I got a\nlittle somethin fer ya\nto say thanks for\ndefending the farm", 
				"I'll leave it on the lawn\nShould help you take down\na few more walking dead", 
				null);
			ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts,
					ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
		} else if (FarmkilleData.Singleton().player.geezerBDayGiftReady) {
			FarmkilleData.Singleton().player.geezerBDayGiftReady = false;
			
			FarmkilleData.Singleton().player.gifts().add("donut_chew");
			FarmkilleData.Singleton().player.gifts().add("donut_poison");
			
			helpTexts = GeezerTales.createList(
				"Today is my birthday!\nBut when you get as\nold as I am, you don't\nwant no reminders", 
				"You can have\nmy duplicate gifts!\nI'll leave em\non the farm fer ya!", 
				null);
			ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts,
					ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
		}

		
	}
	
	@Override
	public void end() {
		super.end();
	
		// Only these three results keep the in-memory player. Any other result replaces it with
		// the last copy written to file, discarding unsaved changes.
		switch (result) {
		case LEVELRESULT_NONE:
		case LEVELRESULT_GOTONIGHT:
		case LEVELRESULT_GOTOCALENDAR:
			break;
		default:
			FarmkilleData.Singleton().readPlayerFromFile();
			break;
		}
		
	}

}
