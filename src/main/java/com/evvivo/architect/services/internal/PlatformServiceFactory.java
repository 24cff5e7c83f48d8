/*
 * Creates one platform service for a requested name and passes along the context, listeners and
 * startup configuration captured at construction. Camera, sensor, location and ARCore are handled,
 * and any other name returns null.
 */
package com.evvivo.architect.services.internal;

import android.app.Activity;
import android.content.Context;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.services.location.internal.LocationProvider;
import com.evvivo.architect.services.location.internal.LocationService;
import com.evvivo.common.PlatformService;
import com.evvivo.common.camera.internal.CameraService;
import com.evvivo.common.camera.internal.CameraStateListener;
import com.evvivo.common.services.arcore.internal.ArCoreService;
import com.evvivo.common.services.internal.ServiceFactory;
import com.evvivo.common.services.sensors.internal.SensorService;
import com.evvivo.common.services.sensors.internal.SensorServiceListener;

public class PlatformServiceFactory implements ServiceFactory {
    private final Context context;
    private final CameraStateListener listener;
    private final SensorServiceListener sensorFactory;
    private final LocationProvider locationFactory;
    private final ArchitectStartupConfiguration startupConfiguration;

    public PlatformServiceFactory(Context context, CameraStateListener listener, SensorServiceListener sensorFactory, LocationProvider locationFactory, ArchitectStartupConfiguration startupConfiguration) {
        this.context = context;
        this.listener = listener;
        this.sensorFactory = sensorFactory;
        this.locationFactory = locationFactory;
        this.startupConfiguration = startupConfiguration;
    }

    @Override
    public PlatformService createService(String name) {
        // A switch on a String throws NullPointerException for a null name.
        switch (name) {
            case CameraService.SERVICE_NAME:
                // The camera service is always built with texture id 0.
                return new CameraService(context, listener, startupConfiguration, 0);
            case SensorService.serviceName:
                return new SensorService(context, sensorFactory);
            case "location":
                return new LocationService(locationFactory);
            case ArCoreService.SERVICE_NAME:
                // The cast throws ClassCastException unless the context given to the constructor
                // is an Activity.
                return new ArCoreService((Activity)context, 0);
            default:
                return null;
        }
    }
}
