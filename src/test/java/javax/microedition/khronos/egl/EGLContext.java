package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test host stand-in for the platform class: Robolectric loads javax.* outside its sandbox and has no
 * native EGL, so the EGL here finds no display, as on a device without a GPU (each other call fails).
 */
public abstract class EGLContext {
    /**
     * Built once; getEGL hands every caller the same proxy.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("eglGetDisplay")) {
                        // With no display, callers stop at the first EGL call, as on a device
                        // without a GPU.
                        return EGL10.EGL_NO_DISPLAY;
                    }
                    // Every other call fails: false for boolean, EGL_BAD_DISPLAY for int, null
                    // otherwise.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? Integer.valueOf(EGL10.EGL_BAD_DISPLAY) : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
