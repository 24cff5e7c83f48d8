package com.evvivo.common.camera.internal;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SizeF;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Camera2-based camera. It opens the device camera on its own handler thread, streams YUV frames
 * to the AndroidCameraInterface and applies every control through the repeating capture request.
 */
public class DeviceCamera2 implements CameraControl, CameraController, OrientationListener {

    private static final String TAG = "DeviceCamera2";
    /**
     * If the latch is not released within this time, openCamera reports failure and start closes
     * what was opened.
     */
    private static final long OPEN_TIMEOUT_MS = 3000;

    private final Context context;
    private final StartupConfiguration configuration;
    private final CameraStateListener listener;
    /**
     * The texture bound at init; setTextureId can rebind another later.
     */
    private final int textureId;
    private AndroidCameraInterface cameraInterface;
    /**
     * The requested position; once a camera is open, the facing actually opened.
     */
    private CameraSettings.CameraPosition position;

    /**
     * Camera, session and image callbacks and the repeating requests all run on this thread, which
     * is created on each open and quit in close.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Set on open and never cleared by close, so getMaxZoom, getAfModes and supportsManualFocus
     * keep answering for the last camera opened.
     */
    private CameraCharacteristics characteristics;
    /**
     * Non-null only between a successful start and stop.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * The one request that every control edits; it is null unless a session is ready, which makes
     * the setters return early.
     */
    private CaptureRequest.Builder requestBuilder;
    private ImageReader imageReader;
    /**
     * The Camera2 frame size chosen for the last open; updateFieldOfView compares its aspect with
     * the active array.
     */
    private CameraSize frameSize;

    /**
     * Always between 1 and getMaxZoom() once set through setZoom; 1 shows the full active array.
     */
    private float zoom = 1f;
    /**
     * The normalized value last passed to setFocusDistance, not the diopter value sent to the
     * lens.
     */
    private float focusDistance = 0;
    /**
     * -1 means no orientation has arrived yet, so the first callback always updates the field of
     * view.
     */
    private int lastRotation = -1;

    public DeviceCamera2(Context context, StartupConfiguration configuration, CameraStateListener listener, int textureId) {
        this.context = context;
        this.configuration = configuration;
        this.listener = listener;
        this.textureId = textureId;
        this.position = configuration.getCameraPosition();
    }

    /**
     * Creates a new AndroidCameraInterface from the service pointer, binds the texture to it and
     * returns its native pointer. This must run before start.
     */
    @Override
    public long init(long cameraServicePointer) {
        cameraInterface = new AndroidCameraInterface(cameraServicePointer);
        cameraInterface.setTargetTextureId(textureId);
        return cameraInterface.getNativePtr();
    }

    /**
     * Returns false when a camera is already open. Otherwise it blocks until the camera is open
     * and streaming, or could not be opened.
     */
    @Override
    public boolean start() {
        if (cameraDevice != null) {
            return false;
        }
        // close releases whatever part was opened (thread, reader, device), so a later start
        // begins from nothing; only then is the listener told of the abort.
        if (!openCamera()) {
            close();
            listener.onCameraOpenAbort();
            return false;
        }
        listener.onCameraOpen();
        return true;
    }

    /**
     * Runs on the caller's thread and waits for the camera thread. It returns true once a session
     * exists and the initial request state has been applied. Any access, permission or interrupt
     * exception is logged and turned into false.
     */
    private boolean openCamera() {
        CameraManager manager = getCameraManager();
        try {
            String cameraId = CameraUtils.findCameraId(manager, position);
            if (cameraId == null) {
                Log.e(TAG, "startCamera: the device has no camera.");
                return false;
            }
            // The position is re-derived from the lens actually opened, so DEFAULT or a fallback
            // becomes FRONT or BACK; any facing other than front counts as BACK.
            characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            position = front ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
            // false marks the front camera and true the back one.
            cameraInterface.setCameraPosition(!front);

            // Camera2 path: the nearest YUV output size to the configured resolution for the
            // camera at this position.
            frameSize = CameraUtils.getCameraSize(context, configuration.getCameraResolution(), position, true);
            cameraThread = new HandlerThread(TAG);
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
            // At most two images are held; onFrame closes each one it takes, which frees room for
            // the next.
            imageReader = ImageReader.newInstance(frameSize.width, frameSize.height, ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onFrame(reader);
                }
            }, cameraHandler);

