package com.GalvaFen.OpenGL;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView whose holder drives a GLThread: surface, size, focus and pause events reach the
 * thread, and detaching from the window stops it.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private GLThread mGLThread;
	
	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}
	
	public void setRenderer(Renderer renderer) {
		mGLThread = new GLThread(renderer, getHolder());
		mGLThread.start();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.surfaceCreated();
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		mGLThread.surfaceDestroyed();
	}
	
	/**
	 * The thread recreates its EGL surface only when told of a size, so every call is passed on.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.onWindowResize(w, h);
	}
	
	public void onPause() {
		mGLThread.onPause();
	}
	
	public void onResume() {
		mGLThread.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mGLThread.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Only one GLThread may run at a time, so the thread ends with the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mGLThread.requestExitAndWait();
	}
}
