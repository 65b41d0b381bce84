/*
 * Night level component. preLoad loads a numbered night or the boss level from a binary file,
 * begin sets how much cash the zombies carry from the replay count, and the level reports back
 * through levelCompleted and playerIsDead. On top of LevelBase it layers a day-complete screen and
 * a you're-dead screen, which take animate, render and touches ahead of the pause menu and level;
 * when the dead screen finishes, the pause menu is shown with retry and exit choices. A normal win
 * saves progress, pity cash is paid on a retry or on leaving through the menu, and isDone also
 * waits for the day-complete screen.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerTales;
import com.GalvaFen.Obrador.MainLoop.DayCompleteScreen;
import com.GalvaFen.Obrador.MainLoop.YoureDeadScreen;
import com.GalvaFen.Obrador.MoneyDrops;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.Zomboss.ZombieBossLevel;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Textures.TextureManager;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.List;

public class NightLevel extends LevelBase {

    DayCompleteScreen dayCompleteScreen;
    boolean bossLevel;
    YoureDeadScreen youreDeadScreen;

    /**
     * Same lookup as in LevelBase; getClass finds the pauseMenuButtonPressed inherited from it.
     */
    private Method CreateIntMethod(String methodname) {
        Method m = null;
        try {
            m = this.getClass().getMethod(methodname, Integer.class);
        }catch (Exception e) {
            Utilities.LogException(e);
            m = null;
        }
        return m;
    }
    
    public void animate(float secondsElapsed) {
    	// Only one layer advances per frame: the day-complete screen first, then the dead screen,
    	// else the pause menu or level through LevelBase.
    	if (dayCompleteScreen.showing() ) 
    		dayCompleteScreen.animate(secondsElapsed);
    	else if (youreDeadScreen.showing() ) {
    	
    		youreDeadScreen.animate(secondsElapsed);
    		// When the dead screen finishes, the pause menu replaces it with title code 7 and
    		// buttons 2 (retry), 8 (day), 4 (calendar) and 3 (title), as mapped in
    		// pauseMenuButtonPressed.
    		if (youreDeadScreen.isDone() == true) {
    			youreDeadScreen.end();
    			pauseMenu.setFinishedSelectorforObject(   CreateIntMethod("pauseMenuButtonPressed"), this);
                pauseMenu.setMenuWithTitleButton1Button2Button3Button4(7, 2, 8, 4, 3);
                
                pauseMenu.beginBlendIn( 0.0f );
                
                pauseMenu.showing = true;
    		}
    		    			
    	}
    	else
    		super.animate(secondsElapsed);
    }

    public void render() {
    	// The level and any pause menu are drawn first so the result screens lie on top.
    	super.render();

    	if (dayCompleteScreen.showing() ) 
    		dayCompleteScreen.render();
    	else if (youreDeadScreen.showing() ) 
    		youreDeadScreen.render();    		
    }

    public void handleTouches(List<TouchInfo> activeTouches) {
    	
    	if (dayCompleteScreen.showing() )
    		dayCompleteScreen.handleTouches(activeTouches);
    	else if (youreDeadScreen.showing() )
    		youreDeadScreen.handleTouches(activeTouches);
    	else
    		super.handleTouches(activeTouches);
    }
    
    @Override
    public void preLoad(int levelIndex) {
    	
    	// result is cleared before end so the switch in end takes a no-op case and neither reloads
    	// the player nor pays pity cash.
    	result = LEVELRESULT_NONE;
    	this.end();

    	
    	TextureManager.Singleton().unloadTextures( dayOnlyTextures );
    	
    	bossLevel = false;  

    	String levelName;
    	
    	// A negative index selects the boss level; others get a zero-padded name, 7 giving
    	// Night_007 and 12 giving Night_012.
    	if (levelIndex < 0) {
    		levelName = "BossLevel";
    		bossLevel = true;
    	}    		
    	else if (levelIndex < 10)
    		levelName = String.format("Night_00%d", levelIndex);
    	else
    		levelName = String.format("Night_0%d",levelIndex );
    	   	
    	
        BinaryUtilities reader = new BinaryUtilities();

        ContentManager.Singleton().loadFileintoFileType(levelName, reader, "ZombieDefenseLevel");
        
        // The same reader feeds either constructor; the boss level is a ZombieBossLevel stored in
        // the ZombieDefenceLevel field.
        if (bossLevel == true)
        	level =  new ZombieBossLevel(this.gameInstance, reader, FarmkilleData.Singleton().player, FarmkilleData.Singleton().dayMenu);
        else
        	level =  new ZombieDefenceLevel(this.gameInstance, reader, FarmkilleData.Singleton().player, FarmkilleData.Singleton().dayMenu);
        
        // The fresh state is stored before the level runs, so level.reset in retry can return to
        // it.
        level.storeForReset();

        
        level.setRunning( true );
        // With this as delegate the level reports completion and death back to this component.
        level.delegate = this;
        // dayNumber is the raw index, so the boss level has a negative dayNumber.
        level.dayNumber = levelIndex;
        level.beginTheNight();
    }
    
    /**
     * A boss retry reloads the saved player and asks the main loop for a new night. A normal retry
     * reloads the saved player, adds and saves any pity cash, which is then owed no more, and
     * resets the loaded level in place.
     */
    public void retry() {
    	if (bossLevel == true) {
    		FarmkilleData.Singleton().readPlayerFromFile();
    		result = LEVELRESULT_GOTONIGHT;
    	}
    	else {
	    	FarmkilleData.Singleton().readPlayerFromFile();
	    	if (FarmkilleData.Singleton().player.pityCash > 0) {
	    		FarmkilleData.Singleton().player.money += FarmkilleData.Singleton().player.pityCash;
	    		FarmkilleData.Singleton().writePlayerToFile();
	    	}
	    	FarmkilleData.Singleton().player.pityCash = 0;
        	// reset returns to the state saved in preLoad, and the night then starts again with
        	// its start sound.
        	level.reset();
        	
        	level.beginTheNight();        	
        	
    		FarmkilleData.Singleton().levelSound_NightStart().play( false );

    	}
 	   	
    }
    
    public void levelCompleted() {
    	
    	// A boss win ends the game, the night at MAXLEVEL sends the player on to the boss, and
    	// others simply win; the boss path skips saving and the day-complete screen.
    	result = LEVELRESULT_WIN;
    	if (bossLevel == true)
    		result = LEVELRESULT_GAMECOMPLETE;
    	else {
	    	if (level.dayNumber == FarmkilleDaySelect.MAXLEVEL) {
	    		result = LEVELRESULT_GOTOZOMBOSS;
	    		
	    	}
	
	    	
	    	// highestLevel before onLevelCompleted marks where new unlocks begin: if it goes from
	    	// 4 to 5 the loop runs once for level 5, and a replay that raises nothing runs it zero
	    	// times.
	    	int beginLevel = FarmkilleData.Singleton().player.highestLevel();
	        FarmkilleData.Singleton().player.onLevelCompleted(level.dayNumber);
	        
	        // unlock any new stuff player just unlocked
	        if (FarmkilleData.Singleton().player.hardcore() == false) {
		        for (int l=beginLevel+1;l<=FarmkilleData.Singleton().player.highestLevel();++l) {
		        	FarmkilleData.Singleton().dayMenu.getUnlockedItemNamesForDayResults(l, FarmkilleData.Singleton().player.newUnlockedItems() );	    	        	 
		        }
	        }
	        
	        // Saved here so the win persists, and later readPlayerFromFile calls start from this
	        // state.
	        FarmkilleData.Singleton().writePlayerToFile();
	        
	        // The cash multiplier goes back to 1 after each normal win.
	        FarmkilleData.Singleton().obradorCashMult = 1;
	    
	        // isDone stays false until this screen reports done.
	        dayCompleteScreen.begin();
	        dayCompleteScreen.setLevelUpgradeFromTo(beginLevel, FarmkilleData.Singleton().player.highestLevel());
    	}
    }
    
    
    /**
     * Pity cash is 10 plus a tenth of stats_moneyEarned, truncated, so 245 earned gives 34. It is
     * paid once, on a normal retry or a menu exit in end().
     */
    public void playerIsDead() {
    	// pity cash only on the first attempt at a level
    	int pc = FarmkilleData.Singleton().player.playCountForLevel(level.dayNumber);
    	if (pc < 1) {
    		FarmkilleData.Singleton().player.pityCash = (int)(10.0f + 0.1f * FarmkilleStats.Singleton().stats_moneyEarned);
    	}
    	else
    		FarmkilleData.Singleton().player.pityCash = 0;

    	// Starting the dead screen routes animate, render and touches to it.
    	youreDeadScreen.begin();
    	
    	FlurryAnalytics.logEvent(String.format("Died On Level : %d", level.dayNumber));
    }
    
    public boolean beginTheNight() {
    	return true;
    }
    
    public boolean isDone() {
    	// Both a set result and a finished day-complete screen are needed before the level counts
    	// as done.
    	boolean val = super.isDone() && dayCompleteScreen.isDone();
    	return val;
    }
    
    /**
     * preLoad must have loaded level before this runs, since dayNumber is read from it.
     */
    public void begin() {

    	if (bossLevel == true)
            ObradorHelp.Singleton().disable();
    	
    	// Clears pity cash from an earlier run before the new one starts.
    	FarmkilleData.Singleton().player.pityCash = 0;
    	
    	super.begin();

        // Ends any day-complete screen left over from the last win.
        dayCompleteScreen.end();
    	
        FarmkilleData.Singleton().levelSound_NightStart().play( false );
        
    	// replaying a level reduces the cash the zombies carry
    	int pc = FarmkilleData.Singleton().player.playCountForLevel(level.dayNumber);

    	// More than 3 earlier plays cut the zombies' cash to 10 percent, and 1 to 3 plays cut it
    	// to half. Every case is scaled by obradorCashMult.
    	if (pc > 3) {
    		List<String> str;
    		str = GeezerTales.createList("You have relived\nthis nightmare\none too many times","You done squeezed\nmost of the cash\nfrom these dead fellers", null);
    		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(str, ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
    		
    		MoneyDrops.Singleton().moneyMultiply = 0.1f * FarmkilleData.Singleton().obradorCashMult;
    	}
    	else if (pc > 0) {
    		List<String> str;
    		str = GeezerTales.createList("I'm gettin Deja Vu\nSeems like you\nbeen here before","The dead guys on this level\nwill only carry half\nthe cash from now on", null);
    		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(str, ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
    		MoneyDrops.Singleton().moneyMultiply = 0.5f * FarmkilleData.Singleton().obradorCashMult;
    	}
    	else 
    		MoneyDrops.Singleton().moneyMultiply = 1.0f * FarmkilleData.Singleton().obradorCashMult;
    	
    	// From day 6 on, a player without the magnum gets a hint under its own recall key.
    	if (level.dayNumber >= 6) {
    		if (FarmkilleData.Singleton().player.getGun("magnum").owned() == false) {
    			List<String> str = GeezerTales.createList("You still using that\nold pea shooter of mine?","Yer not gonna survive long\nwith that old thing", "Get yourself an Iron Gun!\nThat'll help even the odds", null);
            	ObradorHelp.Singleton().showTextsRecallValNoTouchTime(str, ObradorHelp.FARMKILLHELP_SHOULDMAGNUM, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);    			
    		}    		
    	}
    	
    }
    
    public void end() {
    	
    	// Undoes the help disable done in begin for the boss level.
    	if (bossLevel == true)
            ObradorHelp.Singleton().enable(); 
    	
    	super.end();
    	dayCompleteScreen.end();
    	youreDeadScreen.end();
    	
    	// Results that keep playing or were saved by levelCompleted leave the player alone; menu
    	// exits and a boss retry reload the saved player and, if pity cash is owed, add it to
    	// money and save.
    	switch (this.result) {
    	case LEVELRESULT_NONE:
    	case LEVELRESULT_WIN:
    	case LEVELRESULT_GAMECOMPLETE:
    	case LEVELRESULT_GOTOZOMBOSS:
    		break;
    	default:
    		FarmkilleData.Singleton().readPlayerFromFile();
        	if (FarmkilleData.Singleton().player.pityCash > 0) {
        		FarmkilleData.Singleton().player.money += FarmkilleData.Singleton().player.pityCash;
        		FarmkilleData.Singleton().writePlayerToFile();
        	}

    		
    		break;    		
    	}
    }
    
    /**
     * Both overlay screens are made once here and reused across levels through begin and end.
     */
    public NightLevel(GameInstance gI) {
    	super(gI);
    	
    	dayCompleteScreen = new DayCompleteScreen(gI);
    	youreDeadScreen = new YoureDeadScreen(gI);
    }
    

}