            // Every callback path counts it down, whether configured, configure failed, access
            // error, disconnect or error, so the wait ends early whenever the camera answers.
            final CountDownLatch sessionReady = new CountDownLatch(1);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // The device is recorded on the camera thread before the session is created,
                    // so close can release it even when configuration fails.
                    cameraDevice = camera;
                    try {
                        camera.createCaptureSession(Collections.singletonList(imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                captureSession = session;
                                sessionReady.countDown();
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                Log.e(TAG, "startCamera: the capture session could not be configured.");
                                sessionReady.countDown();
                            }
                        }, cameraHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "startCamera: " + e.getMessage());
                        sessionReady.countDown();
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    Log.e(TAG, "Camera disconnected.");
                    camera.close();
                    sessionReady.countDown();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "Camera error " + error + ".");
                    camera.close();
                    sessionReady.countDown();
                }
            }, cameraHandler);

            // A timeout and a failed configuration both end here; captureSession stays null unless
            // onConfigured ran, so it is the test of success.
            if (!sessionReady.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS) || captureSession == null) {
                return false;
            }

            // The builder gets the preview template defaults and needs the reader's surface as its
            // target to produce frames.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(imageReader.getSurface());
            // The new request has no crop region, so the camera just opened shows its full view.
            zoom = 1f;
            focusDistance = 0;
            // The native side learns the size, field of view, rendering mode, landscape state and
            // sensor mounting before frames are processed; only the front camera is mirrored.
            cameraInterface.updatePreviewSize(frameSize.width, frameSize.height);
            updateFieldOfView();
            cameraInterface.setCoreRendering(true);
            cameraInterface.setCameraLandscape(CameraUtils.isLandscape(context));
            cameraInterface.setCameraMirrored(front);
            updateSensorPositioning(manager);
            // setFocusMode and setFocusDistance each reissue the request themselves, but return
            // early for a mode or distance the camera rejects; the final applyRequest starts the
            // repeating request in that case too.
            setFocusMode(configuration.getCameraFocusMode());
            setFocusDistance(configuration.getCameraManualFocusDistance());
            applyRequest();
            return true;
        } catch (CameraAccessException | SecurityException | InterruptedException e) {
            Log.e(TAG, "startCamera: Exception while setting up the camera: " + e.getMessage() + ".");
            return false;
        }
    }

    private CameraManager getCameraManager() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Runs on the camera thread. acquireLatestImage skips older queued images, and closing the
     * image hands it back to the reader.
     */
    private void onFrame(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane[] planes = image.getPlanes();
        // YUV_420_888 has three planes, Y, U and V; the row and pixel stride of the U plane are
        // passed for both chroma planes.
        cameraInterface.updateYUV(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(),
                planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride());
        image.close();
    }

    /**
     * Flags a back sensor mounted at 270 degrees and a front sensor at 90, as DeviceCamera does.
     */
    private void updateSensorPositioning(CameraManager manager) throws CameraAccessException {
        boolean backPortrait = false;
        boolean frontPortrait = false;
        // Every camera on the device is examined, not only the open one, so both flags describe
        // the whole device.
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            Integer orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (facing == null || orientation == null) {
                continue;
            }
            if (facing == CameraCharacteristics.LENS_FACING_BACK && orientation == 270) {
                backPortrait = true;
            }
            if (facing == CameraCharacteristics.LENS_FACING_FRONT && orientation == 90) {
                frontPortrait = true;
            }
        }
        cameraInterface.setSensorPositioning(backPortrait, frontPortrait);
    }

    /**
     * Does nothing until the camera's lens and sensor are known. The angles come from the focal
     * length and the sensor's physical size; only the horizontal angle is forwarded.
     */
    private void updateFieldOfView() {
        // Called on open, on every zoom change and on orientation changes; before the first open
        // characteristics is null and nothing is sent.
        if (cameraInterface == null || characteristics == null) {
            return;
        }
        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (focalLengths == null || focalLengths.length == 0 || sensorSize == null || activeArray == null) {
            return;
        }
        // Only the first focal length is used. Example: a sensor 5.6 mm wide behind a 4.25 mm lens
        // gives 2 * atan(5.6 / 8.5), about 66.7 degrees.
        float horizontalAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getWidth() / (2 * focalLengths[0])));
        float verticalAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getHeight() / (2 * focalLengths[0])));
        // The zoom factor is turned into the percent that computeFieldOfView expects, and the
        // frame is compared with the active array to account for cropping.
        float[] horizontalAndVertical = CameraUtils.computeFieldOfView(horizontalAngle, verticalAngle, zoom * 100, frameSize,
                new CameraSize(activeArray.width(), activeArray.height()));
        cameraInterface.updateCameraFieldOfView(horizontalAndVertical[0]);
    }

    /**
     * Does nothing without a session, and a failure is only logged, so the setters never throw
     * because of the camera's state.
     */
    private void applyRequest() {
        if (captureSession == null) {
            return;
        }
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Could not update the capture request: " + e.getMessage());
        }
    }

    /**
     * One capture carries the START trigger; the builder is then set back to IDLE so later
     * repeating requests do not restart the autofocus on every frame.
     */
    private void triggerAutoFocus() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureSession.capture(requestBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.w(TAG, "Could not start the autofocus: " + e.getMessage());
        }
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Does nothing when no camera is open. The listener is told before the native side stops.
     */
    @Override
    public void stop() {
        // close runs first, so the camera is released before the listener hears of it and before
        // the native side is told to stop.
        if (cameraDevice != null) {
            close();
            listener.onCameraReleased();
            cameraInterface.stopCamera();
        }
    }

    /**
     * Each step is guarded so close also works after a partial open; the thread is quit last,
     * after the session and device that post to it. characteristics and zoom are kept.
     */
    private void close() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
        }
        requestBuilder = null;
    }

    @Override
    public void release() {
        // stop does nothing when no camera is open, so release also works on a closed camera
        // before destroying the native peer.
        stop();
        cameraInterface.destroyNative();
    }

    @Override
    public void onOrientationChanged(final int rotationAngle) {
        // The same rule as DeviceCamera: the first call, then only a change by an odd amount.
        if (lastRotation == -1 || (rotationAngle - lastRotation) % 2 != 0) {
            lastRotation = rotationAngle;
            updateFieldOfView();
        }
    }

    @Override
    public void setTextureId(int id) {
        // Before init there is no interface, so the id is ignored.
        if (cameraInterface != null) {
            cameraInterface.setTargetTextureId(id);
        }
    }

    @Override
    public void setFocusPoint(Point screenPoint) {
        // The focus region needs AUTO mode and a trigger: the mode is applied in the repeating
        // request first, and then one capture starts the focus.
        MeteringRectangle[] regions = getMeteringRegions(screenPoint, CameraCharacteristics.CONTROL_MAX_REGIONS_AF, "setFocusPointOfInterest");
        if (regions != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            applyRequest();
            triggerAutoFocus();
        }
    }

    @Override
    public void setExposurePoint(Point point) {
        MeteringRectangle[] regions = getMeteringRegions(point, CameraCharacteristics.CONTROL_MAX_REGIONS_AE, "setExposurePointOfInterest");
        if (regions != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            applyRequest();
        }
    }

    /**
     * The region around the screen point inside the visible crop of the sensor, or null where the
     * camera is not started, the point has no camera coordinate or the camera offers no region.
     */
    private MeteringRectangle[] getMeteringRegions(Point point, CameraCharacteristics.Key<Integer> maxRegionsKey, String name) {
        if (captureSession == null) {
            Log.e(TAG, name + " is not available when the camera is not started.");
            return null;
        }
        // A null result means the screen point has no camera coordinate; getFocusArea reads the
        // two values as fractions of the crop.
        final float[] screenPointAdjusted = cameraInterface.convertScreenCoordinateToCameraCoordinate(point.x, point.y);
        if (screenPointAdjusted == null) {
            return null;
        }
        Integer maxRegions = characteristics.get(maxRegionsKey);
        // A maximum of 0 regions means the camera cannot meter by region.
        if (maxRegions == null || maxRegions < 1) {
            Log.e(TAG, name + " is not supported on this device.");
            return null;
        }
        // The area is placed within the current crop, so it follows the zoom; getFocusArea also
        // shrinks it by the zoom. At zoom 2 on a 4000x3000 array, the crop is 2000x1500 and the
        // area 100x75.
        Rect area = CameraUtils.getFocusArea(new PointF(screenPointAdjusted[0], screenPointAdjusted[1]), getCropRegion(), getZoom());
        // One region at the highest weight.
        return new MeteringRectangle[]{new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX)};
    }

    /**
     * The centered part of the sensor's active array that the zoom shows.
     */
    private Rect getCropRegion() {
        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Example: a 4000x3000 array at origin with zoom 2 gives a 2000x1500 crop whose top-left
        // is (1000, 750).
        int width = Math.round(activeArray.width() / zoom);
        int height = Math.round(activeArray.height() / zoom);
        int left = activeArray.left + (activeArray.width() - width) / 2;
        int top = activeArray.top + (activeArray.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * ONCE maps to AUTO with one autofocus, CONTINUOUS to CONTINUOUS_VIDEO and OFF to OFF. A mode
     * the camera does not list is only logged.
     */
    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        // Before a camera is open the mode is dropped; openCamera applies the configured one
        // later.
        if (requestBuilder == null) {
            return;
        }
        int afMode = focusMode == CameraSettings.CameraFocusMode.CONTINUOUS ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO :
                focusMode == CameraSettings.CameraFocusMode.OFF ? CaptureRequest.CONTROL_AF_MODE_OFF : CaptureRequest.CONTROL_AF_MODE_AUTO;
        // When characteristics is missing, getAfModes returns an empty list, so every mode is
        // refused here.
        if (!getAfModes().contains(afMode)) {
            Log.w(TAG, "Could not set focus mode");
            return;
        }
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        applyRequest();
        // Only ONCE fires the single autofocus, and only with a session to capture on.
        if (focusMode == CameraSettings.CameraFocusMode.ONCE && captureSession != null) {
            triggerAutoFocus();
        }
    }

    private List<Integer> getAfModes() {
        List<Integer> afModes = new ArrayList<>();
        int[] available = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (available != null) {
            for (int mode : available) {
                afModes.add(mode);
            }
        }
        return afModes;
    }

    /**
     * Takes the new position when it differs from the current one, reopening an open camera.
     */
    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        // After an open the stored position is FRONT or BACK, so asking for DEFAULT on an open
        // camera always reopens it.
        if (position != this.position) {
            this.position = position;
            if (cameraDevice != null) {
                // start runs findCameraId again with the new position; if the reopen fails, the
                // listener receives onCameraOpenAbort.
                stop();
                start();
            }
        }
    }

    /**
     * Crops the sensor to the zoom, kept between 1 and getMaxZoom().
     */
    @Override
    public void setZoom(float zoomFactor) {
        if (requestBuilder == null) {
            return;
        }
        // Example: a factor of 10 with a maximum of 4 becomes 4, and 0.5 becomes 1.
        zoom = Math.max(1f, Math.min(zoomFactor, getMaxZoom()));
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, getCropRegion());
        applyRequest();
        // The field of view depends on the zoom, so it is recomputed after every change.
        updateFieldOfView();
    }

    @Override
    public void setFlashEnabled(boolean enable) {
        // A camera that does not report flash availability counts as having none.
        if (requestBuilder == null || !Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            return;
        }
        // TORCH keeps the light on continuously for every frame of the repeating request.
        requestBuilder.set(CaptureRequest.FLASH_MODE, enable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        applyRequest();
    }

    /**
     * The normalized distance is scaled by the lens's minimum focus distance, in diopters. It
     * takes effect while the focus mode is OFF.
     */
    @Override
    public void setFocusDistance(float normalizedDistance) {
        if (requestBuilder == null || !supportsManualFocus()) {
            Log.i(TAG, "The camera does not support a manual focus distance.");
            return;
        }
        focusDistance = normalizedDistance;
        // Example: with a minimum focus distance of 10 diopters (10 cm), 0.5 sends 5 diopters (20
        // cm), and 0 sends 0, which is infinity.
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, normalizedDistance * getMinimumFocusDistance());
        applyRequest();
    }

    private float getMinimumFocusDistance() {
        Float minimumFocusDistance = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // A missing value reads as 0, which makes supportsManualFocus false.
        return minimumFocusDistance == null ? 0 : minimumFocusDistance;
    }

    @Override
    public boolean isFlashOn() {
        // Comparing through Integer.valueOf also handles an unset flash mode, which reads as off.
        return requestBuilder != null && Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(requestBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    /**
     * The camera's maximum digital zoom, 1 until a camera was opened.
     */
    @Override
    public float getMaxZoom() {
        Float maxZoom = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A reported maximum below 1 is raised to 1, so setZoom always has a valid range.
        return maxZoom == null ? 1f : Math.max(1f, maxZoom);
    }

    @Override
    public String[] getAvailablePositions() {
        // One entry per back or front camera, so two back cameras yield BACK twice; a lens facing
        // neither way adds nothing.
        List<String> positions = new ArrayList<>(2);
        CameraManager manager = getCameraManager();
        try {
            for (String cameraId : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    positions.add(CameraSettings.CameraPosition.BACK.name());
                }
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    positions.add(CameraSettings.CameraPosition.FRONT.name());
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Could not list the cameras: " + e.getMessage());
        }
        return positions.toArray(new String[0]);
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return position;
    }

    /**
     * True when the lens can focus closer than infinity, which a fixed-focus lens reports as a
     * minimum focus distance of 0.
     */
    @Override
    public boolean supportsManualFocus() {
        return getMinimumFocusDistance() > 0;
    }

    @Override
    public float getFocusDistance() {
        return focusDistance;
    }

    /**
     * Reads AUTO as ONCE, OFF as OFF and every other mode as CONTINUOUS; no camera reads as ONCE.
     */
    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        // No builder, or no mode set in it, reads as ONCE.
        Integer afMode = requestBuilder == null ? null : requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
        if (afMode == null || afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
            return CameraSettings.CameraFocusMode.ONCE;
        }
        return afMode == CaptureRequest.CONTROL_AF_MODE_OFF ? CameraSettings.CameraFocusMode.OFF : CameraSettings.CameraFocusMode.CONTINUOUS;
    }

    /**
     * Entries come in the order ONCE, CONTINUOUS, OFF; empty until a camera was opened.
     */
    @Override
    public String[] getAvailableFocusModes() {
        // The list depends on the last camera opened, since it comes from characteristics.
        List<Integer> afModes = getAfModes();
        List<String> modes = new ArrayList<>(3);
        if (afModes.contains(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
            modes.add(CameraSettings.CameraFocusMode.ONCE.name());
        }
        if (afModes.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            modes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
        }
        if (afModes.contains(CaptureRequest.CONTROL_AF_MODE_OFF)) {
            modes.add(CameraSettings.CameraFocusMode.OFF.name());
        }
        return modes.toArray(new String[0]);
    }
}
