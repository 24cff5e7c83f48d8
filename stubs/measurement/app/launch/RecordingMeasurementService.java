/*
 * Stand-in for the remote measurement (analytics) service behind MeasurementService, which is not
 * rebuilt: it records what it receives, and a test can tell it to throw RemoteException as a
 * broken connection would.
 */
package app.launch;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class RecordingMeasurementService implements MeasurementService {
    public final List<AppLaunchEvent> launches = new ArrayList<>();
    public final List<Bundle> data = new ArrayList<>();
    /**
     * While true, every call throws RemoteException and records nothing.
     */
    public boolean failing = false;

    @Override
    public void sendAppLaunch(AppLaunchEvent launchEvent) throws RemoteException {
        checkConnection();
        launches.add(launchEvent);
    }

    @Override
    public void sendData(AppLaunchEvent launchEvent, List<Bundle> data) throws RemoteException {
        checkConnection();
        this.data.addAll(data);
    }

    private void checkConnection() throws RemoteException {
        if (failing) {
            throw new RemoteException("The measurement service is not reachable");
        }
    }
}
