/*
 * Holds the Camera2 switch, camera position, resolution, focus mode and manual focus distance as
 * plain mutable fields with getters and setters. It stores whatever it is given and runs no logic,
 * so its values take effect only where other code reads them.
 */
package com.evvivo.common.startup;

import com.evvivo.common.camera.CameraSettings;

/**
 * The camera settings that the SDK starts with. A caller chooses them before the services are
 * created.
 */
public class StartupConfiguration {

    /**
     * Without any setter call, the defaults are Camera2 off, the default position, 640x480, focus
     * once, and a manual distance of 0.
     */
    private boolean camera2Enabled = false;
    private CameraSettings.CameraPosition cameraPosition = CameraSettings.CameraPosition.DEFAULT;
    private CameraSettings.CameraResolution cameraResolution = CameraSettings.CameraResolution.SD_640x480;
    private CameraSettings.CameraFocusMode cameraFocusMode = CameraSettings.CameraFocusMode.ONCE;
    private float cameraManualFocusDistance = 0;

    public boolean isCamera2Enabled() {
        return camera2Enabled;
    }

    public void setCamera2Enabled(boolean camera2Enabled) {
        this.camera2Enabled = camera2Enabled;
    }

    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Setters store values as given, with no null or range check, so a null passed in is returned
     * as null later.
     */
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraSettings.CameraResolution getCameraResolution() {
        return cameraResolution;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return cameraFocusMode;
    }

    public void setCameraFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        this.cameraFocusMode = cameraFocusMode;
    }

    /**
     * The normalized manual focus distance; only Camera2 applies it.
     */
    public float getCameraManualFocusDistance() {
        return cameraManualFocusDistance;
    }

    /**
     * Any float is kept unchanged; nothing here limits it to a normalized range.
     */
    public void setCameraManualFocusDistance(float cameraManualFocusDistance) {
        this.cameraManualFocusDistance = cameraManualFocusDistance;
    }
}
