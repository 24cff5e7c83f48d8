package com.evvivo.common.services.internal;

import com.evvivo.common.PlatformService;

/**
 * Maps a service name to a new PlatformService instance and returns null for a name it does not
 * know.
 */
public interface ServiceFactory {

    /**
     * @return a new service for the given name, or null if the name is unknown
     */
    PlatformService createService(String name);
}
