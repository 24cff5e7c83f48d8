/*
 * Covers DeviceCamera2, the camera2-based camera, on a Robolectric CameraManager populated with
 * one shadow back camera. The test class is itself the CameraStateListener and records callbacks
 * in heard. start builds a ServiceManagerInternal with camera2 enabled, initialises and starts the
 * camera service by reflection and keeps its DeviceCamera2. Assertions read the native calls
 * recorded by NativePeer and the private requestBuilder, so zoom crop, focus distance and
 * autofocus mode are checked as values in the capture request. Tests call addBackCamera before
 * start unless they check the no-camera path.
 */
package com.evvivo.common.camera.internal;

import static android.hardware.camera2.CameraCharacteristics.CONTROL_AF_MODE_AUTO;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_AF_MODE_OFF;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.SizeF;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSettings.CameraFocusMode;
import com.evvivo.common.services.internal.ServiceManagerInternal;

import nativeengine.NativePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCamera2Test implements CameraStateListener {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback names in arrival order, so a test can check both which callbacks fired and their
     * sequence.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by start; tests that use these fields must call start first.
     */
    private ServiceManagerInternal services;
    private long nativePtr;
    private DeviceCamera2 camera;

    @Override
    public void onCameraOpen() {
        heard.add("open");
    }

    @Override
    public void onCameraOpenAbort() {
        heard.add("abort");
    }

    @Override
    public void onCameraReleased() {
        heard.add("released");
    }

    /**
     * Registers camera id 0 facing back. The 4000x3000 active array and the maximum digital zoom
     * of 4 fix the crop rectangles the zoom test expects; the minimum focus distance is a
     * parameter because 0 gives a camera without manual focus.
     */
    private void addBackCamera(float minimumFocusDistance) {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = shadowOf(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        characteristics.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        characteristics.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        characteristics.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4f, 3f));
        characteristics.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, minimumFocusDistance);
        // Autofocus modes OFF, CONTINUOUS_VIDEO and AUTO, the three the focus-mode test maps onto.
        characteristics.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CONTROL_AF_MODE_OFF, CONTROL_AF_MODE_CONTINUOUS_VIDEO, CONTROL_AF_MODE_AUTO});
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", back);
    }

    private boolean start() {
        ArchitectStartupConfiguration configuration = new ArchitectStartupConfiguration();
        // The cast of getCamera to DeviceCamera2 below expects this flag to be set.
        configuration.setCamera2Enabled(true);
        // Passes this test as the camera state listener, the second factory argument.
        services = new ServiceManagerInternal(new PlatformServiceFactory(activity, this, null, null, configuration));
        nativePtr = ReflectionHelpers.callInstanceMethod(services, "initService", ClassParameter.from(String.class, "camera"), ClassParameter.from(long.class, 7L));
        camera = (DeviceCamera2) services.<CameraService>getService("camera").getCamera();
        return engineCall("startService");
    }

    /**
     * Calls a ServiceManagerInternal method by reflection with the service name camera; the result
     * type is taken from the call site, for example boolean for startService.
     */
    private <T> T engineCall(String method) {
        return ReflectionHelpers.callInstanceMethod(services, method, ClassParameter.from(String.class, "camera"));
    }

    /**
     * Reads a key back from the private requestBuilder, giving the values last set on the capture
     * request.
     */
    private <T> T request(CaptureRequest.Key<T> key) {
        return ReflectionHelpers.<CaptureRequest.Builder>getField(camera, "requestBuilder").get(key);
    }

    @Test
    public void startFeedsTheEngineAndStopReleases() {
        addBackCamera(10f);
        assertTrue(start());
        assertNotEquals(0, nativePtr);
        assertEquals(List.of("open"), heard);
        NativePeer peer = NativePeer.forPointer(nativePtr);
        // A 640x480 preview size is reported to the native side on start.
        assertArrayEquals(new Object[]{640, 480}, peer.last("updatePreviewSize"));
        assertArrayEquals(new Object[]{true}, peer.last("setCameraPosition"));

        // Stopping fires onCameraReleased after the earlier open and sends stopCamera to the
        // native side.
        engineCall("stopService");
        assertEquals(List.of("open", "released"), heard);
        assertNotNull(peer.last("stopCamera"));
    }

    @Test
    public void startWithoutACameraAborts() {
        // No camera was added, so start returns false and only the abort callback fires.
        assertFalse(start());
        assertEquals(List.of("abort"), heard);
    }

    @Test
    public void zoomCropsTheCentreUpToTheMaxZoom() {
        addBackCamera(10f);
        start();
        Object fullView = NativePeer.forPointer(nativePtr).last("updateCameraFieldOfView")[0];
        camera.setZoom(2);
        // Zoom 2 halves both sides of the 4000x3000 array to 2000x1500, centred: left 1000, top
        // 750, right 3000, bottom 2250.
        assertEquals(new Rect(1000, 750, 3000, 2250), request(CaptureRequest.SCALER_CROP_REGION));
        // 9 exceeds the maximum zoom of 4, so it is held at 4: a 1000x750 crop around the centre
        // 2000,1500 gives 1500,1125,2500,1875.
        camera.setZoom(9);
        assertEquals(4f, camera.getZoom(), 0);
        assertEquals(new Rect(1500, 1125, 2500, 1875), request(CaptureRequest.SCALER_CROP_REGION));
        // The field of view sent after zooming differs from the one recorded at start.
        assertNotEquals(fullView, NativePeer.forPointer(nativePtr).last("updateCameraFieldOfView")[0]);

        // No front camera: the switch reopens the back camera, which shows its full view.
        camera.setCameraPosition(CameraSettings.CameraPosition.FRONT);
        assertEquals(1f, camera.getZoom(), 0);
        assertEquals(fullView, NativePeer.forPointer(nativePtr).last("updateCameraFieldOfView")[0]);
    }

    @Test
    public void focusDistanceScalesByTheMinimumFocusDistance() {
        addBackCamera(10f);
        start();
        assertTrue(camera.supportsManualFocus());
        // 0.5 of the range is scaled by the minimum focus distance of 10 to a lens focus distance
        // of 5 in the request, while getFocusDistance still reports the normalised 0.5.
        camera.setFocusDistance(0.5f);
        assertEquals(5f, request(CaptureRequest.LENS_FOCUS_DISTANCE), 0);
        assertEquals(0.5f, camera.getFocusDistance(), 0);
    }

    @Test
    public void fixedFocusTakesNoFocusDistance() {
        // A minimum focus distance of 0 marks the camera as having no manual focus, so
        // setFocusDistance leaves the reported distance at 0.
        addBackCamera(0f);
        start();
        assertFalse(camera.supportsManualFocus());
        camera.setFocusDistance(0.5f);
        assertEquals(0f, camera.getFocusDistance(), 0);
    }

    @Test
    public void focusModesFollowTheCamerasAutofocusModes() {
        addBackCamera(10f);
        start();
        // Focus modes are offered as ONCE, CONTINUOUS, OFF. afModes is indexed by enum ordinal, so
        // ONCE maps to AUTO, CONTINUOUS to CONTINUOUS_VIDEO and OFF to OFF; this holds only while
        // the enum keeps that order.
        assertArrayEquals(new String[]{"ONCE", "CONTINUOUS", "OFF"}, camera.getAvailableFocusModes());
        int[] afModes = {CONTROL_AF_MODE_AUTO, CONTROL_AF_MODE_CONTINUOUS_VIDEO, CONTROL_AF_MODE_OFF};
        for (CameraFocusMode mode : CameraFocusMode.values()) {
            camera.setFocusMode(mode);
            assertEquals(afModes[mode.ordinal()], (int) request(CaptureRequest.CONTROL_AF_MODE));
            assertEquals(mode, camera.getFocusMode());
        }
    }
}
