/*
 * Collects the app's launch data and delivers it to the measurement service. sendPendingData takes
 * the service as a parameter and merges the waiting bundles with a new item into one sendData call
 * for a launch; onServiceCallComplete only counts finished calls.
 */
package app.launch;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the app's events to the measurement service while one is connected.
 */
public final class AppEventHelper {
    /**
     * The connected service, null while none is connected.
     */
    public volatile MeasurementService service;
    public final AppEventHost host;
    /**
     * Data that waits for the next launch and is forwarded after it.
     */
    public final List<Bundle> waitingData = new ArrayList<>();
    public int completedServiceCalls = 0;

    public AppEventHelper(AppEventHost host) {
        this.host = host;
    }

    /**
     * Forwards the waiting data, and the given item unless it is null, as data of the launch. The
     * waiting data is dropped only once the service took it.
     */
    public void sendPendingData(MeasurementService service, Bundle item, AppLaunchEvent launchEvent) throws RemoteException {
        // A copy is sent, so waitingData is left untouched while the remote call runs.
        List<Bundle> data = new ArrayList<>(waitingData);
        if (item != null) {
            data.add(item);
        }
        // With nothing waiting and a null item, the service is not called at all.
        if (!data.isEmpty()) {
            service.sendData(launchEvent, data);
        }
        // If sendData throws RemoteException this line is never reached, so the waiting data stays
        // for the next attempt.
        waitingData.clear();
    }

    public void onServiceCallComplete() {
        completedServiceCalls++;
    }
}
