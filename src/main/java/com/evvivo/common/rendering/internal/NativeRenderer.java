/*
 * Declares the GL lifecycle and per-frame calls that are implemented in native code; the native
 * library must be loaded before any of them is called.
 */
package com.evvivo.common.rendering.internal;

/**
 * The Java peer of the native renderer.
 */
public class NativeRenderer {

    public native void onDrawFrame();

    public native void onUpdate();

    public native void onSurfaceCreated();

    /**
     * @param rotation the display rotation, one of the Surface.ROTATION_* values
     */
    public native void onSurfaceChanged(int width, int height, int rotation);

    public native void onPause();

    public native void onResume();

    public native void destroy();
}
