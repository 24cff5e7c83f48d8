/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. A pose is a translation
 * only; the stand-in's world has no rotations.
 */
package com.google.ar.core;

public class Pose {
    public static final Pose IDENTITY = new Pose(0, 0, 0);

    private final float[] translation;

    Pose(float x, float y, float z) {
        translation = new float[]{x, y, z};
    }

    public float[] getTranslation() {
        return translation.clone();
    }

    /**
     * The pose as a column-major 4x4 matrix.
     */
    public void toMatrix(float[] dest, int offset) {
        for (int i = 0; i < 16; i++) {
            dest[offset + i] = i % 5 == 0 ? 1 : 0;
        }
        System.arraycopy(translation, 0, dest, offset + 12, 3);
    }
}
