/*
 * Sends one app launch event through the helper's measurement service, then clears the local
 * pending store, forwards pending data and signals completion; with no service it logs and drops
 * the event.
 */
package app.launch;

import android.os.RemoteException;

import java.util.Objects;

public final class SendAppLaunchTask implements Runnable {
    public final AppEventHelper eventHelper;
    public final AppLaunchEvent launchEvent;

    public SendAppLaunchTask(AppEventHelper eventHelper, AppLaunchEvent launchEvent) {
        this.eventHelper = eventHelper;
        this.launchEvent = launchEvent;
    }

    @Override
    public final void run() {
        AppEventHelper helper = this.eventHelper;
        MeasurementService service = helper.service;
        // Without a bound service this task neither queues nor retries the event; it only logs it
        // as discarded.
        if (service == null) {
            helper.host.getLog().error.log("Discarding data. Failed to send app launch");
            return;
        }

        try {
            Objects.requireNonNull(launchEvent, "null reference");
            service.sendAppLaunch(launchEvent);
            // Runs only after sendAppLaunch returns without throwing, so a RemoteException leaves
            // the pending store untouched.
            this.eventHelper.host.getLocalStore().clearPending();
            // Forward any pending data for this launch through the same service
            this.eventHelper.sendPendingData(service, null, launchEvent);
            this.eventHelper.onServiceCallComplete();
        } catch (RemoteException e) {
            this.eventHelper.host.getLog().error.log("Failed to send app launch to the service", e);
        }
    }
}
