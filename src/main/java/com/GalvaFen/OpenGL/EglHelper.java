/*
 * Wraps the EGL calls a GL thread needs. start initializes the default display, keeps one config
 * matching the given spec and creates a context with no shared context. createSurface then builds
 * a window surface on the holder, makes surface and context current and returns the context's GL
 * object. swap presents frames, and finish releases everything. start must run before the other
 * methods, and createSurface before swap.
 */
package com.GalvaFen.OpenGL;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL side of GLThread: display, config and context, then a window surface for the holder.
 */
class EglHelper {
	EGL10 mEgl;
	EGLDisplay mEglDisplay;
	EGLSurface mEglSurface;
	EGLConfig mEglConfig;
	EGLContext mEglContext;
	
	public EglHelper() {
	}
	
	public void start(int[] configSpec) {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		mEgl.eglInitialize(mEglDisplay, version);
		
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfig = new int[1];
		// Only one config slot is passed, so just the first match is kept.
		mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, numConfig);
		mEglConfig = configs[0];
		
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
		mEglSurface = null;
	}
	
	public GL createSurface(SurfaceHolder holder) {
		// A surface left from an earlier call is unbound and destroyed before its replacement, so
		// repeated calls do not pile up surfaces.
		if(mEglSurface != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}
		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
		return mEglContext.getGL();
	}
	
	/**
	 * Returns false when the context was lost.
	 */
	public boolean swap() {
		mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
		// Any error other than a lost context still returns true.
		return mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}
	
	public void finish() {
		if(mEglSurface != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
		if(mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}
		// The surface goes before the context, and both before the display is terminated.
		mEgl.eglTerminate(mEglDisplay);
	}
}
