/*
 * Checks that the device-motion service turns readings of a flat, north-facing device into the
 * expected orientation and rotation matrices, once from a rotation vector with a gyroscope
 * declared and once from accelerometer and compass. Each test adds its shadow sensors first.
 * startDeviceMotion then starts the service by reflection, adds the listener and starts the render
 * loop, and send feeds events to the sensor listeners the service registered. The waits poll the
 * recording NativePeer and the listener field, because results need not be there when send
 * returns. stopDeviceMotion requires every sensor listener to be gone.
 */
package com.evvivo.common.services.sensors.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.rendering.internal.ExtensibleRenderer;
import com.evvivo.common.rendering.internal.NativeRenderer;
import com.evvivo.common.rendering.internal.RenderLoopTimer;
import com.evvivo.common.services.internal.ServiceManagerInternal;

import nativeengine.NativePeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    /** A device lying flat, facing north: the identity rotation turned into the engine's frames. */
    private static final float[] FLAT_ORIENTATION = {1, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1};
    private static final float[] FLAT_ROTATION = {0, -1, 0, 0, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1};

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity,
     * service manager and render loop.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SensorManager sensorManager = activity.getSystemService(SensorManager.class);
    private final ServiceManagerInternal manager = new ServiceManagerInternal(
            new PlatformServiceFactory(activity, null, null, null, new ArchitectStartupConfiguration()));
    private final RenderLoopTimer renderLoop = new RenderLoopTimer(
            new RenderSurfaceView(activity, new ExtensibleRenderer(new NativeRenderer(), null, activity, false)), 30);
    private final List<Integer> accuracies = new ArrayList<>();
    /**
     * Volatile because the polling loops read it on the test thread while a listener callback
     * writes it; null means no rotation has been heard since the last reset.
     */
    private volatile float[] listenerRotation;
    private final OrientationListener listener = new OrientationListener() {
        @Override
        public void onAccuracyChanged(int accuracy) {
            accuracies.add(accuracy);
        }

        @Override
        public void onDeviceOrientationChanged(float[] matrix4x4) {
        }

        @Override
        public void onDeviceRotationChanged(float[] matrix4x4) {
            // Cloned so the stored matrix keeps this call's values even if the caller writes into
            // the same array later.
            listenerRotation = matrix4x4.clone();
        }
    };

    @After
    public void stopRenderLoop() {
        renderLoop.stop();
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private NativePeer startDeviceMotion() {
        // initService and startService are reached by reflection; forPointer below maps the
        // returned pointer back to the recording peer that bind registered, and gives null if no
        // peer holds it.
        long nativePtr = ReflectionHelpers.callInstanceMethod(manager, "initService",
                ClassParameter.from(String.class, "device_motion"), ClassParameter.from(long.class, 0L));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(manager, "startService", ClassParameter.from(String.class, "device_motion")));
        ((SensorService) manager.getService("device_motion")).addListener(listener);
        renderLoop.start();
        return NativePeer.forPointer(nativePtr);
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private void assertFlatDeviceReached(NativePeer peer) throws InterruptedException {
        // Waits in 10 ms steps, at most 500 of them (about 5 s), until both the native side and
        // the listener have a rotation; on timeout it carries on and the checks below fail.
        for (int wait = 0; wait < 500 && (peer.last("onDeviceRotationChanged") == null || listenerRotation == null); wait++) {
            Thread.sleep(10);
        }
        assertArrayEquals(FLAT_ORIENTATION, (float[]) peer.last("onDeviceOrientationChanged")[0], 1e-5f);
        assertArrayEquals(FLAT_ROTATION, (float[]) peer.last("onDeviceRotationChanged")[0], 1e-5f);
        assertArrayEquals(FLAT_ROTATION, listenerRotation, 1e-5f);
    }

    /** The native side hears each pass first, so when it hears the second, the first is over. */
    private static void awaitTwoPasses(NativePeer peer) throws InterruptedException {
        // Counts from the calls already recorded: with 7 rotations seen, it waits for the 9th, or
        // gives up after about 5 s without failing.
        int passes = peer.received("onDeviceRotationChanged").size() + 2;
        for (int wait = 0; wait < 500 && peer.received("onDeviceRotationChanged").size() < passes; wait++) {
            Thread.sleep(10);
        }
    }

    private void stopDeviceMotion() {
        ReflectionHelpers.callInstanceMethod(manager, "stopService", ClassParameter.from(String.class, "device_motion"));
        // Stopping must unregister every sensor listener the service added.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void rotationVectorDrivesTheMatricesWithAGyroscope() throws InterruptedException {
        // With the gyroscope feature declared and only a rotation-vector sensor present, the flat
        // matrices can only come from that sensor.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        Sensor rotationVector = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        NativePeer peer = startDeviceMotion();

        // Vector part 0, 0, 0 and scalar 1 is the identity quaternion, meaning no rotation from
        // the reference frame.
        send(rotationVector, 0, 0, 0, 1);
        assertFlatDeviceReached(peer);

        // The first listener on the shadow manager is the one the service registered; calling it
        // directly plays the platform's accuracy reports.
        SensorEventListener sensorListener = shadowOf(sensorManager).getListeners().get(0);
        for (int accuracy : new int[]{SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SensorManager.SENSOR_STATUS_ACCURACY_LOW}) {
            sensorListener.onAccuracyChanged(rotationVector, accuracy);
        }
        // HIGH, HIGH, LOW arrives as HIGH, LOW: a repeated accuracy is not passed on.
        assertEquals(List.of(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SensorManager.SENSOR_STATUS_ACCURACY_LOW), accuracies);

        // Once the pass under way at the removal is over, the removed listener hears nothing.
        ((SensorService) manager.getService("device_motion")).removeListener(listener);
        awaitTwoPasses(peer);
        // Cleared only after the first wait, so a rotation from the pass under way at removal
        // cannot make the final check fail.
        listenerRotation = null;
        awaitTwoPasses(peer);
        assertNull(listenerRotation);
        stopDeviceMotion();
    }

    @Test
    public void accelerometerAndCompassDriveTheMatricesThroughTheLowPassFilterWithoutAGyroscope() throws InterruptedException {
        // Without the gyroscope feature, these two sensors are the only source for the matrices.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticField = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        NativePeer peer = startDeviceMotion();

        // Gravity straight along +z and a field pointing north (+y) and down (-z) describe a
        // device lying flat and facing north in Android's sensor axes.
        send(accelerometer, 0, 0, 9.81f);
        send(magneticField, 0, 20, -40);
        assertFlatDeviceReached(peer);
        stopDeviceMotion();

        LowPassFilter filter = new LowPassFilter(25);
        float[] output = {0, 0};
        // Both outputs start at 0: the gap of 5 closes by a fifth, to 1, while the gap of 30 is
        // crossed at once.
        filter.filter(new float[]{5, 30}, output);
        assertArrayEquals("a gap of 5 moves 20%, a gap of 30 jumps", new float[]{1, 30}, output, 1e-6f);
        assertThrows(IllegalArgumentException.class, () -> new LowPassFilter(0));
        assertThrows(IllegalArgumentException.class, () -> new LowPassFilter(361));
    }
}
