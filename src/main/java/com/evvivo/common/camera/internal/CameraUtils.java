/*
 * Stateless helpers for both camera paths. They choose a frame size, find a camera by lens facing,
 * derive the field of view after zoom and cropping, place a focus area, and read the display
 * rotation. DeviceCamera2 calls findCameraId, getCameraSize, computeFieldOfView, getFocusArea and
 * isLandscape. CameraSizeHolder uses distance to pick its preview size.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

public final class CameraUtils {

    private static final String TAG = "CameraUtils";
    /**
     * A focus area spans this part of the camera space at zoom 1.
     */
    private static final float FOCUS_AREA_FRACTION = 0.1f;

    private CameraUtils() {
    }

    /**
     * The frame size for the configured resolution. Camera1 takes the resolution as it is and
     * CameraSizeHolder picks the nearest preview size once the camera is open; Camera2 takes the
     * nearest YUV output size of the camera at the given position.
     */
    public static CameraSize getCameraSize(Context context, CameraSettings.CameraResolution resolution, CameraSettings.CameraPosition position, boolean camera2) {
        CameraSize requested = new CameraSize(resolution.width, resolution.height);
        // With Camera1 the configured resolution is returned untouched.
        if (!camera2) {
            return requested;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = findCameraId(manager, position);
            // A device without a camera, or a camera without a stream configuration map, falls
            // back to the requested size.
            StreamConfigurationMap map = cameraId == null ? null :
                    manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return requested;
            }
            Size nearest = null;
            // The strict comparison keeps the first of two equally near sizes.
            for (Size size : map.getOutputSizes(ImageFormat.YUV_420_888)) {
                if (nearest == null || distance(size.getWidth(), size.getHeight(), requested) < distance(nearest.getWidth(), nearest.getHeight(), requested)) {
                    nearest = size;
                }
            }
            // An empty list of YUV sizes also falls back to the request.
            return nearest == null ? requested : new CameraSize(nearest.getWidth(), nearest.getHeight());
        } catch (CameraAccessException e) {
            // An access error is only logged, so callers always receive a size.
            Log.e(TAG, "Could not read the camera's output sizes", e);
            return requested;
        }
    }

    /**
     * Sums the absolute width and height differences. Against 1280x720, a 1280x960 size scores 240
     * and 1440x1080 scores 160 + 360 = 520, so 1280x960 is nearer.
     */
    static int distance(int width, int height, CameraSize size) {
        return Math.abs(width - size.width) + Math.abs(height - size.height);
    }

    /**
     * The first camera whose lens faces the given position, the first camera of all for DEFAULT
     * or when none faces that way, and null when the device has no camera.
     */
    static String findCameraId(CameraManager manager, CameraSettings.CameraPosition position) throws CameraAccessException {
        String[] cameraIds = manager.getCameraIdList();
        if (cameraIds.length == 0) {
            return null;
        }
        // DEFAULT skips the scan and takes the first camera directly.
        if (position != CameraSettings.CameraPosition.DEFAULT) {
            int facing = position == CameraSettings.CameraPosition.FRONT ?
                    CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            for (String cameraId : cameraIds) {
                Integer lensFacing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no lens facing never matches.
                if (lensFacing != null && lensFacing == facing) {
                    return cameraId;
                }
            }
        }
        return cameraIds[0];
    }

    /**
     * Angles in degrees. The zoom, in percent, narrows both angles. A frame whose aspect differs
     * from the full resolution's is cropped from it: a narrower frame loses horizontal angle, a
     * wider one vertical angle.
     * @return the horizontal and the vertical angle
     */
    public static float[] computeFieldOfView(float horizontalAngle, float verticalAngle, float zoomPercent, CameraSize frameSize, CameraSize resolution) {
        // A zoom of 100 percent leaves the tangents unchanged; 200 percent halves the tangent of
        // each half-angle.
        double zoom = zoomPercent / 100.0;
        double horizontalTangent = Math.tan(Math.toRadians(horizontalAngle) / 2) / zoom;
        double verticalTangent = Math.tan(Math.toRadians(verticalAngle) / 2) / zoom;
        double frameAspect = frameSize.width / (double) frameSize.height;
        double resolutionAspect = resolution.width / (double) resolution.height;
        // Example: angles 60 and 45 degrees, a 1920x1080 frame on a 4000x3000 resolution; the
        // frame is wider (1.778 against 1.333), so the vertical tangent tan(22.5°) = 0.414 is
        // scaled by 0.75 to 0.311. The vertical angle becomes about 34.5 degrees and the
        // horizontal stays 60.
        if (frameAspect < resolutionAspect) {
            horizontalTangent *= frameAspect / resolutionAspect;
        } else {
            verticalTangent *= resolutionAspect / frameAspect;
        }
        return new float[]{(float) Math.toDegrees(2 * Math.atan(horizontalTangent)), (float) Math.toDegrees(2 * Math.atan(verticalTangent))};
    }

    /**
     * The area around a point given in normalized frame coordinates (0 to 1), mapped into the
     * camera space. It shrinks as the zoom grows and is moved, not cut, to stay inside the space.
     */
    public static Rect getFocusArea(PointF point, Rect cameraSpace, float zoom) {
        // Zoom values below 1 count as 1, so the area never grows beyond a tenth of the space.
        float scale = FOCUS_AREA_FRACTION / Math.max(zoom, 1f);
        // Each side is at least 1 so the rectangle is never empty.
        int width = Math.max(1, Math.round(cameraSpace.width() * scale));
        int height = Math.max(1, Math.round(cameraSpace.height() * scale));
        // Example: space 0,0 to 4000,3000 at zoom 1 gives a 400x300 area; for point (0.98, 0.5)
        // the centered left edge is 3920 - 200 = 3720 and the top is 1350.
        int left = cameraSpace.left + Math.round(point.x * cameraSpace.width()) - width / 2;
        int top = cameraSpace.top + Math.round(point.y * cameraSpace.height()) - height / 2;
        // Continuing the example, left is limited to 4000 - 400 = 3600, giving Rect(3600, 1350,
        // 4000, 1650), the same size but moved inward.
        left = Math.max(cameraSpace.left, Math.min(left, cameraSpace.right - width));
        top = Math.max(cameraSpace.top, Math.min(top, cameraSpace.bottom - height));
        return new Rect(left, top, left + width, top + height);
    }

    public static boolean isLandscape(Context context) {
        int rotation = getRotation(context);
        // Both sideways rotations count as landscape; isReverseLandscape singles out ROTATION_270.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static boolean isReverseLandscape(Context context) {
        return getRotation(context) == Surface.ROTATION_270;
    }

    private static int getRotation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
}
