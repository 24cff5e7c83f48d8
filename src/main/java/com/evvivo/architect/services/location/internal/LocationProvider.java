/*
 * Requests location fixes from the GPS and network providers of the system LocationManager for one
 * listener, and removes that listener again.
 */
package com.evvivo.architect.services.location.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's location fixes, from the GPS and the network providers of its LocationManager.
 */
public class LocationProvider {

    /**
     * Fixes come at most about once a second; a minimum distance of 0 means no movement is
     * required between them.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private final LocationManager locationManager;

    public LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fixes go to the listener on the main thread, from each of the two providers that the device
     * has. Requires the location permission.
     */
    @SuppressWarnings("MissingPermission")
    public void start(LocationListener listener) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider the device does not list is skipped, since requesting updates from an
            // unknown provider throws.
            if (locationManager.getAllProviders().contains(provider)) {
                // Fixes are delivered on the main looper, whatever thread calls start.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
            }
        }
    }

    public void stop(LocationListener listener) {
        // Removes the listener from every provider it was registered with.
        locationManager.removeUpdates(listener);
    }
}
