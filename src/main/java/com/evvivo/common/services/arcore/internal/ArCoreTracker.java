/*
 * Wraps an ARCore Session: start creates the session once and resumes it, stop pauses it, and
 * update takes a new Frame on each call. update reports when tracking starts or stops, then sends
 * the projection, view and anchor matrices and the point cloud through the inherited calls. The
 * fields frame, tracking and anchor are shared state: hit tests and anchoring read the latest
 * frame and only work while tracking is true. surfaceChanged stores the view size, which start
 * applies to a session created later and which addTrackingAnchor halves to hit-test the center.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;
import android.opengl.Matrix;
import android.util.Log;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Bridges an ARCore session to the native tracker: the engine drives it through the upcalls of
 * ArCoreInterface, and every frame's camera, point cloud and anchor go to the native side.
 */
public class ArCoreTracker extends ArCoreInterface {

    private static final String TAG = "ArCoreTracker";
    /**
     * The near and far clip distances passed to getProjectionMatrix, in ARCore's world units,
     * which are meters.
     */
    private static final float NEAR_PLANE = 0.1f;
    private static final float FAR_PLANE = 100f;
    /**
     * The corners of the screen quad in UV space, which ARCore maps onto the camera image.
     */
    private static final float[] QUAD_UVS = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    private final Activity activity;
    /**
     * Kept here so that a session created later in start still gets the most recent texture.
     */
    private int textureId;
    private Session session;
    private Frame frame;
    private Anchor anchor;
    /**
     * Set to true by default; start resumes the session only while this is set.
     */
    private boolean trackingEnabled = true;
    /**
     * The last tracking state told to the native side.
     */
    private boolean tracking = false;
    /**
     * Both stay 0 until surfaceChanged runs; while they are 0, start skips setDisplayGeometry and
     * the center hit test uses (0, 0).
     */
    private int width;
    private int height;

    /**
     * Allocated once and overwritten on every tracked frame, so update allocates no new arrays;
     * each holds a column-major 4x4 matrix.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] anchorMatrix = new float[16];
    private final FloatBuffer quadUvs = createBuffer(QUAD_UVS.length).put(QUAD_UVS);
    private final FloatBuffer transformedUvs = createBuffer(QUAD_UVS.length);

    public ArCoreTracker(Activity activity, int textureId) {
        this.activity = activity;
        this.textureId = textureId;
        // put left the position at the end (8), so rewind sets it back to 0 and the UVs are read
        // from the first float.
        quadUvs.rewind();
    }

    private static FloatBuffer createBuffer(int floats) {
        // Each float takes 4 bytes, so 8 floats allocate 32 bytes; the buffer is direct and uses
        // native byte order.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * The texture that the app gives for the camera image; the native side renders it.
     */
    public void updateTextureId(int textureId) {
        // The order matters: this class's setTextureId stores the id and passes it to the session,
        // then the inherited call gets the same id.
        setTextureId(textureId);
        setRenderToTextureIdInternal(textureId);
    }

    /**
     * Creates the session on the first start and resumes it unless tracking was disabled.
     */
    public void start() {
        // The session is created only on the first start; later starts only resume it.
        if (session == null) {
            try {
                session = new Session(activity);
            } catch (UnavailableException e) {
                Log.e(TAG, "ARCore is not available: " + e.getMessage());
                // The session stays null, so canStartTracking returns false and update does
                // nothing; the next start tries again.
                return;
            }
            session.setCameraTextureName(textureId);
            // Geometry is applied only if surfaceChanged has already given a non-zero size;
            // otherwise surfaceChanged sets it once the size arrives.
            if (width > 0 && height > 0) {
                session.setDisplayGeometry(getRotation(), width, height);
            }
        }
        // While tracking is disabled, the session exists but stays paused until
        // setTrackingEnabled(true).
        if (trackingEnabled) {
            resumeSession();
        }
    }

    public void stop() {
        if (session != null) {
            session.pause();
            // Clearing frame makes hit tests return null or false until update gets a new frame.
            // Resetting tracking means the next tracking frame calls trackingStarted again;
            // trackingStopped runs even if tracking was already false.
            frame = null;
            tracking = false;
            trackingStopped();
        }
    }

    private void resumeSession() {
        try {
            session.resume();
        } catch (CameraNotAvailableException e) {
            Log.e(TAG, "The camera is not available: " + e.getMessage());
        }
    }

    private int getRotation() {
        // One of the Surface.ROTATION_* values, as setDisplayGeometry expects.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void resetTracking() {
        // Detaching stops ARCore from tracking the old anchor, so update falls back to the
        // identity matrix. The session keeps running; only the tracking state is cleared.
        if (anchor != null) {
            anchor.detach();
            anchor = null;
        }
        tracking = false;
        resetTrackingState();
    }

