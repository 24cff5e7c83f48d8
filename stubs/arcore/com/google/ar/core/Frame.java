/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java.
 */
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class Frame {
    private final Session session;
    private final boolean displayGeometryChanged;

    Frame(Session session, boolean displayGeometryChanged) {
        this.session = session;
        this.displayGeometryChanged = displayGeometryChanged;
    }

    public Camera getCamera() {
        return session.getCamera();
    }

    public boolean hasDisplayGeometryChanged() {
        return displayGeometryChanged;
    }

    /**
     * Turns display UVs into camera-image UVs: the image comes from a sensor mounted at 90
     * degrees, so it is turned by a quarter turn for each display rotation step it lacks.
     */
    public void transformDisplayUvCoords(FloatBuffer uvCoords, FloatBuffer outUvCoords) {
        // Only rotates here, whereas ARCore also crops the coordinates where the camera image and
        // display aspect ratios differ.
        int quarterTurns = (5 - session.getRotation()) % 4;
        for (int i = uvCoords.position(); i + 1 < uvCoords.limit(); i += 2) {
            float u = uvCoords.get(i);
            float v = uvCoords.get(i + 1);
            for (int turn = 0; turn < quarterTurns; turn++) {
                float previousU = u;
                u = v;
                v = 1 - previousU;
            }
            outUvCoords.put(i, u);
            outUvCoords.put(i + 1, v);
        }
    }

    public PointCloud acquirePointCloud() {
        return new PointCloud();
    }

    /**
     * Casts the ray through the display pixel into the stand-in's world; it hits the wall or
     * nothing.
     */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        if (getCamera().getTrackingState() != TrackingState.TRACKING) {
            return hits;
        }
        float[] projection = new float[16];
        getCamera().getProjectionMatrix(projection, 0, 0.1f, 100f);
        float ndcX = 2 * x / session.getWidth() - 1;
        float ndcY = 1 - 2 * y / session.getHeight();
        float hitX = ndcX / projection[0] * PointCloud.WALL_DISTANCE;
        float hitY = ndcY / projection[5] * PointCloud.WALL_DISTANCE;
        if (Math.abs(hitX) <= PointCloud.WALL_HALF_SIZE && Math.abs(hitY) <= PointCloud.WALL_HALF_SIZE) {
            hits.add(new HitResult(new Pose(hitX, hitY, -PointCloud.WALL_DISTANCE)));
        }
        return hits;
    }
}
