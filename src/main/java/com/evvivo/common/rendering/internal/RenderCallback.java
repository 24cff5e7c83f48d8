/*
 * Per-frame drawing, surface creation and size changes with the GLSurfaceView.Renderer signatures,
 * plus a logic update step that takes no GL arguments.
 */
package com.evvivo.common.rendering.internal;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the ExtensibleRenderer calls on each of its extensions, on the GL thread.
 */
public interface RenderCallback {

    void onDrawFrame(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onUpdate();
}
