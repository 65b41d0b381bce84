/*
 * Bridges the GL renderer callbacks to the game: it owns the GameInstance, sets up and clears each
 * frame, and turns Android MotionEvents into pooled TouchInfo records. onTouchEvent records begin,
 * move and end flags under activeTouchLock. Each frame, onDrawFrame computes a capped time step
 * and animate calls releaseEvents, which passes every touch to the hook methods and then resets or
 * recycles it. Touch positions are kept in a frame space with the origin at the surface centre and
 * y up, and are turned into world positions through the camera once a GameInstance exists.
 */
package com.GalvaFen.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.MoneyDrops;
import com.GalvaFen.Obrador.SplatterCollection;
import com.GalvaFen.OpenGL.Renderer;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector3f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.Sound.SoundController;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLView implements Renderer {

	public Vector3f clearColor = new Vector3f();
	public GameInstance gameInstance;
	public Vector2f surfaceSize = new Vector2f();
	/**
	 * Touches currently tracked; swapped with activeTouchesSwap at the end of releaseEvents, so
	 * surviving touches carry over without allocating a new list.
	 */
	private List<TouchInfo> activeTouches = new ArrayList<TouchInfo>();
    private List<TouchInfo> activeTouchesSwap = new ArrayList<TouchInfo>();
	/**
	 * Rolling label given to each new touch, cycling from 0 to 9.
	 */
	int nextTouchIndex = 0;
	/**
	 * Pool of released TouchInfo objects reused by getUnusedTouchInfo.
	 */
	List<TouchInfo>unusedTouches = new ArrayList<TouchInfo>();
	/**
	 * Seconds left in which a second touch counts as a double tap; counted down in animate.
	 */
	float doubleTouchTimer;
	Vector2f doubleTouchHold = new Vector2f();
	public Activity ParentActivity = null;
	/**
	 * Squared frame-space distance, so a second tap must land within 20 units of the first.
	 */
	private final static float DOUBLETOUCHDISTSQRD = 400.0f;
	private final static float DOUBLETOUCHTIME = .3f;
	long lastTime = SystemClock.uptimeMillis();
	Vector4f objColor = new Vector4f(1.0f, 0.0f, 0.0f, 1.0f);
	
	/** Stores the parent activity and sets a default surface size */
	public GLView(Activity ParentActivityIn) {
        // Also published to GlobalPrefs so code without a GLView reference can reach the
        // activity's preferences.
        ParentActivity = ParentActivityIn;
        GlobalPrefs.ParentActivity = ParentActivityIn;
        // Default size used until onSizeChanged reports the real one.
        surfaceSize.setValueFromX(1024f, 768f);
	}
	
	public SharedPreferences GetPreferences()
	{
		return ParentActivity.getPreferences(Context.MODE_PRIVATE);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl)
	{
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        GLSingleton.gl = (GL11) gl;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
        // A new GameInstance is built on every surface creation, and its camera copies surfaceSize
        // as it is at this moment: the default or the last reported size.
        gameInstance = new GameInstance(this);
	}

    @Override
    public void onContextCreated()
    {
        // Drops cached textures, fonts, active sounds and the named game singletons so they are
        // created again against the new context.
        TextureManager.Singleton().flushAllTextures();
        ObradorHelp.releaseSingleton();
        MoneyDrops.releseSingleton();
        SplatterCollection.releseSingleton();
        SoundObject.clearActiveSounds();
        FontInfo.flushFonts();
    }

    @Override
    public int[] getConfigSpec() {
        int[] configSpec = { EGL10.EGL_NONE };
        return configSpec;
    }
	
	public void animate(float secondsElapsed)
    {
        SoundController.Singleton().Update(secondsElapsed);
        gameInstance.camera.animate(secondsElapsed);
        // Touch hooks run here, once per frame, after the camera has moved for this step.
        releaseEvents(secondsElapsed);
        if (doubleTouchTimer > 0)
            doubleTouchTimer -= secondsElapsed;
    }
	
	public void subRender() {
		
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
        long time = SystemClock.uptimeMillis();
        float rotTime = (float)(time - lastTime) / 1000;
        lastTime = time;
        // The step is capped at 0.1 s, so a 250 ms stall animates as 0.1 s instead of one large
        // jump.
        rotTime = FloatMath.MIN(rotTime, .1f);
        animate(rotTime);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glClearColor(clearColor.r(), clearColor.g(), clearColor.b(), 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gameInstance.camera.setGLCamera();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		subRender();
	}

	@Override
	public void onSizeChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		surfaceSize.setValueFromX((float)width, (float)height);
	}
	
	public void setTouchValues(TouchInfo info)
	{
        // Before onSurfaceCreated there is no camera, so only the frame location gets set.
        if (gameInstance != null)
                info.setWorldLocationForCamerainFrame(gameInstance.camera, surfaceSize);
	}
	
	public static float degreesToRadian(float x)
	{
		return FloatMath.M_PI * (x) / 180.0f;
	}
	public static float radiansToDegrees(float x)
	{
		return 180.0f * (x) / FloatMath.M_PI;
	}
	/**
	 * Returns atan2 of (B.y - A.y, A.x - B.x), or def when the points coincide; for B directly to
	 * the right of A, dy is 0 and dx is negative, giving pi.
	 */
	public float angleBetweenPointAandBwithDefault(Vector2f pointA, Vector2f pointB, float def)
	{
		float dy = pointB.y - pointA.y;
		float dx = pointA.x - pointB.x;
		if (dy == 0 && dx == 0)
			return def;
		return FloatMath.atan2f(dy,dx); ///* Range (-PI, PI]; */
	}
	
	public float distSqrdtoB(Vector2f pointA, Vector2f pointB)
	{
		return (pointA.x - pointB.x) * (pointA.x - pointB.x) +
				(pointA.y - pointB.y) * (pointA.y - pointB.y);
	}
	
	public float distMoved(TouchInfo info)
	{
		return info.worldDistMoved();
	}
	
	public void getGLLocation(MotionEvent touch, int index, Vector2f result)
	{
		result.setValueFromX(touch.getX(index), touch.getY(index));
        // Converts from pixels with a top-left origin and y down to a centred, y-up frame: on a
        // 1024x768 surface, touch (0,0) becomes (-512, 384) and (512, 384) becomes (0, 0).
        result.x -= surfaceSize.x * .5f ;  result.y = -result.y + surfaceSize.y * .5f;//fix origin
	}

    /**
     * Guards activeTouches and the TouchInfo flags so event handling and the per-frame
     * releaseEvents never interleave.
     */
    Lock activeTouchLock = new ReentrantLock();

    public void onTouchEvent(MotionEvent e) {
        activeTouchLock.lock();
        try {
            // Any tracked touch whose pointer id is missing from this event is marked ended, which
            // catches pointers lost between events.
            for (TouchInfo info : activeTouches) {
                if (e.findPointerIndex(info.touch) < 0) {
                    info.ended = true;
                }
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchBeganwithEvent(e);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchEndedwithEvent(e);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    for (TouchInfo info : activeTouches) {
                        info.ended = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    touchMovedwithEvent(e);
                    break;

            }
        }
        finally {
            activeTouchLock.unlock();
        }
    }

    public TouchInfo findTouchInfo(int touch)
	{
		for(TouchInfo info : activeTouches)
			if (info.touch == touch)
				return info;
		return null;
	}
	
	public TouchInfo getUnusedTouchInfo()
	{
		if (unusedTouches.size() == 0)
			return new TouchInfo();
		else
		{
            // Takes the first pooled object; a new one is allocated only when the pool is empty.
            TouchInfo inf = unusedTouches.get(0);
            unusedTouches.remove(0);
			return inf;
		}
	}
	
	public void releaseTouchInfo(TouchInfo info)
	{
		info.touch = -1;
		unusedTouches.add(info);
	}
	
	public void touchBeganwithEvent(MotionEvent event)
	{
        int index = event.getActionIndex();
		// A pointer id that is still tracked is reset and reused rather than added a second time.
		TouchInfo info = findTouchInfo(event.getPointerId(index));
		if (info == null)
        {
			info = getUnusedTouchInfo();
			activeTouches.add(info);
        }
        info.touchTime = 0;
        info.ended = false;
        info.delayedEnd = false;
		info.moved = false;
        info.touch = event.getPointerId(index);
        info.began = true;
		getGLLocation(event, index, info.frameLocation);
		info.frameLocationLast.setValueFromVector(info.frameLocation);
		
        info.index = nextTouchIndex;
		// Advanced modulo 10, so the eleventh touch gets label 0 again.
		nextTouchIndex = (nextTouchIndex + 1) % 10;		
		
        setTouchValues(info);
        info.tapCount = 1;
		
		// A touch that begins while the timer runs consumes it: within the distance it becomes a
		// double tap, and either way the timer is cleared. Otherwise only a lone touch opens a new
		// window.
		if (doubleTouchTimer > 0)
		{
			if (doubleTouchHold.distSquaredTo(info.frameLocation) < DOUBLETOUCHDISTSQRD)
            {
				info.tapCount = 2;
            }
            doubleTouchTimer = 0;
		}
		else if (activeTouches.size() == 1)
        {
				doubleTouchTimer = DOUBLETOUCHTIME;
				doubleTouchHold.setValueFromVector(info.frameLocation);
		}

	}
	
	public void touchEndedwithEvent(MotionEvent event)
	{
        int index = event.getActionIndex();
		TouchInfo info = findTouchInfo(event.getPointerId(index));
		if (info != null)
        {
			// If releaseEvents has not yet reported the begin, the end is deferred: ended stays
			// false and delayedEnd is set, and releaseEvents copies it into ended. A touch that
			// begins and ends between two frames therefore gets touchBegin, then touchEnd one
			// frame later.
			info.delayedEnd = info.began;
			info.ended = !info.began;
			info.frameLocationLast.setValueFromVector(info.frameLocation);
            getGLLocation(event, index, info.frameLocation);
			setTouchValues(info);
		}
	}
	
	public void touchCancelledwithEvent(MotionEvent event) {
		touchEndedwithEvent(event);
	}

	public void touchMovedwithEvent(MotionEvent event)
	{
        // A move event carries every pointer, so all tracked pointers are updated from it.
        for (int index = 0; index < event.getPointerCount(); index++) {
		TouchInfo info = findTouchInfo(event.getPointerId(index));
		if (info != null)
        {
			// Only the first move since the last release saves the old position, so
			// frameLocationLast keeps where the touch was before this frame's moves.
			if (!info.moved)
			{
				info.moved = true;
				info.frameLocationLast.setValueFromVector(info.frameLocation);
			}
            getGLLocation(event, index, info.frameLocation);
			setTouchValues(info);
		}
        }
	}
    /**
     * Empty hooks called from releaseEvents for each flagged touch.
     */
    public void touchBegin(TouchInfo touch)
    {
    }
    public void touchMove(TouchInfo touch)
    {
    }
    public void touchEnd(TouchInfo touch)
    {
    }
    public void handleConnectionTouches(List<TouchInfo> activeTouches)
    {
    }

    /**
     * Per frame, in order: connection handling, then for each touch the begin, move and end hooks.
     * Ended touches are recycled, and the rest have their flags cleared and are kept for the next
     * frame.
     */
    public void releaseEvents(float secondsElapsed)
    {

        //call appropiate handlers
        activeTouchLock.lock();
        try {
            //node based touches
            handleConnectionTouches(activeTouches);
            activeTouchesSwap.clear();
            for (TouchInfo info : activeTouches) {
                //last
                info.touchTime += secondsElapsed;
                //begin
                if (info.began) {
                    touchBegin(info);
                }
                //move
                if (info.moved) {
                    touchMove(info);
                }
                //end
                if (info.ended) {
                    touchEnd(info);
                    // Recycled into the pool and not copied to the swap list, which drops it from
                    // tracking.
                    releaseTouchInfo(info);
                } else {
                    //reset
                    info.began = false;
                    info.moved = false;
                    // A deferred end from touchEndedwithEvent becomes a real end for the next
                    // frame.
                    info.ended = info.delayedEnd;
                    activeTouchesSwap.add(info);
                }
            }
            // The swap list becomes the active one; the old list is cleared at the start of the
            // next call.
            List<TouchInfo> temp = activeTouches;
            activeTouches = activeTouchesSwap;
            activeTouchesSwap = temp;
        }
        finally {
            activeTouchLock.unlock();
        }
    }

	
	
}
