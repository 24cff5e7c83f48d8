/*
 * Checks the ArCore tracking service, wired through ServiceManagerInternal under the name
 * ar_kit_core. Setup initialises it by reflection, recovers the Java tracker bound to the native
 * pointer from NativePeer, starts it, sets a 1000x1000 surface and runs one update, so each test
 * begins after one frame. Tests then compare the native calls recorded by NativePeer and the
 * tracker's screen hit results.
 */
package com.evvivo.common.services.arcore.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.common.services.internal.ServiceManagerInternal;

import java.util.List;

import nativeengine.NativePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ArCoreTrackerTest {
    private static final String NAME = "ar_kit_core";
    /**
     * 4x4 identity matrix; element 14 is the z translation, the slot the anchor test changes.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private ServiceManagerInternal manager;
    private long pointer;
    private NativePeer peer;
    private ArCoreInterface tracker;

    @Before
    public void startTracking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ServiceManagerInternal(
                new PlatformServiceFactory(activity, null, null, null, new ArchitectStartupConfiguration()));
        pointer = ReflectionHelpers.callInstanceMethod(manager, "initService",
                ClassParameter.from(String.class, NAME), ClassParameter.from(long.class, 0L));
        peer = NativePeer.forPointer(pointer);
        // The tracker is the Java object NativePeer holds for this pointer.
        tracker = (ArCoreInterface) peer.javaObject();
        assertTrue(call("startService"));
        // A 1000x1000 surface puts the screen centre at 500,500.
        tracker.surfaceChanged(1000, 1000);
        tracker.update();
    }

    private <T> T call(String method) {
        return ReflectionHelpers.callInstanceMethod(manager, method, ClassParameter.from(String.class, NAME));
    }

    @Test
    public void updateHandsTheFrameToTheEngine() {
        assertNotEquals(0, pointer);
        assertTrue(peer.methods().containsAll(List.of("trackingStarted", "setProjection")));
        Object[] tracked = peer.last("tracked");
        // Both matrices passed to tracked are identity after the first update.
        assertArrayEquals(IDENTITY, (float[]) tracked[0], 0f);
        assertArrayEquals(IDENTITY, (float[]) tracked[1], 0f);
        Object[] cloud = peer.last("updatePointCloud");
        // Nine points at four floats each make the 36-float buffer.
        assertEquals(9, cloud[1]);
        assertEquals(36, ((float[]) cloud[0]).length);
    }

    @Test
    public void screenCentreHitsTheWallAndCornerHitsNothing() {
        // A ray through the centre hits one metre ahead along negative z; the corner ray hits
        // nothing and returns null.
        assertArrayEquals(new float[]{0, 0, -1},
                tracker.convertScreenCoordinateToPointCloudCoordinate(500, 500), 1e-6f);
        assertNull(tracker.convertScreenCoordinateToPointCloudCoordinate(0, 0));
    }

    @Test
    public void anchorOnTheWallAheadGoesIntoTracked() {
        assertTrue(tracker.addTrackingAnchor());
        tracker.update();
        // The anchor added on the wall ahead shows up in the next update's second tracked matrix
        // as identity moved to z = -1, the same point the centre hit returned.
        float[] oneMetreAhead = IDENTITY.clone();
        oneMetreAhead[14] = -1;
        assertArrayEquals(oneMetreAhead, (float[]) peer.last("tracked")[1], 0f);
    }

    @Test
    public void stopTellsTheEngineTrackingStopped() {
        call("stopService");
        // After stopService, trackingStopped is the last call the native side received.
        assertEquals("trackingStopped", peer.methods().get(peer.methods().size() - 1));
    }
}
