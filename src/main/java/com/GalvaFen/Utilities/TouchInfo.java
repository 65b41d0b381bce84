/*
 * Holds one touch's screen positions, current and previous, and converts them into world positions
 * through a Camera2D. It also converts them into a fixed 1024x768 screen space.
 * setWorldLocationForCamerainFrame must run after the frame locations are updated. The translation
 * and distance queries read the world positions it fills.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Camera.Camera2D;

public class TouchInfo
{
	public int index;
	public int touch;
	public boolean moved;
	public boolean ended;
	public boolean delayedEnd;
	public boolean began;
	public int tapCount = 0;
	public Vector2f frameLocationLast = new Vector2f();
	public Vector2f frameLocation = new Vector2f();
	public Vector2f worldLocation = new Vector2f();
	public Vector2f worldLocationLast = new Vector2f();
	public Vector2f standardScreenLocation = new Vector2f(); //in standard screen coords (1024x768).
	public float touchTime;
	
	/**
	 * Scales frame coordinates by viewSize/frameSize and offsets by camera.position. With frame
	 * width 800, touch x 400, view width 20 and camera x 5, world x is 15 and standard x is 512.
	 */
	public void setWorldLocationForCamerainFrame(Camera2D camera, Vector2f frameSize)
	{
		float nRelToCenterX, nRelToCenterY;
		
		nRelToCenterX = camera.viewSize.x*frameLocation.x/frameSize.x;
		nRelToCenterY = camera.viewSize.y*frameLocation.y/(frameSize.y);
		
		worldLocation.x = camera.position.x + nRelToCenterX;
		worldLocation.y = camera.position.y + nRelToCenterY;	
		
		nRelToCenterX = camera.viewSize.x*frameLocationLast.x/frameSize.x;
		nRelToCenterY = camera.viewSize.y*frameLocationLast.y/(frameSize.y);
		
		worldLocationLast.x = camera.position.x + nRelToCenterX;
		worldLocationLast.y = camera.position.y + nRelToCenterY;	
		
		nRelToCenterX = 1024.0f*frameLocation.x/frameSize.x;
		nRelToCenterY = 768.0f*frameLocation.y/(frameSize.y);
		
		standardScreenLocation.setValueFromX(
				nRelToCenterX, nRelToCenterY);
	}
	
	/**
	 * Gives world movement since the previous location, current minus last.
	 */
	public void getWorldTranslVector(Vector2f result)
	{
		result.setAsSubtractVectorA(worldLocation, worldLocationLast);
	}
	
	public void getFrameTranslVector(Vector2f result)
	{
		result.x = frameLocation.x - frameLocationLast.x;
		result.y = frameLocation.y - frameLocationLast.y;
	}
	
	public float worldDistMovedSqrd()
	{
		return worldLocation.distSquaredTo(worldLocationLast);
	}
	
	public float worldDistMoved()
	{
		return worldLocation.distTo(worldLocationLast);
	}
}
