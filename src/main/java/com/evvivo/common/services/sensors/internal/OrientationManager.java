package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sensors run only while the state is STARTED and at least one listener is attached; both
 * conditions are checked on every change.
 */
public final class OrientationManager {

    public final int sensorDelay;
    // The worker thread dispatches while the main thread adds and removes listeners.
    private final List<OrientationListener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.INITIALIZED;
    private final SensorInstanceManager instanceManager;

    public OrientationManager(final Context context, final int sensorDelay) {
        this.sensorDelay = sensorDelay;

        final PackageManager packageManager = context.getPackageManager();
        // Devices with a gyroscope use the fused rotation vector; others fall back to compass plus
        // accelerometer.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            instanceManager = new RotationVectorManager(context, this);
        } else {
            instanceManager = new CompassAccelerometerManager(context, this);
        }
    }

    /**
     * Starts the Sensor Service if there are any listeners registered.
     * <b>Note:</b>If there are no listeners registered the next added listener will start the service immediately.
     */
    public void start() {
        // The state is set even with no listeners, so the first addListener afterwards starts the
        // sensors.
        this.state = State.STARTED;
        if (!listeners.isEmpty()) {
            instanceManager.start();
        }
    }

    /**
     * Dispatches accuracy changes to all attached listeners, calls {@link OrientationListener#onAccuracyChanged(int)} on all listeners.
     *
     * @param accuracy the accuracy the sensor has detected.
     */
    public void dispatchAccuracy(final int accuracy) {
        for (OrientationListener listener : listeners) {
            listener.onAccuracyChanged(accuracy);
        }
    }

    /**
     * Adds the given listener to the listeners and starts the service if it is the first listener and the state is {@link State#STARTED}.
     *
     * @param listener the Listener to be attached
     */
    public void addListener(final OrientationListener listener) {
        // Checked before adding, so only the first listener starts sensors; further listeners just
        // join the list.
        if (listeners.isEmpty() && state == State.STARTED) {
            instanceManager.start();
        }
        listeners.add(listener);
    }

    /**
     * Dispatches orientations to all attached listeners, calls {@link OrientationListener#onDeviceOrientationChanged(float[])}
     *
     * @param matrix4x4 the float array representing the device orientation
     */
    public void dispatchOrientation(final float[] matrix4x4) {
        // Runs on the worker thread. The same array is passed to every listener and overwritten on
        // the next loop pass, so a listener must copy it to keep it.
        for (OrientationListener listener : listeners) {
            listener.onDeviceOrientationChanged(matrix4x4);
        }
    }

    /**
     * Stops the current Sensor Service if there are any listeners registered.
     */
    public void stop() {
        state = State.STOPPED;
        // Sensors only run with listeners attached, so with none there is nothing to stop.
        if (!listeners.isEmpty()) {
            instanceManager.stop();
        }
    }

    /**
     * Removes the given listener from the listeners.
     * If no listeners are left and the state is {@link State#STARTED}, the service will be stopped.
     *
     * @param listener the listener being removed
     */
    public void removeListener(final OrientationListener listener) {
        // Removing an absent listener still triggers stop when the list is empty;
        // SensorInstanceManager.stop tolerates a missing worker.
        listeners.remove(listener);
        if (listeners.isEmpty() && state == State.STARTED) {
            instanceManager.stop();
        }
    }

    /**
     * Dispatch rotation changes to all the listeners, calls {@link OrientationListener#onDeviceRotationChanged(float[])}.
     *
     * @param matrix4x4 the float array representing the device rotation.
     */
    public void dispatchRotation(final float[] matrix4x4) {
        for (OrientationListener listener : listeners) {
            listener.onDeviceRotationChanged(matrix4x4);
        }
    }

    /**
     * Marks the manager as destroyed and removes all listeners.
     */
    public void destroy() {
        // Only the state and listeners change here; sensors and the worker are left as they are.
        this.state = State.DESTROYED;
        this.listeners.clear();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {}

    /**
     * Represents the {@link OrientationManager}'s lifecycle states.
     */
    public enum State {
        INITIALIZED, STARTED, STOPPED, DESTROYED
    }
}
