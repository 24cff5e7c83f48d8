package com.evvivo.architect;

import com.evvivo.common.startup.StartupConfiguration;

/**
 * The startup configuration that an app hands to the architect's PlatformServiceFactory.
 */
public class ArchitectStartupConfiguration extends StartupConfiguration {
}
