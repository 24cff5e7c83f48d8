/*
 * Sets up a GLSurfaceView that uses OpenGL ES 2.0, the given renderer, and drawing on demand.
 */
package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.internal.ExtensibleRenderer;

/**
 * The GL view that shows the SDK's rendering. It draws only when a render is requested, which the
 * RenderLoopTimer does at its frame rate.
 */
public class RenderSurfaceView extends GLSurfaceView {

    public RenderSurfaceView(Context context, ExtensibleRenderer renderer) {
        super(context);
        // GLSurfaceView requires this before setRenderer, and setRenderMode only after it; version
        // 2 requests an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
