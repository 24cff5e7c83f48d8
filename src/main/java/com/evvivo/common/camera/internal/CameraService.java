/*
 * Picks a Camera2-based or a legacy camera backend from the startup configuration and forwards
 * init, start, stop, release and orientation calls to it. The only state it keeps is a started or
 * stopped flag. The backend is given this object as its CameraStateListener, so camera open, abort
 * and release callbacks pass through here and on to the outer listener when one is set.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;

import com.evvivo.common.PlatformService;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.StartupConfiguration;

public class CameraService implements PlatformService, CameraStateListener, OrientationListener {
    public static final String SERVICE_NAME = "camera";

    private CameraControl delegate;
    private PlatformService.State state = PlatformService.State.STOPPED;
    private CameraStateListener listener;

    public CameraService(final Context context, CameraStateListener listener,
                         StartupConfiguration startupConfiguration,
                         int textureId) {
        boolean cameraAPI2Enabled = startupConfiguration.isCamera2Enabled();
        // Passing this object to the backend sends the backend's camera callbacks through the
        // forwarding methods below.
        delegate = cameraAPI2Enabled ?
                new DeviceCamera2(context, startupConfiguration, this, textureId) :
                new DeviceCamera(context, startupConfiguration, this, textureId);
        this.listener = listener;
    }

    @Override
    public long init(long cameraServicePointer) {
        return delegate.init(cameraServicePointer);
    }

    @Override
    public void onOrientationChanged(int deviceOrientation) {
        ((OrientationListener)delegate).onOrientationChanged(deviceOrientation);
    }

    @Override
    public boolean start() {
        // Marked STARTED even when start() returns false, so isRunning() still reports true
        // after a failed start.
        state = State.STARTED;
        return delegate.start();
    }

    @Override
    public boolean isRunning() {
        return state == State.STARTED;
    }

    @Override
    public void stop() {
        // The state is cleared before the backend stops, so isRunning reports false even if the
        // stop fails.
        state = State.STOPPED;
        delegate.stop();
    }

    @Override
    public void teardown() {
        // Unlike stop, this releases the backend through release.
        state = State.STOPPED;
        delegate.release();
    }

    @Override
    public void onCameraOpen() {
        // A null listener is allowed, and the callback is then dropped.
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    @Override
    public void onCameraOpenAbort() {
        if (listener != null) {
            listener.onCameraOpenAbort();
        }
    }

    @Override
    public void onCameraReleased() {
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    public final CameraController getCamera() {
        // Throws ClassCastException unless the backend is a CameraController.
        return (CameraController) delegate;
    }

}
