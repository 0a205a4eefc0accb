// Stand-in for the phone's EGL: the real EGLContext hands out an EGL that needs native code.
// This EGL offers one config to eglChooseConfig and answers nothing else.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
		(proxy, method, args) -> {
			// Reports one config but fills no config array.
			if (method.getName().equals("eglChooseConfig")) {
				((int[]) args[4])[0] = 1;
				return true;
			}
			return method.getReturnType() == boolean.class ? false : null;
		});

	public static EGL getEGL () {
		return EGL_INSTANCE;
	}

	public abstract GL getGL ();
}
