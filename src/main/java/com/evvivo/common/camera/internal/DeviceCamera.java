/*
 * Drives a device camera through the android.hardware.Camera API and links it to a native camera
 * interface. init must run first to create the AndroidCameraInterface. start then opens the camera
 * on the Activity's UI thread while the calling thread waits for the result, and it sets up
 * antibanding, field of view, mirroring, sensor layout and focus before telling the listener.
 * Focus-mode, zoom and flash calls, and the getters, pass the current camera to
 * DeviceCameraControl, which reads and writes its parameters and holds the requested and default
 * positions. stop releases the camera, release also destroys the native interface, and onError
 * drops the camera so start can open it again.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceCamera implements Camera.ErrorCallback, CameraControl, CameraController, OrientationListener {

    private static String TAG = "DeviceCamera";

    /**
     * Receives onCameraOpen and onCameraOpenAbort from start and onCameraReleased from stop.
     */
    private CameraStateListener listener;

    /**
     * Holds the requested and default positions and applies parameter changes to whatever camera
     * is passed in, so a null camera turns its setters into no-ops.
     */
    private DeviceCameraControl cameraControl;
    /**
     * Gets a preview size on construction and on every start, the camera while it is open, and the
     * native interface from init.
     */
    private CameraSizeHolder sizeHolder;
    /**
     * Null until init runs; start, release and the point setters use it without a null check.
     */
    private AndroidCameraInterface cameraInterface;
    private Context context;
    private final StartupConfiguration configuration;
    /**
     * Bound to the interface in init; setTextureId later retargets the interface without changing
     * this field.
     */
    private final int textureId;

    /**
     * The open camera, or null when stopped; most methods treat null as "not started".
     */
    private Camera camera = null;
    /**
     * Set to the opened camera during start; getOrOpenCamera hands it back instead of opening
     * again, and stop, onError and a failed start clear it.
     */
    private Camera pendingCamera = null;

    /**
     * Set only when start runs with an Activity context. setCameraPosition restarts and release
     * stops the camera only while it is true.
     */
    private boolean startedFromActivity = false;
    /**
     * -1 means no rotation has been seen yet, so the first callback always recomputes the field of
     * view.
     */
    private int lastRotation = -1;

    /**
     * The starting position comes from the configuration; the size found here is replaced on every
     * start with one for the position current at that time.
     */
    public DeviceCamera(Context context, final StartupConfiguration configuration, CameraStateListener listener, int textureId) {
        this.cameraControl = new DeviceCameraControl(configuration.getCameraPosition());

        this.sizeHolder = new CameraSizeHolder();
        // the context field is not assigned yet at this point
        this.sizeHolder.setSize(CameraUtils.getCameraSize(this.context, configuration.getCameraResolution(), configuration.getCameraPosition(), false));

        this.context = context;
        this.listener = listener;
        this.textureId = textureId;
        this.configuration = configuration;
    }

    /**
     * Reuses pendingCamera when one is held, otherwise opens a new camera; start clears
     * pendingCamera right after this call and then stores the opened camera in it again.
     */
    private Camera getOrOpenCamera() {
        Camera cameraToReturn;

        if (pendingCamera != null) {
            cameraToReturn = pendingCamera;
        } else {
            cameraToReturn = openCamera();
        }

        return cameraToReturn;
    }

    private Camera openCamera() {
        int cameraNumber = Camera.getNumberOfCameras();
        // Index 0 is used for DEFAULT, when there is only one camera, and when no camera has the
        // requested facing.
        int desired_camera = 0;

        CameraSettings.CameraPosition requestedPosition = cameraControl.getPosition();

        if(requestedPosition !=  CameraSettings.CameraPosition.DEFAULT && cameraNumber > 1){
            int desired_cameraType =
                    requestedPosition == CameraSettings.CameraPosition.BACK ?
                            Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT;

            for (int i = 0; i < cameraNumber; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == desired_cameraType) {
                    desired_camera = i;
                    break;
                }
            }
        }


        // Position and default position are taken from the camera actually opened, so a DEFAULT or
        // unmatched request ends up as FRONT or BACK, and the default always follows the last
        // opened camera.
        Camera.CameraInfo information = new Camera.CameraInfo();
        Camera.getCameraInfo(desired_camera, information);

        // open camera:
        if (information.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraControl.setDefaultPosition(CameraSettings.CameraPosition.FRONT);
            cameraControl.setPosition(CameraSettings.CameraPosition.FRONT);
            cameraInterface.setCameraPosition(false);
        } else {
            cameraControl.setDefaultPosition(CameraSettings.CameraPosition.BACK);
            cameraControl.setPosition(CameraSettings.CameraPosition.BACK);
            cameraInterface.setCameraPosition(true);
        }

        return Camera.open(desired_camera);
    }

    /**
     * Scans every camera; a back sensor mounted at 270 degrees or a front sensor at 90 degrees
     * sets its flag, and both flags go to the native interface together.
     */
    private void updateSensorPositioning() {
        int cameraNumber = Camera.getNumberOfCameras();

        Camera.CameraInfo info = new Camera.CameraInfo();

        boolean backPortrait = false;
        boolean frontPortrait = false;

        for (int i = 0; i < cameraNumber; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    && info.orientation == 270) {
                backPortrait = true;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    && info.orientation == 90) {
                frontPortrait = true;
            }
        }

        cameraInterface.setSensorPositioning(backPortrait, frontPortrait);
    }


    /**
     * Runs only with both an interface and a camera. The first supported picture size is the
     * resolution, or the holder's default size when the list is null; zoom is passed as a
     * percentage, so 1.5 becomes 150, and only the horizontal angle of the result is forwarded.
     */
    private void updateFieldOfView() {
        if (cameraInterface != null && camera != null) {

            CameraSize resolution = null;

            if(camera.getParameters().getSupportedPictureSizes() == null){
                resolution = sizeHolder.getDefaultSize();
            }else{
                resolution = new CameraSize(camera.getParameters().getSupportedPictureSizes().get(0).width,
                        camera.getParameters().getSupportedPictureSizes().get(0).height);
            }

            float[] horizontalAndVertical = CameraUtils.computeFieldOfView(camera.getParameters().getHorizontalViewAngle(), camera.getParameters().getVerticalViewAngle(), getZoom()*100, sizeHolder.getDefaultSize(),resolution);

            cameraInterface.updateCameraFieldOfView(horizontalAndVertical[0]);
        }
    }

    /**
     * Creates a new AndroidCameraInterface from the service pointer, binds the texture to it and
     * returns its native pointer. This must run before start, which uses cameraInterface without a
     * null check.
     */
    @Override
    public long init(long cameraServicePointer) {
        cameraInterface = new AndroidCameraInterface(cameraServicePointer);
        cameraInterface.setTargetTextureId(textureId);
        sizeHolder.setCameraInterface(cameraInterface);
        return cameraInterface.getNativePtr();
    }

    @Override
    public void onOrientationChanged(final int rotationAngle) {
        // Recomputes only when the angle changes by an odd amount: from 0 to 1 (or 1 to 0, since
        // -1 % 2 is -1) it runs, from 0 to 2 it does not, and lastRotation stays at the last value
        // that triggered.
        if (lastRotation == -1 || (rotationAngle - lastRotation) % 2 != 0) {
            lastRotation = rotationAngle;
            updateFieldOfView();
        }
    }

    /**
     * Maps a normalized screen point through the native interface to camera coordinates, builds an
     * area around it in the camera's -1000 to 1000 space scaled by the current zoom, and applies
     * it with the maximum weight of 1000.
     */
    @Override
    public void setFocusPoint(final Point normalizedFocusCoordinate) {
        if (camera == null) {
            Log.e(TAG, "setFocusPointOfInterest is not available when the camera is not started.");
            return;
        }

        final float[] screenPointAdjusted = cameraInterface.convertScreenCoordinateToCameraCoordinate(normalizedFocusCoordinate.x, normalizedFocusCoordinate.y);
        if (screenPointAdjusted == null) {
            // todo: log to user that we are not able to set the focus of interest:
            return;
        }


        final Camera.Parameters parameters = camera.getParameters();

        if (parameters.getMaxNumFocusAreas() < 1) {
            Log.e(TAG, "setFocusPointOfInterest is not supported on this device.");
            return;
        }

        // Any running autofocus is cancelled before the focus mode and area change.
        camera.cancelAutoFocus();

        final Rect nativeCameraScreenCoordinate =
                new Rect(-1000, -1000, 1000, 1000); // native camera space for screen coordinates
        final Rect scaledTargetFocusCoordinates =
                CameraUtils.getFocusArea(new PointF(screenPointAdjusted[0], screenPointAdjusted[1]), nativeCameraScreenCoordinate, getZoom()); // weight for focus is a value between 1 and 1,000

        // The mode is forced to auto for the area to be used, which replaces whatever focus mode
        // was set before.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(scaledTargetFocusCoordinates, 1000)));
        camera.setParameters(parameters);
        // getFocusMode reads the mode back from the camera and maps auto to ONCE, so once the
        // camera has taken the mode just set, one autofocus pass runs; a failure is only printed.
        if (getFocusMode() == CameraSettings.CameraFocusMode.ONCE) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setFocusMode(final CameraSettings.CameraFocusMode focusMode) {
        // Applied only while a camera is open; start applies the configured mode on each open.
        cameraControl.setFocusMode(camera, focusMode);
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        // Example: current BACK, default BACK, request FRONT changes the position; request DEFAULT
        // while current equals default does nothing; any request while current differs from
        // default changes it, DEFAULT included.
        if((cameraControl.getPosition() != position && position != CameraSettings.CameraPosition.DEFAULT)
                || cameraControl.getPosition() != cameraControl.getDefaultPosition()){
            cameraControl.setPosition(position);
            // Without an Activity start the new position is only stored and used at the next open.
            if (startedFromActivity) {
                stop();
                start();
            }
        }
    }

    @Override
    public void setZoom(float zoomFactor) {
        // The field of view is recomputed because it depends on the zoom just applied.
        cameraControl.setZoom(camera, zoomFactor);
        updateFieldOfView();
    }

    @Override
    public void setFlashEnabled(boolean flashEnabled) {
        cameraControl.setFlash(camera, flashEnabled);
    }

    @Override
    public boolean start() {
        // Returns false without doing anything if a camera is already open. Only an Activity
        // context opens a camera, and only then does setCameraPosition restart and release stop
        // it.
        if (camera != null) {
            // camera is already started
            return false;
        }
        if (context instanceof Activity) {
            startedFromActivity = true;
            Activity activity = (Activity) context;

            // this is a cross thread sync, use simple semaphore
            final AtomicBoolean startSucceeded = new AtomicBoolean(false);
            final AtomicBoolean startFinished = new AtomicBoolean(false);

            // The runnable is its own monitor: it notifies on itself and the caller waits on it,
            // so both sides must lock this same object.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                    try {
                        // The size is recomputed for the current position, which setCameraPosition
                        // may have changed since construction.
                        CameraSize cameraSize = CameraUtils.getCameraSize(context, configuration.getCameraResolution(), cameraControl.getPosition(), false);
                        sizeHolder.setSize(cameraSize);

                        camera = getOrOpenCamera();
                        pendingCamera = null;

                        if (camera != null) {
                            camera.setErrorCallback(DeviceCamera.this);

                            sizeHolder.setCamera(camera);

                            pendingCamera = camera;
                            // Antibanding is set to auto only when the camera lists that value.
                            List<String> antibandingSupportedValues = camera.getParameters().getSupportedAntibanding();
                            if(antibandingSupportedValues != null && antibandingSupportedValues.contains(Camera.Parameters.ANTIBANDING_AUTO)){
                                Camera.Parameters parameters = camera.getParameters();
                                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                                camera.setParameters(parameters);
                            }

                            // Field of view, rendering, orientation, mirroring (front camera
                            // only), sensor layout and focus are all set before the listener hears
                            // that the camera is open.
                            updateFieldOfView();
                            cameraInterface.setCoreRendering(true);
                            cameraInterface.setCameraLandscape(CameraUtils.isLandscape(context)); // initial setup of landscape mode
                            cameraInterface.setCameraMirrored(cameraControl.getPosition() == CameraSettings.CameraPosition.FRONT);
                            updateSensorPositioning();
                            setFocusMode(configuration.getCameraFocusMode()); // initial setup of focus mode
                            setFocusDistance(configuration.getCameraManualFocusDistance());
                            listener.onCameraOpen();

                            // startFinished ends the caller's wait, and startSucceeded carries
                            // the result.
                            startFinished.set(true);
                            startSucceeded.set(true);
                        } else {

                            Log.e(TAG, "startCamera: opened camera is null.");

                            startFinished.set(true);
                            startSucceeded.set(false);
                        }

                        this.notifyAll();

                    } catch (final Exception e) {

                        // Any failure during setup releases a camera that was already opened and
                        // clears both fields, so a later start opens from scratch, and the caller
                        // is still woken.
                        if (camera != null) {
                            camera.release();
                        }

                        camera = null;
                        pendingCamera = null;

                        Log.e(TAG, "startCamera: Exception while up Camera: " + e.getMessage() + ".");
                        startFinished.set(true);
                        startSucceeded.set(false);
                        this.notifyAll();
                    }
                }
                }
            };
            // The calling thread blocks below until the UI thread has run the setup.
            activity.runOnUiThread(runnable);

            synchronized (runnable) {
                while (!startFinished.get()) {
                    try {
                        // An interrupt does not end the wait. The loop continues until the
                        // runnable sets startFinished.
                        runnable.wait();
                    } catch (InterruptedException e) {
                        startSucceeded.set(false);
                    }
                }
            }

            // On failure the listener hears of the abort before false is returned.
            if (!startSucceeded.get()) {
                listener.onCameraOpenAbort();
            }

            return startSucceeded.get();
        }

        Log.e(TAG, "startCamera: mActivityContext is not an activity context.");
        // start was called with a non activity context... that's an error!
        return false;
    }

    @Override
    public void stop() {
        // Does nothing when not started. It clears startedFromActivity, so a release after stop
        // does not stop again.
        if (camera != null) {
            sizeHolder.clearCamera(camera);

            camera.release();
            pendingCamera = null;
            camera = null;
            startedFromActivity = false;
            listener.onCameraReleased();
            cameraInterface.stopCamera();

        }
    }

    @Override
    public void setTextureId(int id) {
        // Before init there is no interface and the id is dropped.
        if (cameraInterface != null) {
            cameraInterface.setTargetTextureId(id);
        }
    }

    @Override
    public void setExposurePoint(Point point) {
        // Same coordinate conversion and area as setFocusPoint, but it sets a metering area and
        // leaves focus mode and autofocus untouched.
        if (camera == null) {
            Log.e(TAG, "setExposurePointOfInterest is not available when the camera is not started.");
            return;
        }

        final float[] screenPointAdjusted = cameraInterface.convertScreenCoordinateToCameraCoordinate(point.x, point.y);
        if (screenPointAdjusted == null) {
            // todo: log to user that we are not able to set the exposure point of interest:
            return;
        }

        final Camera.Parameters parameters = camera.getParameters();

        if (parameters.getMaxNumMeteringAreas() < 1) {
            Log.e(TAG, "setExposurePointOfInterest is not supported on this device.");
            return;
        }

        final Rect nativeCameraScreenCoordinate =
                new Rect(-1000, -1000, 1000, 1000); // native camera space for screen coordinates
        final Rect scaledTargetFocusCoordinates =
                CameraUtils.getFocusArea(new PointF(screenPointAdjusted[0], screenPointAdjusted[1]), nativeCameraScreenCoordinate, getZoom()); // weight for focus is a value between 1 and 1,000

        parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(scaledTargetFocusCoordinates, 1000)));
        camera.setParameters(parameters);
    }

    @Override
    public void release() {
        // Requires init to have run; the camera is stopped only when it was started from an
        // Activity.
        if (startedFromActivity) {
            stop();
        }
        cameraInterface.destroyNative();
    }

    @Override
    public boolean isFlashOn() {
        return cameraControl.isFlashOn(camera);
    }

    @Override
    public float getZoom() {
        // Returns 1.0 while no camera is open; getMaxZoom behaves the same way.
        return cameraControl.getZoomFactor(camera);
    }

    @Override
    public float getMaxZoom() {
        return cameraControl.getMaxZoom(camera);
    }

    @Override
    public String[] getAvailablePositions() {
        // Computed from all cameras on the device, whether or not one is open.
        return cameraControl.getAvailablePositions();
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        // Returns the requested position until a camera opens, then the facing of the camera
        // actually opened.
        return cameraControl.getPosition();
    }

    /**
     * Any error code releases the camera and clears the fields that hold it so start can run again.
     * The listener is not notified.
     */
    @Override
    public void onError(int error, Camera camera) {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
            pendingCamera = null;
        }
    }

    @Override
    public boolean supportsManualFocus() {
        // Manual focus distance is never supported here: this returns false, getFocusDistance logs
        // and returns 0, and setFocusDistance only logs, so its call in start changes nothing.
        return false;
    }

    @Override
    public float getFocusDistance() {
        Log.i(TAG,"Only Camera2 supports setting the camera focus distance manually.");
        return 0;
    }

    @Override
    public void setFocusDistance(float distanceNormalizedValue) {
        Log.i(TAG,"Only Camera2 supports setting the camera focus distance manually.");
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        // With no camera open this reports ONCE.
        return cameraControl.getFocusMode(camera);
    }

    @Override
    public String[] getAvailableFocusModes() {
        // Empty while no camera is open.
        return cameraControl.getAvailableFocusModes(camera);
    }
}
