// Stand-in for the device's EGL display handle (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLDisplay;

public class EGLDisplayImpl extends EGLDisplay {
	public EGLDisplayImpl(long handle) {
	}
}
