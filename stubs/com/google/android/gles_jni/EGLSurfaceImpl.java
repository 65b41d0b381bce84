// Stand-in for the device's EGL surface handle (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLSurface;

public class EGLSurfaceImpl extends EGLSurface {
	public EGLSurfaceImpl(long handle) {
	}
}
