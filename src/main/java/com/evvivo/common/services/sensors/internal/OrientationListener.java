/*
 * Callbacks for sensor accuracy and for device orientation and rotation as 4x4 matrices; a
 * listener that keeps a matrix beyond the call must copy it.
 */
package com.evvivo.common.services.sensors.internal;

/**
 * Receives the device's motion from the OrientationManager, on the sensor worker's thread.
 */
public interface OrientationListener {

    void onAccuracyChanged(int accuracy);

    /**
     * @param matrix4x4 the device orientation; the array is reused for the next reading
     */
    void onDeviceOrientationChanged(float[] matrix4x4);

    /**
     * @param matrix4x4 the device rotation; the array is reused for the next reading
     */
    void onDeviceRotationChanged(float[] matrix4x4);
}
