/*
 * Computes device rotation from the fused rotation-vector sensor, which OrientationManager picks
 * when a gyroscope is reported. One listener copies each reading into the current
 * RotationVectorWorker. That worker converts it with SensorManager.getRotationMatrixFromVector
 * into the base-class matrix that the inherited run loop dispatches. Accuracy changes are
 * forwarded only when they differ from the last one.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public final class RotationVectorManager extends SensorInstanceManager {

    private static final String logTag = RotationVectorManager.class.getSimpleName();

    private SensorEventListener rotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Read once into a local so a concurrent stop that nulls the field cannot break the
            // cast; values are cloned because the framework reuses event arrays.
            final SensorEventProcessor worker = RotationVectorManager.this.worker;
            if (worker != null) {
                ((RotationVectorWorker)worker).setRotationVector(event.values.clone());
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int changedAccuracy) {
            // Starting from -1, a first report of 2 is dispatched and a repeated 2 is not.
            if (changedAccuracy != lastAccuracy) {
                lastAccuracy = changedAccuracy;
                manager.dispatchAccuracy(lastAccuracy);
            }
        }
    };

    private int lastAccuracy = -1;

    public RotationVectorManager(final Context context, final OrientationManager manager) {
        super(context, manager);
    }

    @Override
    public SensorEventProcessor createWorker(Context context, OrientationManager manager) {
        return new RotationVectorWorker(context, manager);
    }

    @Override
    public void registerSensors() {
        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(rotationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), manager.sensorDelay);
        }
    }

    @Override
    public void unregisterSensors() {
        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(rotationListener);
        }
    }

    public static class RotationVectorWorker extends SensorEventProcessor {

        /**
         * Volatile so the worker thread sees each array assigned from the sensor callback thread;
         * null until the first reading.
         */
        private volatile float[] rotationVector;

        /**
         * Private, yet createWorker can call it because it is nested in the same outer class.
         */
        private RotationVectorWorker(Context context, OrientationManager manager) {
            super(context, manager);
        }

        public void setRotationVector(float[] rotationVector) {
            this.rotationVector = rotationVector;
        }

        @Override
        public boolean computeRotation() {
            if (rotationVector == null) {
                return false;
            }

            // Because rotationMatrix has 16 elements, getRotationMatrixFromVector fills it as a
            // 4x4 matrix.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

            return true;
        }
    }
}