    @Override
    public boolean canStartTracking() {
        return session != null;
    }

    /**
     * Anchors the tracked content where the center of the view meets the tracked world.
     * @return false while not tracking or where the center meets nothing
     */
    @Override
    public boolean addTrackingAnchor() {
        // frame is null before the first update and after stop.
        if (frame == null || !tracking) {
            return false;
        }
        // Float division keeps the exact center: a 1081x1920 view gives (540.5, 960).
        List<HitResult> hits = frame.hitTest(width / 2f, height / 2f);
        if (hits.isEmpty()) {
            return false;
        }
        // Only one anchor is kept; the old one is detached before the nearest hit, the first in
        // ARCore's list, replaces it.
        if (anchor != null) {
            anchor.detach();
        }
        anchor = hits.get(0).createAnchor();
        return true;
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        // The flag is stored even without a session, so a later start respects it; disabling goes
        // through stop, which pauses the session and calls trackingStopped.
        trackingEnabled = enabled;
        if (session == null) {
            return;
        }
        if (enabled) {
            resumeSession();
        } else {
            stop();
        }
    }

    /**
     * Called by the engine once per frame.
     */
    @Override
    public void update() {
        if (session == null) {
            return;
        }
        try {
            // If this throws, frame keeps the previous frame and nothing is sent for this call.
            frame = session.update();
        } catch (CameraNotAvailableException e) {
            Log.e(TAG, "The camera is not available: " + e.getMessage());
            return;
        }
        // UVs are recomputed only when rotation or size has changed; the other frames reuse the
        // last mapping.
        if (frame.hasDisplayGeometryChanged()) {
            frame.transformDisplayUvCoords(quadUvs, transformedUvs);
            updateUvCoordinates(transformedUvs);
        }

        Camera camera = frame.getCamera();
        // trackingStarted and trackingStopped fire only on a change: frames PAUSED, TRACKING,
        // TRACKING, STOPPED produce one start and then one stop.
        if (camera.getTrackingState() != TrackingState.TRACKING) {
            if (tracking) {
                tracking = false;
                trackingStopped();
            }
            return;
        }
        if (!tracking) {
            tracking = true;
            trackingStarted();
        }

        camera.getProjectionMatrix(projectionMatrix, 0, NEAR_PLANE, FAR_PLANE);
        setProjection(projectionMatrix);
        camera.getViewMatrix(viewMatrix, 0);
        // The anchor's pose is used only while the anchor itself is tracked; otherwise the
        // identity matrix adds no transform.
        if (anchor != null && anchor.getTrackingState() == TrackingState.TRACKING) {
            anchor.getPose().toMatrix(anchorMatrix, 0);
        } else {
            Matrix.setIdentityM(anchorMatrix, 0);
        }
        tracked(viewMatrix, anchorMatrix);

        PointCloud pointCloud = frame.acquirePointCloud();
        FloatBuffer points = pointCloud.getPoints();
        // The intrinsics go in the order fx, fy, cx, cy; a buffer with 400 floats remaining gives
        // 100 points.
        CameraIntrinsics intrinsics = camera.getImageIntrinsics();
        float[] focalLength = intrinsics.getFocalLength();
        float[] principalPoint = intrinsics.getPrincipalPoint();
        // Each point holds x, y, z and its confidence.
        updatePointCloud(points, points.remaining() / 4, new float[]{focalLength[0], focalLength[1], principalPoint[0], principalPoint[1]});
        // The cloud is released only after updatePointCloud has been called, because release frees
        // the buffer that was passed to it.
        pointCloud.release();
    }

    @Override
    public void surfaceChanged(int width, int height) {
        // The size is stored even without a session, so start and the center hit test can use it
        // later; setFrameSize is always called.
        this.width = width;
        this.height = height;
        if (session != null) {
            session.setDisplayGeometry(getRotation(), width, height);
        }
        setFrameSize(width, height);
    }

    /**
     * @return the point where the ray through the screen point meets the tracked world, or null
     * where it meets nothing
     */
    @Override
    public float[] convertScreenCoordinateToPointCloudCoordinate(float x, float y) {
        if (frame == null || !tracking) {
            return null;
        }
        List<HitResult> hits = frame.hitTest(x, y);
        if (hits.isEmpty()) {
            return null;
        }
        // The translation is the hit's x, y, z position in world space, taken from the nearest
        // hit.
        return hits.get(0).getHitPose().getTranslation();
    }

    /**
     * The engine's texture for the camera image.
     */
    @Override
    public void setTextureId(int textureId) {
        // The id is stored first, so a session created later in start uses it; an existing session
        // gets it right away.
        this.textureId = textureId;
        if (session != null) {
            session.setCameraTextureName(textureId);
        }
    }
}
