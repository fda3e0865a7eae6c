package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test host stand-in for the platform class (see javax.microedition.khronos.egl.EGLContext): no native GL. */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // The test host has no native GL, so every context returns null.
        return null;
    }
}
