/*
 * Declares the remote measurement service's calls: a launch, then data bundles tied to that
 * launch.
 */
package app.launch;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * The remote measurement service; every call crosses processes and may throw RemoteException.
 */
public interface MeasurementService {

    void sendAppLaunch(AppLaunchEvent launchEvent) throws RemoteException;

    /**
     * Data that belongs to the given launch.
     */
    void sendData(AppLaunchEvent launchEvent, List<Bundle> data) throws RemoteException;
}
