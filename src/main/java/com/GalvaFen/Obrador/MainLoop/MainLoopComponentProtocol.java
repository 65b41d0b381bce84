/*
 * Contract for a main-loop screen: a done flag, frame updates and touches between begin and end,
 * and texture and ad flags.
 */
package com.GalvaFen.Obrador.MainLoop;

import com.GalvaFen.Utilities.TouchInfo;

import java.util.List;

public interface MainLoopComponentProtocol {

	boolean isDone();

	void animate(float secondsElapsed);

	void render();

	void handleTouches(List<TouchInfo> activeTouches);

	void begin();

	void end();

	boolean flushTexturesOnEnd();

	boolean showiAD();

	boolean showEdibleAD();
	
	boolean showTJAD();
	
}
