/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. The camera stays at the
 * origin, looking down -z, with a vertical field of view of VERTICAL_FIELD_OF_VIEW degrees over a
 * 640x480 image; it tracks while its session is resumed.
 */
package com.google.ar.core;

public class Camera {
    static final float VERTICAL_FIELD_OF_VIEW = 60f;

    private final Session session;

    Camera(Session session) {
        this.session = session;
    }

    public TrackingState getTrackingState() {
        return session.isResumed() ? TrackingState.TRACKING : TrackingState.PAUSED;
    }

    Pose getPose() {
        return Pose.IDENTITY;
    }

    /**
     * The inverse of the pose's matrix.
     */
    public void getViewMatrix(float[] dest, int offset) {
        getPose().toMatrix(dest, offset);
        for (int i = 12; i < 15; i++) {
            dest[offset + i] = -dest[offset + i];
        }
    }

    /**
     * A column-major perspective projection for the display's aspect.
     */
    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        // Fixed angle here, whereas ARCore derives the projection from the camera's calibration
        // and the display geometry.
        float f = (float) (1 / Math.tan(Math.toRadians(VERTICAL_FIELD_OF_VIEW) / 2));
        for (int i = 0; i < 16; i++) {
            dest[offset + i] = 0;
        }
        dest[offset] = f / session.getAspect();
        dest[offset + 5] = f;
        dest[offset + 10] = (far + near) / (near - far);
        dest[offset + 11] = -1;
        dest[offset + 14] = 2 * far * near / (near - far);
    }

    public CameraIntrinsics getImageIntrinsics() {
        return new CameraIntrinsics(VERTICAL_FIELD_OF_VIEW, 640, 480);
    }
}
