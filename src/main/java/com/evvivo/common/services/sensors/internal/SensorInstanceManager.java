/*
 * Base for the sensor back ends. start creates a fresh worker thread, starts it, then registers
 * the subclass's sensor listeners; stop unregisters them before interrupting and joining the
 * worker. Listeners hand readings to the worker field, which is null while stopped. Each worker
 * loops computing a rotation matrix and dispatches two derived 4x4 matrices, one as orientation
 * and one as rotation, through the OrientationManager.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.rendering.internal.GlobalTicker;

public abstract class SensorInstanceManager {

    public final Context context;
    public final OrientationManager manager;
    public SensorEventProcessor worker;

    public SensorInstanceManager(final Context context, final OrientationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public abstract SensorEventProcessor createWorker(Context context, OrientationManager manager);

    public abstract void registerSensors();

    public abstract void unregisterSensors();

    /**
     * A new thread is made on each start because a Thread cannot be started twice; it runs before
     * listeners register, so the first readings find a worker.
     */
    public void start() {
        worker = createWorker(context, manager);
        worker.start();
        registerSensors();
    }

    public void stop() {
        // Listeners go first so no reading arrives for a worker being shut down; if the join is
        // interrupted, the wait is abandoned but the field is still cleared.
        unregisterSensors();
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Log.e(SensorInstanceManager.class.getSimpleName(), "Stopping the SensorWorker was interrupted.", e);
            }
            worker = null;
        }
    }

    public abstract static class SensorEventProcessor extends Thread {
        /**
         * Written by the subclass in computeRotation and read in run, both on the worker thread.
         */
        public float[] rotationMatrix = new float[16];
        private float[] tempMatrix = new float[16];
        private float[] resultMatrix = new float[16];
        private final float[] rotatedMatrix = new float[16];
        /**
         * The loop tests this flag, not the thread's interrupt status, so interrupt sets both.
         */
        private volatile boolean stopped = false;
        private final Context context;
        private final OrientationManager manager;

        public SensorEventProcessor(final Context context, final OrientationManager manager) {
            super("SensorEventProcessor");

            this.context = context;
            this.manager = manager;
        }

        public abstract boolean computeRotation();

        @Override
        public void interrupt() {
            super.interrupt();
            stopped = true;
        }

        @Override
        public void run() {
            // The loop also ends after one dispatch once GlobalTicker stops running; only a new
            // SensorInstanceManager.start creates another worker.
            while (!stopped) {
                // No rotation yet, so nothing is dispatched on this pass.
                if (!computeRotation()) {
                    continue;
                }

                // Rotation for device orientation
                // rotate matrix 90 degrees around x
                Matrix.setRotateM(tempMatrix, 0, 90, 1, 0, 0);
                // apply to device matrix
                Matrix.multiplyMM(resultMatrix, 0, rotationMatrix, 0, tempMatrix, 0);
                // The same resultMatrix array goes to every listener and is overwritten right
                // after, so a listener that keeps it must copy it.
                manager.dispatchOrientation(resultMatrix);

                // Rotation for device rotation
                // rotate matrix 180 degrees around x
                Matrix.setRotateM(tempMatrix, 0, 180, 1, 0, 0);
                // Here the 180-degree turn multiplies from the left, unlike the 90-degree turn
                // above, which multiplies from the right.
                Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, rotationMatrix, 0);
                if (!CameraUtils.isReverseLandscape(context)) {
                    // rotate matrix -90 degrees around z
                    Matrix.setRotateM(tempMatrix, 0, -90, 0, 0, 1);
                    // apply to device matrix afterwards, through a copy, since the result must
                    // not overlap an operand
                    System.arraycopy(resultMatrix, 0, rotatedMatrix, 0, 16);
                    Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, rotatedMatrix, 0);
                }
                manager.dispatchRotation(resultMatrix);

                if (!GlobalTicker.INSTANCE.isRunning()) {
                    break;
                }
            }
        }
    }
}
