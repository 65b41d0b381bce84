/*
 * Shows a loading screen component that holds off a reflective load call until the main loop has
 * rendered a few frames. begin resets the frame counter to 0, and render increments it while it is
 * non-negative. animate fires the registered method once the count exceeds 2, then parks the
 * counter at -1, so the load runs once per begin.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.os.SystemClock;

import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class FarmkilleLoadingScreen implements MainLoopComponentProtocol  {
	public String loadMode;
	public boolean done;
	
	GameInstance gameInstance;
	
	TextureInfo titleTex;
	
	float preLoadCount;
	long loadStart;
	Method loadSelector;
	Object loadTarget;
	
	/**
	 * Every mode except LOADINGMODE_NIGHT shares one background path; loadMode defaults to
	 * LOADINGMODE_NONE in the constructor.
	 */
	public static final String LOADINGMODE_NONE = "Menu\\TitleScreen Background.jpg";
	public static final String LOADINGMODE_CREDITS = "Menu\\TitleScreen Background.jpg";
	public static final String LOADINGMODE_DAY = "Menu\\TitleScreen Background.jpg";
	public static final String LOADINGMODE_NIGHT = "Loading\\Darkness.jpg";
	
	@Override
	public void animate(float secondsElapsed) {
		// run the load only after a few frames have been rendered, then stop counting
		if( preLoadCount > 2.0f){
			loadStart = SystemClock.uptimeMillis();
			try{
				// Example: after begin, three render calls raise the count to 3, so the next
				// animate invokes the load; setLoadSelectorforObject must have supplied the method
				// and target before then.
				loadSelector.invoke(loadTarget);
			}catch(InvocationTargetException e){
			    Utilities.LogException(e);
			}catch(IllegalAccessException  e){
			    Utilities.LogException(e);
			}
			// A count of -1 fails render's non-negative check, so counting stops and the load
			// cannot repeat until begin resets the count to 0.
			preLoadCount = -1.0f;
		}
	}
	
	public void setLoadSelectorforObject(Method selector,Object  target)
	{
		loadSelector = selector;
		loadTarget = target;
	}

	@Override
	public void render() {
		if(preLoadCount>=0){
			preLoadCount++;
		}
	}

	@Override
	public void handleTouches(List<TouchInfo> activeTouches) {
	}

	@Override
	public void begin() {
		end();
		done = false;
		preLoadCount = 0;
	}

	@Override
	public void end() {
		titleTex = null;
	}

	@Override
	public boolean isDone() {
		return done;
	}
	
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

	public FarmkilleLoadingScreen(GameInstance gI) {
		gameInstance = gI;
		loadMode = LOADINGMODE_NONE;
	}

}
