/*
 * Global static handles to the GL11 interface and the asset manager, read directly by drawing and
 * loading code.
 */
package com.GalvaFen.Utilities;

import android.content.res.AssetManager;

import javax.microedition.khronos.opengles.GL11;

public class GLSingleton {
	public static GL11 gl;
	public static AssetManager assets;
}
