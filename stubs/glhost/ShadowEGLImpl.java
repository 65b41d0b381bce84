// Stand-in for the device's EGL and OpenGL ES driver, which Robolectric (Android's host here) lacks:
// a Robolectric shadow of the EGL implementation, registered in src/test/resources/robolectric.properties.
// Every call succeeds; the context's GL is a GL10/GL11 that draws nothing, and glGen* hand out fresh
// ids so that textures and buffers stay distinct.
package glhost;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.EGLImpl")
public class ShadowEGLImpl {
	private static final AtomicInteger nextId = new AtomicInteger(1);

	static final GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				if(method.getName().startsWith("glGen")) {
					int n = (Integer) args[0];
					for(int i = 0; i < n; i++) {
						if(args[1] instanceof int[]) {
							((int[]) args[1])[(Integer) args[2] + i] = nextId.getAndIncrement();
						} else {
							((IntBuffer) args[1]).put(i, nextId.getAndIncrement());
						}
					}
				}
				Class<?> type = method.getReturnType();
				if(type == boolean.class) {
					return false;
				} else if(type == int.class) {
					return 0;
				} else if(method.getDeclaringClass() == Object.class) {
					return type == String.class ? "stand-in GL" : null;
				}
				return null;
			});

	@Implementation
	protected EGLDisplay eglGetDisplay(Object native_display) {
		return new EGLDisplay() {};
	}

	@Implementation
	protected boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		return true;
	}

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if(configs != null && config_size > 0) {
			configs[0] = new EGLConfig() {};
		}
		num_config[0] = 1;
		return true;
	}

	@Implementation
	protected EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new EGLContext() {
			@Override
			public GL getGL() {
				return gl;
			}
		};
	}

	@Implementation
	protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurface() {};
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected int eglGetError() {
		return EGL10.EGL_SUCCESS;
	}

	@Implementation
	protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay display) {
		return true;
	}
}
