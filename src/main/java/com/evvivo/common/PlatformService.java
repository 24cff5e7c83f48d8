/*
 * Declares the lifecycle every platform service implements; ArchitectExample drives it as init,
 * start, stop, teardown, and isRunning reports whether the service is started.
 */
package com.evvivo.common;

/**
 * A platform service that the native engine creates, starts, stops and tears down by name through
 * the ServiceManagerInternal.
 */
public interface PlatformService {

    /**
     * Creates the service's native peer.
     * @param param the parameter that the engine passes for this service
     * @return the native pointer of the peer, or 0 if there is none
     */
    long init(long param);

    boolean start();

    boolean isRunning();

    void stop();

    void teardown();

    /**
     * LocationService keeps one of these values to answer isRunning.
     */
    enum State {
        STARTED, STOPPED
    }
}
