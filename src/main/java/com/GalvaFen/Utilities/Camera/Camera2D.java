/*
 * Sets up a 2D orthographic OpenGL projection centred on a world position, optionally offset by a
 * timed sine shake, and tests points and boxes against the same view rectangle. Call shake to
 * start an effect, animate each frame to advance and end it, and setGLCamera before drawing world
 * objects. setGLFixedCoords gives a fixed 1024x768 frame instead, ignoring position and shake.
 */
package com.GalvaFen.Utilities.Camera;

import javax.microedition.khronos.opengles.GL11;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;

public class Camera2D {
	//Shake effect
	public float shakeDuration;
	/**
	 * Seconds into the current shake. It is reset to 0 when a shake ends, and shakeDuration is
	 * measured on this same clock.
	 */
	public float shakeTimer;
	public float shake_x_amp;
	public float shake_x_per;
	public float shake_y_amp;
	public float shake_y_per;

	//Screen size + center
	public Vector2f viewSize;
	public Vector2f position;
	
	//Default constuctor
	public Camera2D(){
		viewSize = new Vector2f(1024.0f,768.0f);
		position = new Vector2f();
		// A non-positive duration means no shake is active, so setGLCamera applies no offset.
		shakeDuration = -1.0f;
	}
	
	public void setGLCamera(){
		GLSingleton.gl.glMatrixMode(GL11.GL_PROJECTION);
		GLSingleton.gl.glLoadIdentity();
		
		//Find the amount off center caused by shaking the camera
		float xShake = 0.0f;
		float yShake = 0.0f;
		float shakeNormalize = 1.0f;
		// Each axis is offset by amp*sin(2π*per*timer). With per 2 and timer 0.125 the sine is 1,
		// so the view shifts by the full amplitude.
		if (shakeDuration > 0.0f){
			xShake = shake_x_amp*shakeNormalize*FloatMath.sinf(shake_x_per*2.0f*FloatMath.M_PI*shakeTimer);
			yShake = shake_y_amp*shakeNormalize*FloatMath.sinf(shake_y_per*2.0f*FloatMath.M_PI*shakeTimer);
		}
		
		//Compute the bounds
		float xOff = viewSize.x*0.5f*shakeNormalize;
		float yOff = viewSize.y*0.5f*shakeNormalize;
		// Bounds are centred on position plus shake. The default 1024x768 view at (0,0) gives left
		// -512, right 512, bottom -384, top 384.
		float x_right = position.x + xShake + xOff;
		float x_left = position.x + xShake - xOff;
		float y_top = position.y + yShake + yOff;
		float y_bottom = position.y + yShake - yOff;
		
		GLSingleton.gl.glOrthof(x_left, x_right, y_bottom, y_top, -1, 1);
		// Leaves GL in modelview mode, so later transform calls move objects, not the projection.
		GLSingleton.gl.glMatrixMode(GL11.GL_MODELVIEW);
	}
	
	//Not affected by position or shake
	public void setGLFixedCoords(){
		// These sizes do not depend on viewSize or position, so the frame always spans -512..512
		// by -384..384.
		int w = 1024;
		int h = 768;
		GLSingleton.gl.glMatrixMode(GL11.GL_PROJECTION);
		GLSingleton.gl.glLoadIdentity();
		
		//Compute the bounds
		float displayScale = 1.0f;
		float xOff = 0.0f + ((float) w)*0.5f*displayScale;
		float yOff = 0.0f + ((float) h)*0.5f*displayScale;
		float x_right = 0.0f + xOff;
		float x_left = 0.0f - xOff;
		float y_top = 0.0f + yOff;
		float y_bottom = 0.0f - yOff;
		
		GLSingleton.gl.glOrthof(x_left, x_right, y_bottom, y_top, -1, 1);
		GLSingleton.gl.glMatrixMode(GL11.GL_MODELVIEW);
	}
	
	public void animate(float secondsElapsed){
		if (shakeDuration > 0.0f){
			shakeTimer += secondsElapsed;
			// Once the timer reaches the end, both values are reset so the next shake starts its
			// phase from 0.
			if (shakeTimer >= shakeDuration){
				shakeDuration = -1.0f;
				shakeTimer = 0.0f;
			}
		}
	}
	
	public void shake(CameraShakeInfo info){
		if (info.isValid()){
			// The end time is set on the running timer's clock, so a shake started mid-shake lasts
			// info.duration from now without restarting the phase. For example, timer 0.3 plus
			// duration 0.5 gives shakeDuration 0.8.
			shakeDuration = shakeTimer + info.duration;
			shake_x_amp = info.amplitude.x;
			shake_x_per = info.period.x;
			shake_y_amp = info.amplitude.y;
			shake_y_per = info.period.y;
		}
	}
	
	//Occlusion test 
	public boolean isOnScreenAABBMaxAABBMin(Vector2f max,Vector2f min){
		// Overlap test of the box against the unshaken view rectangle. The comparisons are strict,
		// so a box that only touches an edge counts as off screen.
		return max.x > position.x-viewSize.x*0.5f &&  min.x < position.x+viewSize.x*0.5f &&  max.y > position.y-viewSize.y*0.5f &&  min.y < position.y+viewSize.y*0.5f;
	}
	
	//Point test against position
	public boolean isOnScreenPos(Vector2f pos){
		// Uses the same strict bounds for a single point.
		return pos.x > position.x-viewSize.x*0.5f &&  pos.x < position.x+viewSize.x*0.5f &&  pos.y > position.y-viewSize.y*0.5f &&  pos.y < position.y+viewSize.y*0.5f;
	}
}
