/*
 * Base main-loop component for a playable level. It forwards animate, render and touches either to
 * the loaded ZombieDefenceLevel or, while the pause menu is showing, to the pause menu. The result
 * field is the exit signal: begin sets it to LEVELRESULT_NONE, and any other value makes isDone
 * true and stops animation. pause records the shop music state, pauses all sound and registers
 * pauseMenuButtonPressed by reflection as the menu callback; that callback maps the chosen button
 * to a result and undoes the sound changes. NightLevel overrides preLoad to build level, and end
 * unloads it.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.util.Log;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.ZombieDefenceLevelDelegate;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sound.SoundController;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LevelBase  implements MainLoopComponentProtocol, ZombieDefenceLevelDelegate {

    /**
     * Values for result; only LEVELRESULT_NONE keeps the level running, and any other value ends
     * it through isDone.
     */
    public static final int LEVELRESULT_NONE=0;
    public static final int LEVELRESULT_GOTONIGHT=1;
    public static final int LEVELRESULT_WIN=2;
    public static final int LEVELRESULT_GOTOCALENDAR=3;
    public static final int LEVELRESULT_GOTOTITLE=4;
    public static final int LEVELRESULT_GAMECOMPLETE=5;
    public static final int LEVELRESULT_GOTODAY=6;
    public static final int LEVELRESULT_GOTOZOMBOSS=7;

    GameInstance gameInstance;
    PauseMenu pauseMenu;
    int loadIndex;
    boolean isLoading;
    ZombieDefenceLevel level;
    int result;
    
    /**
     * Texture paths that NightLevel.preLoad unloads before a night's content loads.
     */
    List<String> dayOnlyTextures;
    
    public int result() {
        return result;
    }
    
    public boolean isLoading() {
        return isLoading;
    }
    
    /**
     * Once result is set nothing animates, and while paused the level is frozen because only the
     * menu advances.
     */
    public void animate(float secondsElapsed) {
    	if (!isDone()) {
            if (pauseMenu.showing) {
                pauseMenu.animate(secondsElapsed);
            }
            else {
            	level.animate(secondsElapsed);
            }
    	}
    }
    
    /**
     * The level is drawn even while paused so the menu appears over it; level must already be
     * loaded, since there is no null check.
     */
    public void render() {
        level.render();
        if (pauseMenu.showing)
            pauseMenu.render();
    }
    
    public void handleTouches(List<TouchInfo> activeTouches) {
        if (pauseMenu.showing)
            pauseMenu.handleTouches(activeTouches);
        else {
        	level.handleTouches(activeTouches);
        }
    }

    public void preLoad(int levelIndex) {
    	
    }
    
    /**
     * Runs preLoad for the stored loadIndex and only then clears isLoading.
     */
    public void preLoadThread() {
    	preLoad(loadIndex);    	
    	isLoading = false;
    }
    
    public boolean flushTexturesOnEnd() {
    	return true;
    }
    
    /**
     * preLoadThread is called directly, so loading finishes on the caller's thread and isLoading
     * is already false again when this returns.
     */
    public void beginPreLoad(int levelIndex) {
    	isLoading = true;
    	loadIndex = levelIndex;
    	
    	preLoadThread();
    }
    
    public void levelCompleted() {
    	result = LEVELRESULT_WIN;
    }
    
    public boolean beginTheNight() {
    	return false;
    }
    
    public void begin() {
    	result = LEVELRESULT_NONE;
    }
    
    /**
     * Unloading and dropping the level means render and animate must not run again until a new
     * preLoad; the player is reset on every end, even when no level was loaded.
     */
    public void end() {
        if (level != null) {
            level.android_unload();
            level = null;
        }
        
        FarmkilleData.Singleton().player.reset();
    }
    
    public boolean isDone() {
        boolean done = result != LEVELRESULT_NONE;
        return done;
    }
    
    public void retry() {
    	Log.e("Tag", "not implemented");
    }
    
    public void quitToCalendar() {
    	result = LEVELRESULT_GOTOCALENDAR;
    }
    
    //pause menu callbacks
    boolean shopmusicOn;
    /**
     * Button codes: 4 goes to the calendar, 3 to the title, 2 retries and 8 goes to the day; any
     * other code, such as 1, only closes the menu and leaves result unchanged.
     */
    public void pauseMenuButtonPressed(Integer title) {

        if (title == 4)
            result = LEVELRESULT_GOTOCALENDAR;
        else if (title == 3)
        	 result = LEVELRESULT_GOTOTITLE;
        else if (title == 2)
             retry();
        else if (title == 8) {
        	result = LEVELRESULT_GOTODAY;
        }
        
        
        // pause started the shop music only if it was not already playing, so only in that case is
        // it stopped here, before global sound resumes.
        if (this.shopmusicOn == false) {
        	FarmkilleData.Singleton().levelSound_ShopMusic().stop();
        }
        SoundController.Singleton().globalResume();    	
    	pauseMenu.showing = false;
    }
    
    public void playerIsDead() {
    	
    }
    
    /**
     * Looks up a public one-Integer method by name on the runtime class, so an override in a
     * subclass is found; on failure it logs and returns null.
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
    
    public void pause() {

    	// Read before globalPause so pauseMenuButtonPressed can later tell whether the music was
    	// started just for the menu.
    	shopmusicOn = FarmkilleData.Singleton().levelSound_ShopMusic().isPlaying();
        SoundController.Singleton().globalPause();
    	
    	// After the global pause the shop music is resumed if it had been playing, or started with
    	// play(true) if not, so it plays under the menu.
    	if (shopmusicOn == true)
    		FarmkilleData.Singleton().levelSound_ShopMusic().resume();
    	else
    		FarmkilleData.Singleton().levelSound_ShopMusic().play(true);
    	
    	// The menu calls pauseMenuButtonPressed with the code of the pressed button; it is built
    	// with title code 6 and button codes 1, 4 and 3, so this menu offers close, calendar or
    	// title.
    	pauseMenu.setFinishedSelectorforObject(   CreateIntMethod("pauseMenuButtonPressed"), this);
        pauseMenu.setMenuWithTitleButton1Button2Button3useOptions(6, 1, 
        		4, 3, true);
        
        pauseMenu.showing = true;
    }

    public boolean showiAD() {
    	return pauseMenu.showing;
    }
    
    public boolean showEdibleAD() {
    	return false;
    }
    
    public boolean showTJAD() {
    	return pauseMenu.showing;
    }
    
    /**
     * The pause menu starts hidden; dayOnlyTextures holds five texture paths for NightLevel to
     * unload.
     */
    public LevelBase(GameInstance gI) {
    	super();
        gameInstance = gI;
        pauseMenu = new PauseMenu(this.gameInstance);
        pauseMenu.showing = false;
        
        dayOnlyTextures = new ArrayList<String>();
        
        dayOnlyTextures.add("SHOP\\Shop Facade.png");
        dayOnlyTextures.add("SHOP\\MoneySS.png");
        dayOnlyTextures.add("SHOP\\ShopSS.png");
        dayOnlyTextures.add("SHOP\\PopUps\\Garden\\Gardening_Background_16.png");
        dayOnlyTextures.add("Weapons\\AmmoClipsSS.png");
    }

}
