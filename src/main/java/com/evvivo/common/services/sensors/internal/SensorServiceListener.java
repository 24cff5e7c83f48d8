/*
 * Callbacks SensorService invokes after it starts or stops, when one is given.
 */
package com.evvivo.common.services.sensors.internal;

public interface SensorServiceListener {

    void onSensorServiceStarted();

    void onSensorServiceStopped();

}
