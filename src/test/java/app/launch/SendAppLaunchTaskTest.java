/*
 * A Robolectric test of SendAppLaunchTask run against a recording service. It checks that a
 * connected service receives the launch and the waiting data, and that both queues are then
 * emptied. It also checks that a missing or failing service leaves both queues unchanged and logs
 * an error under the tag AppEvents.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendAppLaunchTaskTest {
    /**
     * The fields are created fresh for each test, so the queued bundles and recorded calls never
     * carry over from one test to another.
     */
    private final AppEventHelper helper = new AppEventHelper(new AppEventHost());
    private final RecordingMeasurementService service = new RecordingMeasurementService();
    private final AppLaunchEvent event = new AppLaunchEvent("com.example.app", 1_000L);
    private final Bundle stored = new Bundle();
    private final Bundle waiting = new Bundle();

    @Before
    public void queueData() {
        helper.host.getLocalStore().pending.add(stored);
        helper.waitingData.add(waiting);
    }

    private List<ShadowLog.LogItem> errors() {
        // Keeps only the ERROR-level entries that Robolectric captured for the tag AppEvents.
        return ShadowLog.getLogsForTag("AppEvents").stream().filter(item -> item.type == Log.ERROR).toList();
    }

    @Test
    public void connectedServiceGetsTheLaunchAndTheWaitingData() {
        helper.service = service;
        new SendAppLaunchTask(helper, event).run();
        assertEquals(List.of(event), service.launches);
        assertEquals(List.of(waiting), service.data);
        assertTrue(helper.host.getLocalStore().pending.isEmpty());
        assertTrue(helper.waitingData.isEmpty());
        assertEquals(1, helper.completedServiceCalls);
        assertTrue(errors().isEmpty());
    }

    @Test
    public void withoutServiceTheLaunchIsDroppedWithAnError() {
        new SendAppLaunchTask(helper, event).run();
        assertEquals(1, errors().size());
        assertTrue(errors().get(0).msg.contains("Failed to send app launch"));
        assertEquals(List.of(stored), helper.host.getLocalStore().pending);
        assertEquals(List.of(waiting), helper.waitingData);
    }

    @Test
    public void remoteExceptionIsLoggedAndPendingDataStays() {
        service.failing = true;
        helper.service = service;
        new SendAppLaunchTask(helper, event).run();
        assertTrue(service.launches.isEmpty() && service.data.isEmpty());
        assertEquals(List.of(stored), helper.host.getLocalStore().pending);
        assertEquals(List.of(waiting), helper.waitingData);
        assertEquals(0, helper.completedServiceCalls);
        String logged = errors().get(0).msg;
        assertTrue(logged.startsWith("Failed to send app launch to the service"));
        assertTrue(logged.contains("android.os.RemoteException: The measurement service is not reachable"));
    }
}
