/*
 * Exposes device motion as a platform service. init builds an OrientationManager at game-rate
 * sensor delay and a native motion interface, stores that interface as the first listener and
 * returns its native pointer. start and stop set the state, start or stop the manager and attach
 * or detach every stored listener, then notify the optional callback. teardown destroys the
 * manager and the native object, and init must run before addListener or removeListener.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.SensorManager;

import com.evvivo.common.PlatformService;

import java.util.HashSet;

public class SensorService implements PlatformService {

    public static final String serviceName = "device_motion";

    private final Context context;
    private final SensorServiceListener callback;

    private HashSet<OrientationListener> listeners;
    private AndroidDeviceMotionInterface motionInterface;
    private OrientationManager orientationManager;

    /**
     * Changed only by start and stop, and only once init has run; isRunning reads it.
     */
    private State state = State.STOPPED;

    public SensorService(final Context context, final SensorServiceListener sensorServiceListener) {
        callback = sensorServiceListener;
        this.context = context;
    }

    @Override
    public long init(long settings) {
        // Each init replaces the manager, the interface and the listener set.
        this.orientationManager = new OrientationManager(context, SensorManager.SENSOR_DELAY_GAME);
        this.motionInterface = new AndroidDeviceMotionInterface();
        this.listeners = new HashSet<>();
        listeners.add(motionInterface);
        return motionInterface.getNativePtr();
    }

    @Override
    public boolean start() {
        // Before init, start only notifies the callback, yet still returns true.
        if (orientationManager != null) {
            state = State.STARTED;
            // Setting STARTED first lets the manager start sensors at once if it already holds
            // listeners, or when the loop below adds the first one.
            orientationManager.start();
            for (OrientationListener listener : listeners) {
                orientationManager.addListener(listener);
            }
        }
        if (callback != null) {
            callback.onSensorServiceStarted();
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        return state.equals(State.STARTED);
    }

    @Override
    public void stop() {
        if (orientationManager != null) {
            state = State.STOPPED;
            // The manager is now STOPPED, so the removals below do not stop the sensors a second
            // time.
            orientationManager.stop();
            for (OrientationListener listener : listeners) {
                orientationManager.removeListener(listener);
            }
        }
        if (callback != null) {
            callback.onSensorServiceStopped();
        }
    }

    @Override
    public void teardown() {
        if (orientationManager != null) {
            orientationManager.destroy();
            // Guarded by the manager check because init sets both fields together.
            motionInterface.destroyNative();
        }
    }

    public void addListener(final OrientationListener listener) {
        listeners.add(listener);
        orientationManager.addListener(listener);
    }

    public void removeListener(final OrientationListener listener) {
        // Requires init to have run. The manager stops sensors when its last listener goes.
        listeners.remove(listener);
        orientationManager.removeListener(listener);
    }
}
