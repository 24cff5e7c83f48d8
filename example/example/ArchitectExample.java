/*
 * Runs four platform services through the path the native engine takes, on a device that
 * Robolectric simulates: a back camera mounted at 90 degrees, a rotation-vector sensor with the
 * gyroscope feature, and an enabled GPS provider. The app side builds a PlatformServiceFactory
 * from the activity, two printing listeners, a LocationProvider and a startup configuration, then
 * wraps it in a ServiceManagerInternal. For each service name, the private lifecycle methods are
 * called by reflection in the order init, start, feed input, stop, teardown. Afterwards everything
 * the NativePeer recorded for that pointer is printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.architect.services.location.internal.LocationProvider;
import com.evvivo.common.camera.internal.CameraStateListener;
import com.evvivo.common.services.arcore.internal.ArCoreInterface;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.services.sensors.internal.SensorServiceListener;

import nativeengine.NativePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Runs the library's platform services the way an app and the native engine do: the app builds the
 * factory and the service manager; the engine, through JNI, inits, starts, stops and tears down
 * each service by name. Under Robolectric the device is simulated and the engine is the stand-in
 * in stubs/engine, whose record of each peer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchitectExample {

    @Test
    public void run() throws Exception {
        // setup() drives the activity through its lifecycle, so its package, sensor and location
        // managers are ready before the shadows below are configured.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The device: a back camera, a gyroscope with its rotation-vector sensor, and a GPS fix.
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        // Registers the camera as id 0, so camera code that asks for a back-facing lens finds this
        // one.
        ShadowCamera.addCameraInfo(0, backCamera);
        // The gyroscope feature and the rotation-vector sensor are both declared, so that code
        // checking either the feature or the sensor list finds them.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        SensorManager sensorManager = activity.getSystemService(SensorManager.class);
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotationVector);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // Only GPS is enabled; a network provider is never set up by this example.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The app's part.
        PlatformServiceFactory factory = new PlatformServiceFactory(activity, new CameraStateListener() {
            @Override
            public void onCameraOpen() {
                System.out.println("  app: camera open");
            }

            @Override
            public void onCameraOpenAbort() {
                System.out.println("  app: camera open aborted");
            }

            @Override
            public void onCameraReleased() {
                System.out.println("  app: camera released");
            }
        }, new SensorServiceListener() {
            @Override
            public void onSensorServiceStarted() {
                System.out.println("  app: device motion started");
            }

            @Override
            public void onSensorServiceStopped() {
                System.out.println("  app: device motion stopped");
            }
        }, new LocationProvider(activity), new ArchitectStartupConfiguration());
        // The service manager keeps the factory and creates each service by name when initService
        // is called below.
        ServiceManagerInternal serviceManager = new ServiceManagerInternal(factory);

        // The engine's part, through the private methods that JNI calls.
        for (String name : new String[]{"camera", "device_motion", "location", "ar_kit_core"}) {
            System.out.println(name + ":");
            // The second argument is the long parameter that PlatformService.init receives; 0 is
            // passed for every service, and the returned pointer identifies the native peer below.
            long nativePtr = ReflectionHelpers.callInstanceMethod(serviceManager, "initService",
                    ClassParameter.from(String.class, name), ClassParameter.from(long.class, 0L));
            System.out.println("  init returned native pointer " + nativePtr);
            boolean started = ReflectionHelpers.callInstanceMethod(serviceManager, "startService", ClassParameter.from(String.class, name));
            System.out.println("  start returned " + started);

            // The peer is looked up by the pointer that init returned, so each service's records
            // stay separate.
            NativePeer peer = NativePeer.forPointer(nativePtr);
            if (name.equals("device_motion")) {
                // Delivers one rotation-vector reading to every listener that start registered on
                // the sensor manager.
                shadowOf(sensorManager).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder(rotationVector, new float[]{0.1f, 0.2f, 0.3f, 0.927f}).build());
                // Polls at most 100 times, 10 ms apart (about one second), until the peer has a
                // record of onDeviceRotationChanged.
                for (int wait = 0; wait < 100 && peer.last("onDeviceRotationChanged") == null; wait++) {
                    Thread.sleep(10);
                }
            } else if (name.equals("location")) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(47.07);
                fix.setLongitude(15.44);
                fix.setAltitude(353);
                fix.setAccuracy(5);
                // LocationProvider registered on the main looper, so the fix only reaches
                // LocationService once the main looper is idled on the next line.
                shadowOf(locationManager).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (name.equals("ar_kit_core")) {
                // For this service the peer exposes the Java object behind the pointer, which is
                // driven directly as the tracker.
                ArCoreInterface tracker = (ArCoreInterface) peer.javaObject();
                tracker.surfaceChanged(1080, 1920);
                tracker.update();
                // 540 and 960 are half of the 1080 by 1920 surface set above, so this queries the
                // screen's center.
                float[] hit = tracker.convertScreenCoordinateToPointCloudCoordinate(540, 960);
                System.out.println("  hit at the screen's center: " + Arrays.toString(hit));
            }

            // Stop precedes teardown, matching the lifecycle that the services expect; the peer's
            // records are read only after both.
            ReflectionHelpers.callInstanceMethod(serviceManager, "stopService", ClassParameter.from(String.class, name));
            ReflectionHelpers.callInstanceMethod(serviceManager, "teardownService", ClassParameter.from(String.class, name));
            System.out.println("  the native side received:");
            // The LinkedHashSet keeps each method name once, in first-seen order, so all calls of
            // one method print together.
            for (String method : new LinkedHashSet<>(peer.methods())) {
                for (Object[] args : peer.received(method)) {
                    System.out.println("    " + method + describe(args));
                }
            }
        }
    }

    private static String describe(Object[] args) {
        StringBuilder text = new StringBuilder("(");
        for (Object arg : args) {
            // The separator is added once something follows the opening parenthesis; float arrays
            // are expanded by element, so an empty argument list prints as "()".
            text.append(text.length() > 1 ? ", " : "").append(arg instanceof float[] ? Arrays.toString((float[]) arg) : String.valueOf(arg));
        }
        return text.append(")").toString();
    }
}
