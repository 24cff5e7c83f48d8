/*
 * Callbacks that DeviceCamera2 fires when its camera opens, fails to open or is released.
 */
package com.evvivo.common.camera.internal;

public interface CameraStateListener {

    void onCameraOpen();

    void onCameraOpenAbort();

    void onCameraReleased();
}
