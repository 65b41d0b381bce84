package com.GalvaFen.OpenGL;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLThread calls these in order: context created, surface created, size changed, then frames.
 */
public abstract interface Renderer {
	public int[] getConfigSpec();

	/**
	 * Called when the EGL context is created.
	 */
	public void onContextCreated();

	/**
	 * Called when the surface is created.
	 */
	public void onSurfaceCreated(GL10 gl);

	/**
	 * Called when the surface changed size.
	 */
	public void onSizeChanged(GL10 gl, int width, int height);

	/** Called to render a frame. */
	public void onDrawFrame(GL10 gl);
}
