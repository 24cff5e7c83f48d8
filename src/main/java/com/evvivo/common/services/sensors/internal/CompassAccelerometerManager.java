/*
 * Computes device rotation from the accelerometer and magnetometer, and OrientationManager picks
 * it when no gyroscope is reported. Two sensor listeners copy each reading into the current
 * CompassWorker. That worker low-pass filters both vectors and builds the base-class rotation
 * matrix with SensorManager.getRotationMatrix, and its inherited run loop dispatches the result.
 * Only magnetometer accuracy changes are forwarded, and only when they differ from the last one
 * seen.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public final class CompassAccelerometerManager extends SensorInstanceManager {

    private static final String logTag = "CompassAccelerometerMng";

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // The worker field is read once into a local, so a concurrent stop that nulls it
            // cannot strike between the check and the cast; values are cloned because the
            // framework reuses the event's array.
            final SensorEventProcessor worker = CompassAccelerometerManager.this.worker;
            if (worker != null) {
                ((CompassWorker)worker).setAccelerometer(event.values.clone());
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            //nothing to do here.
        }
    };

    private SensorEventListener magneticListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            final SensorEventProcessor worker = CompassAccelerometerManager.this.worker;
            if (worker != null) {
                ((CompassWorker)worker).setMagnetic(event.values.clone());
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int changedAccuracy) {
            // Starting from -1, a first report of 3 is dispatched and a repeated 3 is not.
            if (changedAccuracy != lastAccuracy) {
                lastAccuracy = changedAccuracy;
                manager.dispatchAccuracy(lastAccuracy);
            }
        }
    };

    /**
     * Only the magnetic listener updates this; accelerometer accuracy changes are dropped.
     */
    private int lastAccuracy = -1;

    public CompassAccelerometerManager(final Context context, final OrientationManager manager) {
        super(context, manager);
    }

    @Override
    public SensorEventProcessor createWorker(Context context, OrientationManager manager) {
        return new CompassWorker(context, manager);
    }

    @Override
    public void registerSensors() {
        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Both sensors use the manager's delay; if a sensor is missing, getDefaultSensor gives
            // null, that listener receives nothing, and computeRotation keeps returning false.
            sensorManager.registerListener(magneticListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), manager.sensorDelay);
            sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), manager.sensorDelay);
        }
    }

    @Override
    public void unregisterSensors() {
        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(magneticListener);
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    public static class CompassWorker extends SensorEventProcessor {
        /**
         * Static and shared by every worker; it holds only alpha, while the smoothing state lives
         * in each worker's filtered arrays.
         */
        private final static LowPassFilter lowPassFilter = new LowPassFilter(25);
        /**
         * Inclination matrix output of getRotationMatrix, sized 16 to match the 4x4 layout.
         */
        private final float[] outputMatrix = new float[16];
        /**
         * Volatile because the sensor callback thread assigns a fresh cloned array while the
         * worker thread reads it; null until the first reading.
         */
        private volatile float[] accelerometer;
        private volatile float[] magnetic;
        /**
         * Filtered state carried across calls, starting at zeros, so early readings are smoothed
         * up from zero unless the gap reaches alpha.
         */
        private float[] filteredAccelerometer = new float[3];
        private float[] filteredMagnetic = new float[3];

        public CompassWorker(Context context, OrientationManager manager) {
            super(context, manager);
        }

        public void setAccelerometer(float[] accelerometer) {
            this.accelerometer = accelerometer;
        }

        @Override
        public boolean computeRotation() {
            // Until both sensors have reported once, nothing is computed and the run loop simply
            // tries again.
            if (accelerometer == null || magnetic == null) {
                return false;
            }
            lowPassFilter.filter(accelerometer, filteredAccelerometer);
            lowPassFilter.filter(magnetic, filteredMagnetic);
            // On failure, such as free fall, getRotationMatrix leaves rotationMatrix unchanged
            // while this method still returns true, so the previous matrix is dispatched again.
            SensorManager.getRotationMatrix(rotationMatrix, outputMatrix, filteredAccelerometer, filteredMagnetic);
            return true;
        }

        public void setMagnetic(float[] magnetic) {
            this.magnetic = magnetic;
        }
    }
}
