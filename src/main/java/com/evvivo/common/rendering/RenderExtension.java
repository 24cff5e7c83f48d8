/*
 * Adds pause, resume and a switch to separate logic updates to RenderCallback's per-frame GL
 * calls, for drawing done by an app.
 */
package com.evvivo.common.rendering;

import com.evvivo.common.rendering.internal.RenderCallback;

/**
 * An app's own GL drawing, added to the SDK's renderer and drawn after the native frame.
 */
public interface RenderExtension extends RenderCallback {

    void onPause();

    void onResume();

    /**
     * Called when logic updates no longer run with every drawn frame.
     */
    void useSeparatedRenderAndLogicUpdates();
}
