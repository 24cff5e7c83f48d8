/*
 * Converts CameraSettings focus, zoom, flash and position values to and from
 * android.hardware.Camera parameters. Each method that takes a Camera reads that camera's current
 * parameters, changes them and writes them back, or only reads them; with a null camera it does
 * nothing or returns a default. The class itself keeps only the requested position and the default
 * position, which DeviceCamera updates each time it opens a camera.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class DeviceCameraControl {

    private final static String TAG = "DeviceCameraControl";
    private CameraSettings.CameraPosition position;
    private CameraSettings.CameraPosition defaultPosition;

    /**
     * The default position stays null until setDefaultPosition is called.
     */
    public DeviceCameraControl(CameraSettings.CameraPosition position){
        this.position = position;
    }

    /**
     * Picks the zoom index whose ratio (in hundredths) is closest to the requested factor by ratio
     * distance, then applies it. Nothing changes without a camera or when zoom is unsupported.
     */
    public void setZoom(Camera camera, float zoomFactor){
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zooms = parameters.getZoomRatios();
                float gap = zoomFactor;
                int closestIndex = 0;
                float distance = 0;
                for (int i = 0; i < zooms.size(); i++) {
                    // Distance is max(r/z, z/r) with z the factor in hundredths, so it is at least
                    // 1. Example ratios 100,150,200 and factor 1.8: distances 1.8, 1.2, 1.11,
                    // giving index 2. Since gap starts at the factor, a factor of 1.0 or below
                    // always keeps index 0.
                    distance = Math.max(zooms.get(i) / zoomFactor / 100, zoomFactor * 100 / zooms.get(i));
                    if (distance < gap) {
                        gap = distance;
                        closestIndex = i;
                    }
                }
                parameters.setZoom(closestIndex);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * ONCE maps to auto, CONTINUOUS to continuous video, OFF to fixed, and any other value falls
     * back to auto. A mode the camera does not list is only logged, and errors while applying it
     * are logged.
     */
    public void setFocusMode(Camera camera, CameraSettings.CameraFocusMode focusMode){
        if (camera != null) {
            Camera.Parameters parameter = camera.getParameters();

            String cameraCurrentMode = Camera.Parameters.FOCUS_MODE_AUTO;
            if (focusMode != CameraSettings.CameraFocusMode.ONCE) {
                if (focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                    cameraCurrentMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

                } else if (focusMode == CameraSettings.CameraFocusMode.OFF) {
                    cameraCurrentMode = Camera.Parameters.FOCUS_MODE_FIXED;

                }
            }

            if (parameter.getSupportedFocusModes().contains(cameraCurrentMode)) {
                try {
                    parameter.setFocusMode(cameraCurrentMode);

                    // ONCE cancels, applies the mode and starts one autofocus pass; the other
                    // modes apply first and then cancel any running pass.
                    if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
                        camera.cancelAutoFocus();
                        camera.setParameters(parameter);
                        camera.autoFocus(null);
                    } else {
                        camera.setParameters(parameter);
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not set focus mode", e);
                }
            } else {
                Log.w(TAG, "Could not set focus mode");
            }
        }
    }

    /**
     * Acts only when the camera reports a flash mode and lists torch; otherwise the call is
     * ignored.
     */
    public void setFlash(Camera camera, boolean enabled){
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    public void setPosition(CameraSettings.CameraPosition position){
        this.position = position;
    }

    /**
     * True only in torch mode; false without a camera or without a flash mode.
     */
    public boolean isFlashOn(Camera camera){
        boolean flashOn = false;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (flashMode == null) {
                return false;
            }
            flashOn = flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
        }
        return flashOn;
    }

    /**
     * Adds one entry per camera in index order, so two back cameras give BACK twice.
     */
    public String[] getAvailablePositions(){
        ArrayList<String> positions = new ArrayList<>(2);
        int cameraNumber = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraNumber; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                positions.add(CameraSettings.CameraPosition.BACK.name());
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                positions.add(CameraSettings.CameraPosition.FRONT.name());
            }
        }

        return positions.toArray(new String[positions.size()]);
    }

    /**
     * Ratio at the current zoom index over 100, e.g. 150 gives 1.5; 1 without a camera or ratio
     * list.
     */
    public float getZoomFactor(Camera camera){
        float zoomFactor = 1f;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> zoomRatios  = parameters.getZoomRatios();
            if(zoomRatios == null){
                return 1;
            }
            zoomFactor = zoomRatios.get(parameters.getZoom()) / 100f;
        }

        return zoomFactor;
    }

    public CameraSettings.CameraPosition getPosition() {
        return position;
    }

    public void setDefaultPosition(CameraSettings.CameraPosition defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    /**
     * Largest ratio divided by 100, never below 1.0. Returns 1.0 without a camera or without a
     * ratio list.
     */
    public float getMaxZoom(Camera camera){
        float maxZoom = 1.0f;
        if(camera != null){
            List<Integer> zoomRatios = camera.getParameters().getZoomRatios();
            if(zoomRatios == null){
                return maxZoom;
            }
            for (Integer ratio : zoomRatios) {
                if (ratio / 100.0f > maxZoom) {
                    maxZoom = ratio / 100.0f;
                }
            }
        }
        return maxZoom;
    }

    public CameraSettings.CameraPosition getDefaultPosition() {
        return defaultPosition;
    }

    /**
     * Auto maps to ONCE and fixed to OFF; any other mode, not only continuous video, is reported
     * as CONTINUOUS.
     */
    public CameraSettings.CameraFocusMode getFocusMode(Camera camera) {
        if(camera != null) {
            Camera.Parameters parameter = camera.getParameters();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameter.getFocusMode())) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameter.getFocusMode())) {
                return CameraSettings.CameraFocusMode.OFF;
            } else {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            }
        }else{
            return CameraSettings.CameraFocusMode.ONCE;
        }
    }

    /**
     * Entries come in the order ONCE, CONTINUOUS, OFF, each only if the matching camera mode is
     * listed; without a camera the array is empty.
     */
    public String[] getAvailableFocusModes(Camera camera) {
        ArrayList<String> modes = new ArrayList<>(2);

        if(camera != null){
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                modes.add(CameraSettings.CameraFocusMode.ONCE.name());
            }

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                modes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                modes.add(CameraSettings.CameraFocusMode.OFF.name());
            }
        }

        return modes.toArray(new String[modes.size()]);
    }
}
