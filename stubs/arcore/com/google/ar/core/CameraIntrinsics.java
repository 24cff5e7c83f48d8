/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java.
 */
package com.google.ar.core;

public class CameraIntrinsics {
    private final float focalLength;
    private final int width;
    private final int height;

    CameraIntrinsics(float verticalFieldOfView, int width, int height) {
        // Computed from a fixed angle, whereas ARCore reports the camera's calibrated values.
        this.focalLength = (float) (height / 2 / Math.tan(Math.toRadians(verticalFieldOfView) / 2));
        this.width = width;
        this.height = height;
    }

    public float[] getFocalLength() {
        return new float[]{focalLength, focalLength};
    }

    public float[] getPrincipalPoint() {
        return new float[]{width / 2f, height / 2f};
    }
}
