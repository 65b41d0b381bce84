package com.Obrador.main;

import android.app.Activity;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.FarmkilleMainLoop;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.GLView;
import com.GalvaFen.Utilities.TouchInfo;

import java.util.List;

public class ObradorRenderer extends GLView {
	public FarmkilleMainLoop mainLoop;

	public boolean initialized = false;
	public boolean active = false;

	/**
	 * init waits until two seconds of animate time have accumulated. Until then, animate returns
	 * early, so super.animate and the main loop never run. At 60 fps this is about 120 frames.
	 */
	float initializeTimer = 2.0f;

	
	public ObradorRenderer(Activity ParentActivityIn) {
		super(ParentActivityIn);		
	}
	
	@Override
	public void animate(float secondsElapsed)
	{
		if (!initialized)
		{
			initializeTimer -= secondsElapsed;
			if (initializeTimer > 0.0f) return;
			
			init();
		 
		}				
				
		super.animate(secondsElapsed);
		
		// this could be coming from a single animate tick to get that broken by like 1000 fps 
		secondsElapsed = FloatMath.MIN(secondsElapsed, 0.1f);
		
		// if we're here we can tell the main loop to animate!
		mainLoop.animate(secondsElapsed);
	}
	
	@Override
	public  void subRender()
	{
		// Nothing is drawn from the main loop until init has completed.
		if (initialized)
			mainLoop.render();
	}
	
	private void init() {
		// turn on the loading indicator the way we do!
		((ObradorActivity)ParentActivity).toggleProgressIndicator(true, "Loading\\MainLoadingBG.jpg",
				"You can always buy extra Farm Cash in the Farm Cash Section of Geezer's Survivables.");
		
		// at this point do we need to init the world?
		// setup the screen for our game!
		gameInstance.physicsWorld.worldMax().setValueFromX(
				gameInstance.camera.position.x + gameInstance.camera.viewSize.x * 0.5f,
				gameInstance.camera.position.y + gameInstance.camera.viewSize.y * 0.5f);
		gameInstance.physicsWorld.worldMin().setValueFromX(
				gameInstance.camera.position.x - gameInstance.camera.viewSize.x * 0.5f,
				gameInstance.camera.position.y - gameInstance.camera.viewSize.y * 0.5f);
		
		// we do the singleton stuff next... -- THIS IS BAD FORM DON'T DO THIS EVER.
		// this singleton init should really be handled in the constructor of the farmkilldata.
		// it doesn't harm it for now b/c it's never called more than once.. but in a different
		// architecture this might bite us in the ass.
		FarmkilleData.initSingleton(gameInstance);
		
		clearColor.setValueFromX(0.0f, 0.0f, 0.0f);

		// init the main loop for the game.
		// we'll set the delegate in this function and be cool.
		mainLoop = new FarmkilleMainLoop(gameInstance);
		
		((ObradorActivity)ParentActivity).setDelegates();

		
		// This is set last so that subRender and touch handling never see a null mainLoop.
		initialized = true;
	}

	
	@Override
	public void handleConnectionTouches(List<TouchInfo> activeTouches) {
		if (initialized) {		
			mainLoop.handleTouches(activeTouches);
		}
	}
}
