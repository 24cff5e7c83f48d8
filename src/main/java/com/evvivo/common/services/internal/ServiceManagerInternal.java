package com.evvivo.common.services.internal;

import com.evvivo.common.PlatformService;
import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.debug.internal.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the platform services of the SDK.
 * There are no input validations on the parameters passed to the functions:
 * - initService
 * - startService
 * - stopService
 * - teardownService
 */
@Keep
public class ServiceManagerInternal {

    private static final String logTag = ServiceManagerInternal.class.getSimpleName();

    private final ServiceFactory serviceFactory;
    private final Map<String, PlatformService> services;

    public ServiceManagerInternal(final ServiceFactory serviceFactory) {
        this.services = new HashMap<>();
        this.serviceFactory = serviceFactory;
    }

    /**
     * Initialize a Service.
     * Does not actually start the service.
     *
     * @param serviceName The name of the {@link PlatformService} to initialize
     * @param param       A parameter passed to the service's initialization.
     * @return A native reference to an object, implementing the native version of the initialized service,
     * or 0 if the service could not be initialized.
     */
    @Keep
    private long initService(final String serviceName, final long param) {
        // createService yields null for a name it cannot build; 0 then stands for "no native
        // object" to the caller.
        final PlatformService service = serviceFactory.createService(serviceName);
        if (service == null) {
            DebugLog.e(logTag, "initService: Service with name " + serviceName + " could not be initialized.");
            return 0;
        }

        // The service is registered before init runs, so it stays in the map even when init
        // returns 0.
        services.put(serviceName, service);

        return service.init(param);
    }

    /**
     * Start a service.
     * <b>Note:</b> If an already running service is started again, the function will return <b>false</b> immediately.
     *
     * @param serviceName The name of the {@link PlatformService} to start.<br>
     *                    This name must correspond to a service that has been passed to {@link #initService(String, long)} earlier.
     * @return <b>true</b> if the service has been started successfully, or <b>false</b> if the service could not be started.
     */
    @Keep
    private boolean startService(final String serviceName) {
        final PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.e(logTag, "startService: Service with name " + serviceName + " is not registered.");
            return false;
        }
        // A running service also yields false, so the return value alone does not tell "already
        // running" from "failed to start".
        if (service.isRunning()) {
            DebugLog.d(logTag, "startService: Service with name " + serviceName + " is already started.");
            return false;
        }

        boolean serviceStartedSuccessfully = service.start();

        if (!serviceStartedSuccessfully) {
            DebugLog.e(logTag, "startService: Service with name " + serviceName + " could not be started.");
        }

        return serviceStartedSuccessfully;
    }

    /**
     * Stop a running service.
     * <b>Note:</b> If a service that is not running is stopped, this call will do nothing.
     *
     * @param serviceName The name of the {@link PlatformService} to stop.<br>
     *                    This name must correspond to a service that has been passed to {@link #initService(String, long)} earlier.
     */
    @Keep
    private void stopService(final String serviceName) {
        final PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.e(logTag, "stopService: Service with name " + serviceName + " is not registered.");
            return;
        }
        // Stopping a service that is not running only logs at debug level and leaves it untouched.
        if (!service.isRunning()) {
            DebugLog.d(logTag, "stopService: Service with name " + serviceName + " is not started.");
            return;
        }

        service.stop();
    }

    /**
     * Remove a service after it is not needed anymore. A running service is stopped first.
     *
     * @param serviceName The name of the {@link PlatformService} to remove.<br>
     *                    This name must correspond to a service that has been passed to {@link #initService(String, long)} earlier.
     */
    @Keep
    private void teardownService(final String serviceName) {
        final PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.e(logTag, "teardownService: Service with name " + serviceName + " is not registered.");
            return;
        }

        // Stop comes first so teardown always runs on a non-running service.
        if (service.isRunning()) {
            DebugLog.i(logTag, "teardownService: Service with name " + serviceName + " will be stopped before teardown.");
            service.stop();
        }

        service.teardown();

        // The entry goes only after teardown; a second teardown with the same name then logs "not
        // registered".
        services.remove(serviceName);
    }

    /**
     * Get an instance of a registered {@link PlatformService}.
     *
     * @param serviceName The name of the {@link PlatformService} to return.<br>
     * @param <T>         The type of the service.<br>
     * @return The {@link PlatformService} corresponding to <i>serviceName</i> or null, if no such service is registered.
     */
    @SuppressWarnings("unchecked")
    public <T extends PlatformService> T getService(final String serviceName) {
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
        // result, not here.
        return (T) services.get(serviceName);
    }
}
