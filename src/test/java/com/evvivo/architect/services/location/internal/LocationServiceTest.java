/*
 * Checks that the location service forwards GPS fixes to its native peer only while it is started.
 * The service is created and driven through ServiceManagerInternal's initService, startService and
 * stopService, called by reflection with the service name, and fixes are injected through the
 * shadow LocationManager. NativePeer records each native call, so the test counts and inspects the
 * setLocation arguments.
 */
package com.evvivo.architect.services.location.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.common.services.internal.ServiceManagerInternal;

import nativeengine.NativePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LocationManager locationManager = activity.getSystemService(LocationManager.class);

    /**
     * Delivers one GPS fix through the shadow LocationManager, then idles the main looper for a
     * second so listener callbacks queued on it run before the caller asserts.
     */
    private void simulateFix(double latitude, double longitude, double altitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(accuracy);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fixesReachTheNativeSideWhileRunning() {
        // Only the location provider slot of the factory is filled; the other collaborators are
        // null.
        ServiceManagerInternal manager = new ServiceManagerInternal(new PlatformServiceFactory(
                activity, null, null, new LocationProvider(activity), new ArchitectStartupConfiguration()));
        // The second argument is 0; a non-zero return is the native pointer of the created
        // service, which NativePeer.forPointer uses to find its recorded calls.
        long nativePtr = ReflectionHelpers.callInstanceMethod(manager, "initService",
                ClassParameter.from(String.class, "location"), ClassParameter.from(long.class, 0L));
        assertNotEquals(0, nativePtr);
        NativePeer peer = NativePeer.forPointer(nativePtr);

        ReflectionHelpers.callInstanceMethod(manager, "startService", ClassParameter.from(String.class, "location"));
        simulateFix(47.07, 15.44, 353, 5);
        simulateFix(48.21, 16.37, 190, 12);
        assertEquals(2, peer.received("setLocation").size());
        // Arguments arrive as latitude, longitude, altitude and accuracy, each narrowed to float,
        // so 47.07 becomes 47.07f.
        assertArrayEquals(new Object[]{47.07f, 15.44f, 353f, 5f}, peer.received("setLocation").get(0));
        assertArrayEquals(new Object[]{48.21f, 16.37f, 190f, 12f}, peer.received("setLocation").get(1));

        ReflectionHelpers.callInstanceMethod(manager, "stopService", ClassParameter.from(String.class, "location"));
        // A fix after stopService must not reach the native side, so the count stays at 2.
        simulateFix(40.0, 10.0, 0, 1);
        assertEquals(2, peer.received("setLocation").size());
    }
}
