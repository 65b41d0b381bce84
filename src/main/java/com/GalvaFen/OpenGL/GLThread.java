/*
 * Runs a dedicated rendering loop that owns an EGL context through EglHelper and calls the
 * Renderer in a fixed order: context created, surface created, size changed, then one draw and
 * swap per pass. UI-side methods only set fields or queue work under this thread's monitor and
 * notify it. Each pass, the loop takes that monitor once to run queued events, sleep while it
 * cannot draw, and copy the size. A failed swap makes the next pass rebuild the context and repeat
 * every callback.
 */
package com.GalvaFen.OpenGL;

import android.view.SurfaceHolder;

import com.GalvaFen.Utilities.Sound.SoundController;
import com.GalvaFen.Utilities.Utilities;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLThread extends Thread {
	/**
	 * Static, so every instance shares it; once set, the next pass marks the loop done, and the
	 * monitor block then skips waiting and breaks before any drawing.
	 */
	private static boolean killRequest = false;
	/**
	 * Static flag set while a loop runs; if run finds it already set, it throws, logs, and kills
	 * the process.
	 */
	private static boolean active = false;
	
	private boolean mDone;
	private boolean mPaused;
	private boolean mHasFocus;
	private boolean mHasSurface;
	private boolean mContextLost;
	private int mWidth;
	private int mHeight;
	/**
	 * Starts true so the first pass creates the EGL surface and reports the size.
	 */
	private boolean mSizeChanged = true;
	private EglHelper mEglHelper;
	
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private Renderer mRenderer;
	private SurfaceHolder mHolder;
	
	public GLThread(Renderer renderer, SurfaceHolder holder) {
		super();
		mDone = false;
		mWidth = 0;
		mHeight = 0;
		mRenderer = renderer;
		mHolder = holder;
		setName("GLThread");
		
	}
	
	@Override
	public void run() {
		try {
			if(active) {
				throw new Exception("Double Activity Exception");
			} else {
				active = true;
				guardedRun();
			}
		} catch(Exception ex) {
			Utilities.LogException(ex);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		active = false;
	}
	
	private void guardedRun() throws InterruptedException {
		int[] configSpec = mRenderer.getConfigSpec();
		mEglHelper = new EglHelper();
		mEglHelper.start(configSpec);
		
		// just to stop a warning
		GL10 gl = null;
		
		// All three start true so the first pass announces the context, the surface and the size
		// to the renderer.
		boolean tellRendererSurfaceCreated = true;
		boolean tellRendererSurfaceChanged = true;
		boolean tellRendererContextCreated = true;
		boolean needEglContext = false;
		
		
		
		while(!mDone) {
			
			if(killRequest) {
				mDone = true;
			}
			
			int w, h;
			boolean changed;
			synchronized(this) {
				Runnable r;
				while((r = getEvent()) != null) {
					r.run();
				}
				
				// needToWait returns false once mDone is set, so requestExitAndWait can always end
				// this wait.
				if(needToWait()) {
					while(needToWait()){
						wait();
					}
				}
				
				if(mDone) {
					break;
				}
				
				// The size is copied under the lock so one pass draws with a matching width and
				// height even if onWindowResize runs meanwhile.
				changed = mSizeChanged;
				w = mWidth;
				h = mHeight;
				mSizeChanged = false;
			}
			
			// Set after a failed swap: the context is restarted, and the surface creation and
			// every creation callback repeat on this pass.
			if(needEglContext) {
				needEglContext = false;
				mEglHelper.finish();
				mEglHelper.start(configSpec);
				tellRendererContextCreated = true;
				tellRendererSurfaceCreated = true;
				changed = true;
			}
			
			if(tellRendererContextCreated) {
				mRenderer.onContextCreated();
				tellRendererContextCreated = false;
			}
			
			if(changed) {
				gl = (GL10)mEglHelper.createSurface(mHolder);
				tellRendererSurfaceChanged = true;
			}
			
			if(tellRendererSurfaceCreated) {
				mRenderer.onSurfaceCreated(gl);
				tellRendererSurfaceCreated = false;
			}
			
			if(tellRendererSurfaceChanged) {
				mRenderer.onSizeChanged(gl,  w,  h);
				tellRendererSurfaceChanged = false;
			}
			
			// Width and height stay 0 until onWindowResize is called, so nothing is drawn before a
			// real size arrives.
			if((w > 0) && (h > 0)) {
				/* draw a frame here */
				mRenderer.onDrawFrame(gl);
				
				/*
				 * Once we're done with GL, we need to call swapBuffers() to instruct the system to display the rendered
				 * frame
				 */
				if(!mEglHelper.swap()) {
					needEglContext = true;
				}
			}
		}
		mEglHelper.finish();
	}
	
	private boolean needToWait() {
		return (mPaused || !mHasFocus || !mHasSurface || mContextLost) && !mDone;
	}
	
	public void surfaceCreated() {
		synchronized(this) {
			mHasSurface = true;
			mContextLost = false;
			notify();
		}
	}
	
	public void surfaceDestroyed() {
		synchronized(this) {
			mHasSurface = false;
			notify();
		}
	}
	
	public void onPause() {
		synchronized(this) {
			mPaused = true;
			SoundController.Singleton().globalPause();
		}
	}
	
	public void onResume() {
		synchronized(this) {
			mPaused = false;
			SoundController.Singleton().globalResume();
			notify();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized(this) {
			mHasFocus = hasFocus;
			// Only gaining focus can end a wait; losing focus just adds a reason to wait on the
			// next pass.
			if(mHasFocus == true) {
				notify();
			}
		}
	}
	
	/**
	 * No notify here; a sleeping loop sees the new size once another call wakes it.
	 */
	public void onWindowResize(int w, int h) {
		synchronized(this) {
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
		}
	}
	
	public void requestExitAndWait() {
		// don't call this from the GLThread thread or it is a guaranteed deadlock!
		synchronized(this) {
			mDone = true;
			notify();
		}
		try {
			join();
		} catch(InterruptedException ex) {
			// Restores the interrupt status so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Queue an "event" to be run on the GL rendering thread.
	 * 
	 * @param r
	 *            the runnable to be run on the GL rendering thread.
	 */
	public void queueEvent(Runnable r) {
		synchronized(this) {
			mEventQueue.add(r);
		}
	}
	
	/**
	 * Removes from the head, so events run in the order they were queued.
	 */
	private Runnable getEvent() {
		synchronized(this) {
			if(mEventQueue.size() > 0) {
				return mEventQueue.remove(0);
			}
		}
		return null;
	}
	
	/**
	 * Swaps from the calling thread and ignores the result, whereas the loop rebuilds the context
	 * when a swap fails.
	 */
	public void GLSwapBuffers() {
		if(mEglHelper != null) {
			mEglHelper.swap();
		}
	}
	
	public void OnMessage(String msg) {
		System.out.println("GLThread::OnMessage " + msg);
	}
}
