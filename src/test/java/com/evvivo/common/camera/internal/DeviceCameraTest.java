/*
 * Covers DeviceCamera, built on the older android.hardware.Camera API, on Robolectric's
 * ShadowCamera with a back camera registered before each test. Service tests go through
 * ServiceManagerInternal by reflection in the order initService, startService, stopService. They
 * read native calls from NativePeer and camera callbacks from the shared listener's heard list.
 * Other tests drive DeviceCameraControl on a bare Camera whose parameters are set as strings, and
 * call CameraUtils.computeFieldOfView directly.
 */
package com.evvivo.common.camera.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.services.internal.ServiceManagerInternal;

import nativeengine.NativePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCameraTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    /**
     * When true, the listener throws from onCameraOpen after recording open, which makes start
     * fail once the camera is already open.
     */
    private boolean failOpen;
    private final CameraStateListener listener = new CameraStateListener() {
        @Override
        public void onCameraOpen() {
            heard.add("open");
            if (failOpen) {
                throw new IllegalStateException("the app failed to set up its view");
            }
        }

        @Override
        public void onCameraOpenAbort() {
            heard.add("abort");
        }

        @Override
        public void onCameraReleased() {
            heard.add("released");
        }
    };

    @Before
    public void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Requests a 1280x720 resolution. The context is a parameter so a test can pass the
     * application context instead of an activity, which start rejects.
     */
    private ServiceManagerInternal managerFor(Context context) {
        ArchitectStartupConfiguration configuration = new ArchitectStartupConfiguration();
        configuration.setCameraResolution(CameraSettings.CameraResolution.HD_1280x720);
        return new ServiceManagerInternal(new PlatformServiceFactory(context, listener, null, null, configuration));
    }

    /**
     * Reflective call into the manager's engine-facing methods, which these tests do not call
     * directly; the result type comes from the call site.
     */
    private static <T> T engineCall(ServiceManagerInternal manager, String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callInstanceMethod(manager, method, parameters);
    }

    private static long init(ServiceManagerInternal manager) {
        // Passes 7 as the engine's pointer; the first test expects it back in
        // setCameraServicePointer.
        return engineCall(manager, "initService", ClassParameter.from(String.class, "camera"), ClassParameter.from(long.class, 7L));
    }

    private static boolean start(ServiceManagerInternal manager) {
        return engineCall(manager, "startService", ClassParameter.from(String.class, "camera"));
    }

    @Test
    public void cameraStreamsFramesToTheNativeSide() {
        ServiceManagerInternal manager = managerFor(activity);
        long nativePtr = init(manager);
        assertNotEquals(0, nativePtr);
        NativePeer peer = NativePeer.forPointer(nativePtr);
        assertEquals(7L, peer.last("setCameraServicePointer")[0]);

        assertTrue(start(manager));
        assertEquals(Arrays.asList("open"), heard);
        assertArrayEquals("the supported size nearest to 1280x720", new Object[]{640, 480}, peer.last("updatePreviewSize"));
        assertEquals(true, peer.last("setCameraPosition")[0]);

        CameraService service = manager.getService("camera");
        // The private camera field holds the Camera the service opened, which the test needs to
        // drive its shadow.
        Camera camera = ReflectionHelpers.getField(service.getCamera(), "camera");
        assertEquals("no zoom ratios, no zoom", 1f, service.getCamera().getMaxZoom(), 0);
        // One 640x480 YUV 4:2:0 frame: 307200 luma bytes plus half as many chroma bytes, 460800 in
        // all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[0] = 42;
        // The shadow hands the frame to the preview callback. update must receive the same bytes,
        // checked through the marker 42 in byte 0, together with the frame length.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(42, ((byte[]) peer.last("update")[0])[0]);
        assertEquals(frame.length, peer.last("update")[1]);

        engineCall(manager, "stopService", ClassParameter.from(String.class, "camera"));
        assertEquals(Arrays.asList("open", "released"), heard);
        // Stopping releases the Camera and sends exactly one stopCamera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, peer.received("stopCamera").size());

        // A driver error, then a restart by the engine, opens a fresh camera.
        assertTrue(start(manager));
        ((Camera.ErrorCallback) service.getCamera()).onError(Camera.CAMERA_ERROR_SERVER_DIED, null);
        engineCall(manager, "stopService", ClassParameter.from(String.class, "camera"));
        assertTrue(start(manager));
        // The Camera read after the second start must not be released, so the service opened a new
        // one rather than reusing the one it released.
        assertFalse(shadowOf((Camera) ReflectionHelpers.getField(service.getCamera(), "camera")).isReleased());
    }

    @Test
    public void startFailsWithoutACameraOrAnActivity() {
        // With no camera info, start returns false and only the abort callback fires.
        ShadowCamera.clearCameraInfo();
        ServiceManagerInternal manager = managerFor(activity);
        init(manager);
        assertFalse(start(manager));
        assertEquals(Arrays.asList("abort"), heard);

        addBackCamera();
        ServiceManagerInternal withoutActivity = managerFor(activity.getApplicationContext());
        init(withoutActivity);
        // The same setup also fails when the context is not an activity.
        assertFalse(start(withoutActivity));

        // A failure while configuring the opened camera leaves no released camera to reuse.
        manager = managerFor(activity);
        init(manager);
        failOpen = true;
        assertFalse(start(manager));
        failOpen = false;
        // stopService follows the failed start; a start with failOpen cleared must then succeed
        // with a live Camera.
        engineCall(manager, "stopService", ClassParameter.from(String.class, "camera"));
        assertTrue(start(manager));
        CameraService service = manager.getService("camera");
        assertFalse(shadowOf((Camera) ReflectionHelpers.getField(service.getCamera(), "camera")).isReleased());
    }

    @Test
    public void controlsMapOntoTheCameraParameters() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        // Zoom ratios are percentages indexed 0 to max-zoom: 100, 150, 200.
        parameters.set("zoom-ratios", "100,150,200");
        parameters.set("max-zoom", "2");
        parameters.set("focus-mode-values", "auto,continuous-video,fixed");
        parameters.set("flash-mode-values", "off,torch");
        camera.setParameters(parameters);
        DeviceCameraControl control = new DeviceCameraControl(CameraSettings.CameraPosition.DEFAULT);

        // 1.6 lands on index 1, ratio 150, so the factor reads back as 1.5, and the maximum is the
        // last ratio, 2.
        control.setZoom(camera, 1.6f);
        assertEquals(1, camera.getParameters().getZoom());
        assertEquals(1.5f, control.getZoomFactor(camera), 0);
        assertEquals(2f, control.getMaxZoom(camera), 0);

        for (CameraSettings.CameraFocusMode mode : CameraSettings.CameraFocusMode.values()) {
            control.setFocusMode(camera, mode);
            assertEquals(mode, control.getFocusMode(camera));
            assertEquals("ONCE starts one autofocus", mode == CameraSettings.CameraFocusMode.ONCE, shadowOf(camera).hasRequestedAutoFocus());
        }
        // The loop leaves the last mode it set on the camera, and that mode's parameter value is
        // fixed.
        assertEquals("fixed", camera.getParameters().getFocusMode());
        // The camera's auto, continuous-video and fixed values are offered as ONCE, CONTINUOUS and
        // OFF.
        assertArrayEquals(new String[]{"ONCE", "CONTINUOUS", "OFF"}, control.getAvailableFocusModes(camera));

        // Flash on is read back as on; flash off writes the off mode.
        control.setFlash(camera, true);
        assertTrue(control.isFlashOn(camera));
        control.setFlash(camera, false);
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void fieldOfViewFollowsZoomAspectAndOddOrientationSteps() {
        CameraSize fourThirds = new CameraSize(640, 480);
        // At zoom 100 with equal aspect ratios, the 60 by 45 degree view is unchanged.
        assertArrayEquals(new float[]{60, 45}, CameraUtils.computeFieldOfView(60, 45, 100, fourThirds, fourThirds), 1e-3f);
        float zoomed = (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(30)) / 2));
        // Zoom 200 halves the tangent of the half angle: 2·atan(tan 30° / 2), about 32.2 degrees.
        assertEquals(zoomed, CameraUtils.computeFieldOfView(60, 45, 200, fourThirds, fourThirds)[0], 1e-3f);
        float cropped = (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(22.5)) * 0.75));
        // A 16:9 size against a 4:3 size keeps the horizontal 60 degrees and scales the vertical
        // half-angle tangent by 0.75, the ratio of 9/16 to 3/4, giving about 34.5 degrees.
        assertArrayEquals(new float[]{60, cropped}, CameraUtils.computeFieldOfView(60, 45, 100, new CameraSize(1280, 720), fourThirds), 1e-3f);

        ServiceManagerInternal manager = managerFor(activity);
        NativePeer peer = NativePeer.forPointer(init(manager));
        start(manager);
        CameraService service = manager.getService("camera");
        // Counted after start, since start already reported a field of view.
        int updates = peer.received("updateCameraFieldOfView").size();
        // Starting from rotation 0, 2 has the same parity, 1 changes it and 3 matches 1, so only
        // the first call and the change to 1 add updates, two in all.
        for (int rotation : new int[]{0, 2, 1, 3}) {
            service.onOrientationChanged(rotation);
        }
        assertEquals("only the first call and the odd step from 0 to 1", updates + 2, peer.received("updateCameraFieldOfView").size());
    }
}
