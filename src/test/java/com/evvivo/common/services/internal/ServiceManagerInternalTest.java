/*
 * Checks how ServiceManagerInternal tracks platform services by name through the engine-facing
 * initService, startService, stopService and teardownService, called by reflection. An unknown
 * name gets no service. A known one moves through init, start, stop and teardown, and a repeated
 * call at each step is checked to be harmless.
 */
package com.evvivo.common.services.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.internal.PlatformServiceFactory;
import com.evvivo.architect.services.location.internal.LocationProvider;
import com.evvivo.common.PlatformService;

import nativeengine.NativePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerInternalTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ServiceManagerInternal manager = new ServiceManagerInternal(
            new PlatformServiceFactory(activity, null, null, new LocationProvider(activity), new ArchitectStartupConfiguration()));

    /**
     * Builds the parameter list with the service name first and any extra parameters after it,
     * matching the manager's engine-facing signatures.
     */
    private <T> T engineCall(String method, String name, ClassParameter<?>... more) {
        ClassParameter<?>[] parameters = new ClassParameter<?>[more.length + 1];
        parameters[0] = ClassParameter.from(String.class, name);
        System.arraycopy(more, 0, parameters, 1, more.length);
        return ReflectionHelpers.callInstanceMethod(manager, method, parameters);
    }

    @Test
    public void servicesAreManagedByName() {
        // An unknown name returns 0, registers nothing and cannot be started.
        long unknown = engineCall("initService", "compass", ClassParameter.from(long.class, 0L));
        assertEquals(0, unknown);
        assertNull(manager.getService("compass"));
        assertFalse(engineCall("startService", "compass"));

        long nativePtr = engineCall("initService", "location", ClassParameter.from(long.class, 0L));
        assertNotEquals(0, nativePtr);
        PlatformService location = manager.getService("location");
        assertTrue(engineCall("startService", "location"));
        assertFalse("a running service is not started again", engineCall("startService", "location"));

        // Stopping twice leaves the service stopped, and stop keeps it registered under its name.
        engineCall("stopService", "location");
        assertFalse(location.isRunning());
        engineCall("stopService", "location");
        assertFalse(location.isRunning());
        assertEquals(location, manager.getService("location"));

        assertTrue(engineCall("startService", "location"));
        // Teardown of a running service stops it, unregisters it and calls destroyNative once on
        // its peer.
        engineCall("teardownService", "location");
        assertFalse("teardown stops a running service first", location.isRunning());
        assertNull(manager.getService("location"));
        NativePeer peer = NativePeer.forPointer(nativePtr);
        assertEquals(1, peer.received("destroyNative").size());

        engineCall("teardownService", "location");
        assertEquals("a second teardown finds nothing", 1, peer.received("destroyNative").size());
    }
}
