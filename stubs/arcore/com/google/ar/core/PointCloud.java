/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. The stand-in's world is one
 * square wall, WALL_HALF_SIZE to each side of the starting view axis and WALL_DISTANCE ahead of it;
 * its point cloud is a 3x3 grid of points on that wall.
 */
package com.google.ar.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PointCloud {
    static final float WALL_DISTANCE = 1f;
    static final float WALL_HALF_SIZE = 0.5f;

    private final FloatBuffer points;

    PointCloud() {
        points = ByteBuffer.allocateDirect(9 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int row = -1; row <= 1; row++) {
            for (int column = -1; column <= 1; column++) {
                // x, y, z and the confidence of each point
                points.put(new float[]{column * WALL_HALF_SIZE, row * WALL_HALF_SIZE, -WALL_DISTANCE, 1f});
            }
        }
        points.rewind();
    }

    public FloatBuffer getPoints() {
        return points;
    }

    /**
     * Empty here, whereas in ARCore release frees the cloud's memory, after which its buffer must
     * not be read.
     */
    public void release() {
    }
}
