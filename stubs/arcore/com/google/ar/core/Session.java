/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. The session tracks while it
 * is resumed; its world is described in PointCloud and Camera.
 */
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;

public class Session {
    private final Camera camera = new Camera(this);
    private boolean resumed = false;
    private boolean displayGeometryChanged = false;
    private int rotation = 0;
    private int width = 1;
    private int height = 1;

    public Session(Context context) throws UnavailableException {
        // Only a null context fails here, whereas ARCore also throws when it is missing or
        // unsupported on the device.
        if (context == null) {
            throw new UnavailableException("No context to run ARCore in");
        }
    }

    public void resume() throws CameraNotAvailableException {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    /**
     * The stand-in draws no camera image, so the texture is not written.
     */
    public void setCameraTextureName(int textureId) {
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        displayGeometryChanged = true;
    }

    public Frame update() throws CameraNotAvailableException {
        // Returned even while paused, whereas ARCore's update throws SessionPausedException then.
        Frame frame = new Frame(this, displayGeometryChanged);
        displayGeometryChanged = false;
        return frame;
    }

    boolean isResumed() {
        return resumed;
    }

    Camera getCamera() {
        return camera;
    }

    int getRotation() {
        return rotation;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    float getAspect() {
        return width / (float) height;
    }
}
