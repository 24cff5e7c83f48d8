/*
 * A single process-wide flag, volatile so that a change made on one thread is seen by worker
 * threads that poll it; it is false until set.
 */
package com.evvivo.common.rendering.internal;

/**
 * Tells whether the render loop runs. Sensor workers end their loop once it stops.
 */
public enum GlobalTicker {
    INSTANCE;

    private volatile boolean running = false;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
