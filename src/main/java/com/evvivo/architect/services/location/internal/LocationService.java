/*
 * Bridges LocationProvider to the native side: init creates an AndroidLocationServiceInterface and
 * returns its pointer, start registers this object as the location listener, each fix is forwarded
 * while registered, and stop and teardown undo both in turn.
 */
package com.evvivo.architect.services.location.internal;

import android.location.Location;
import android.location.LocationListener;

import com.evvivo.common.PlatformService;

/**
 * Hands the device's location fixes to the native side while it runs.
 */
public class LocationService implements PlatformService, LocationListener {

    private final LocationProvider locationProvider;
    private AndroidLocationServiceInterface locationInterface;
    private State state = State.STOPPED;

    public LocationService(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    @Override
    public long init(long param) {
        // init must precede start and teardown, since both fixes and teardown use this interface.
        locationInterface = new AndroidLocationServiceInterface();
        return locationInterface.getNativePtr();
    }

    @Override
    public boolean start() {
        // The state is set before registering, so isRunning is already true when the first fix
        // arrives.
        state = State.STARTED;
        locationProvider.start(this);
        return true;
    }

    @Override
    public boolean isRunning() {
        return state == State.STARTED;
    }

    @Override
    public void stop() {
        state = State.STOPPED;
        locationProvider.stop(this);
    }

    @Override
    public void teardown() {
        locationInterface.destroyNative();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are narrowed to float; at a latitude near 47 that keeps roughly 4e-6 degrees
        // of precision, a few tenths of a metre.
        locationInterface.setLocation((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getAccuracy());
    }
}
