/*
 * Plays the end-game credits over a CreditsLevel built from "credits_level" data, or from the
 * hardcore file for a hardcore player. animate advances the scroll timer. render finds when every
 * line has scrolled past, then blows up the animals and sets creditsDone. Once the level reports
 * the animals destroyed, a dialog asks about hardcore mode, and its reflective callback queues the
 * final help texts. While one help text remains queued, a red-eye overlay fades in and isDone
 * turns true a while later. end releases everything, reloads the saved player and stops the music.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerTales;
import com.GalvaFen.Obrador.MainLoop.CreditsLevel;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.List;

public class FarmkilleCredits extends LevelBase {

	/**
	 * REDEYETIME is used twice: the red-eye overlay takes 3 s to fade in and is then held for
	 * another 3 s before done is set.
	 */
	public static final float REDEYETIME = 3;
	
	TextureInfo redEyeTex;
	float redEyeTimer;
	
	List<String> credits;
	FontInfo font;
	
	float offsetTimer;
	/**
	 * creditsDone is set by render once the text has scrolled away. creditsDone2 is set once the
	 * hardcore dialog has been raised, which stops both the scrolling and any repeat of the
	 * dialog.
	 */
	boolean creditsDone, creditsDone2;

	boolean done;
	
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	
	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void preLoad(int unused) {
		this.end();

		String fileName = "credits_level";
		if (FarmkilleData.Singleton().player.hardcore()) {
			fileName = "credits_level_hardcore";
		}
		
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(fileName, breader,
				"ZombieDefenseLevel");

		level = new CreditsLevel(gameInstance, breader,
				FarmkilleData.Singleton().player,
				FarmkilleData.Singleton().dayMenu);

		level.storeForReset();
		level.setRunning(true);
		level.delegate = this;

		level.beginTheNight();

		redEyeTex = new TextureInfo("geezer_redeyes.png", true);
		font = new FontInfo("test");

		String lastLine = "we at sample studio would\nlike to apologize for the\ncrass use of animal violence\nin the preceding product";
		if (FarmkilleData.Singleton().player.hardcore()) {
			lastLine = "gimme some carnage";
		}
		
		credits = GeezerTales.createList(
				"Original Concept\nAlex Sample", "",
				"Code Hacker\nSam Example", "",
				"Gameplay Design\nJordan Placeholder", "",
				"Theme Song\nThe Placeholder Band", "",
				"", "www.studio.example", "", "",
				"", "keep circulating the tapes", "",
				"", "", "", "",
				"", "", lastLine, null);

	}

	public void showFinalHelp(boolean wasHC) {
		
		List<String> helpTexts = GeezerTales.createList(
				"I told you Cleetus", 
				"The overalls are MINE!", 
				null);
		if (wasHC) {
			helpTexts = GeezerTales.createList(
					"Congrats!\nYou beat the\nHardcore Mode!", 
					"I guess that makes\nyou one of them,\n\"Hardcore\" gamers", 
					"I reckon that was\nthe best farm defence\nthese parts has\never seen",
					"But I have a feelin\nthis ain't over", 
					null);
		}
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts,
				ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);

	}
	
	/**
	 * The dialog calls this by reflection, so its name and its boxed Boolean parameter must match
	 * the getMethod lookup in animate. wasHC is read before goHardcore, so the final help
	 * describes the run just finished rather than the new mode.
	 */
	public void alertViewclickedButtonAtIndex(Boolean goHC) {
		boolean wasHC = FarmkilleData.Singleton().player.hardcore();
		if (goHC) {
			FarmkilleData.Singleton().player.goHardcore();
			FarmkilleData.Singleton().writePlayerToFile();
		}

		showFinalHelp(wasHC);
	}
	
	@Override
	public void animate(float secondsElapsed) {

		super.animate(secondsElapsed);
		
		// While any help text shows, the scroll timer stops. The red-eye countdown runs only when
		// a single queued text remains.
		if (ObradorHelp.Singleton().visible()) {
			if (ObradorHelp.Singleton().queueSize() == 1) {
				
				ObradorHelp.Singleton().hidePressNotice();
				
				redEyeTimer -= secondsElapsed;
				// The timer runs from REDEYETIME down to -REDEYETIME. That gives 3 s of fade,
				// during which render's alpha rises, then 3 s at full opacity before the queue is
				// cleared.
				if (redEyeTimer < -REDEYETIME) {
					ObradorHelp.Singleton().clearQueue();
					done = true;
				}
				
			}
		} else if (!creditsDone2) {
			
			offsetTimer += secondsElapsed;
			
			if (creditsDone) {
				
				if (((CreditsLevel) level).animalsDestroyed()) {
					
					creditsDone2 = true;
					
					String title = "You Are Winner";
					String message = "Would you like to restart the game in \"HARDCORE\" mode? (Hardcore mode makes all the zombies stronger. But you have access to all the weapons that you have unlocked!)";
					if (Zombie.hardcoreMode()) {
						title = "You Are \"HARDCORE\" Winner";
						message = "Would you like to restart the game again?";						
					}
					
					// If the method lookup or the dialog throws, the final help is shown at once,
					// using the current hardcore flag.
					try {
						Method m = this.getClass().getMethod("alertViewclickedButtonAtIndex", Boolean.class);
						FarmkilleData.ObradorActivity.ShowEarlyUnlockDialog(title, message, this, m);
					} catch (Exception ex) {
						Utilities.LogException(ex);
						showFinalHelp(FarmkilleData.Singleton().player.hardcore());
					}

				}
				
			}
			
		}
		
	}

	@Override
	public void render() {
		super.render();

		if (creditsDone) {
			
			if (ObradorHelp.Singleton().queueSize() == 1) {
				
				// For example, a timer of 3 gives alpha 0 and a timer of 1.5 gives 0.5. Any timer
				// at or below 0 gives 1.
				float alpha = 1 - (FloatMath.MAX(0, redEyeTimer) / REDEYETIME);

				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glTranslatef(328, 51, 0);
				GLSingleton.gl.glScalef(100, 59, 1.0f);
				SpriteRenderer.tempColor.setValueFromX(1, 1, 1, alpha);
				redEyeTex.drawToSquareWithColor(SpriteRenderer.tempColor);
				
			}
			
		} else {
			
			font.mode = SubFont.FONTMODE_CENTERX;
			
			float ySpacing = 100.0f;
			
			float yPerSec = 100.0f;
			float yOffset = yPerSec * offsetTimer;
			
			float yBuffer = 1024.0f + ySpacing;
			
			int start = (int) FloatMath.MAX(0,
					FloatMath.floor((yOffset + ySpacing - yBuffer) / ySpacing));
			
			if (start > credits.size() - 1) {
				((CreditsLevel) level).blowAnimals();
				creditsDone = true;
			}
			
			for (int x = start; x < credits.size(); ++x) {
				
				tempV.x = 0;
				tempV.y = 512.0f + ySpacing + (yOffset - (float)x * ySpacing) - yBuffer;
				
				String creditLine = credits.get(x);
				
				tempV2.setValueFromX(40, 40 / font.characterRatio());
				font.color().setValueFromX(0.0f, 0.0f, 0, 1);
				font.renderStringLocationCharacterSize(creditLine, tempV, tempV2);
								
				// The line is first drawn in black, then redrawn in white 3 px up and right, which
				// leaves a drop shadow.
				tempV.x += 3;
				tempV.y += 3;
				
				tempV2.setValueFromX(40, 40 / font.characterRatio());
				font.color().setValueFromX(1.0f, 1.0f, 1.0f, 1);
				font.renderStringLocationCharacterSize(creditLine, tempV, tempV2);
				
				if (tempV.y >= (1024.0f + ySpacing)) {
					break;
				}
			}
		}
	}

	@Override
	public void handleTouches(List<TouchInfo> activeTouches) {
		// While the final help text is up, touches do not reach the level.
		if (ObradorHelp.Singleton().queueSize() != 1){
			level.handleTouches(activeTouches);
		}
	}

	@Override
	public void begin() {
		redEyeTimer = REDEYETIME;

		done = false;

		offsetTimer = 0;
		creditsDone = false;
		creditsDone2 = false;
		// The player's items are cleared for the credits. end() later restores the saved player
		// from file, so only changes written by goHardcore persist.
		FarmkilleData.Singleton().player.clearItems();
	}

	public void releaseAll() {
		if (level != null) {
			level.android_unload();
			level = null;
		}
		
		font = null;
		redEyeTex = null;
		credits = null;
	}

	@Override
	public void end() {
		
		releaseAll();
		
		FarmkilleData.Singleton().readPlayerFromFile();
		
		FarmkilleData.Singleton().levelSound_GeezerMusic().stop();
	}

	/**
	 * Textures are flushed when the credits end, and none of the three ad kinds are shown.
	 */
	@Override
	public boolean flushTexturesOnEnd() {
		return true;
	}

	@Override
	public boolean showiAD() {
		return false;
	}

	@Override
	public boolean showEdibleAD() {
		return false;
	}
	
	@Override
	public boolean showTJAD() {
		return false;
	}
	
	public FarmkilleCredits(GameInstance gI) {
		super(gI);
	}

}
