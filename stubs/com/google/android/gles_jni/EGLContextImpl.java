// Stand-in for the device's EGL context (see EGLImpl): its GL is a GL10/GL11 that draws nothing,
// and glGen* hand out fresh ids so that textures and buffers stay distinct.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static final GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				if(method.getName().startsWith("glGen")) {
					for(int i = 0; i < (Integer) args[0]; i++) {
						if(args[1] instanceof int[]) {
							((int[]) args[1])[(Integer) args[2] + i] = nextId.getAndIncrement();
						} else {
							((IntBuffer) args[1]).put(i, nextId.getAndIncrement());
						}
					}
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
						: type == String.class ? "stand-in GL" : null;
			});

	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		return gl;
	}
}
