package com.evvivo.common.camera.internal;

import android.graphics.Point;

import com.evvivo.common.camera.CameraSettings;

/**
 * Control surface for the active camera. The position and focus-mode lists hold CameraSettings
 * enum constant names such as "BACK" or "ONCE", built with name(), so valueOf maps them back.
 * DeviceCamera logs or ignores focus and exposure points while no camera is open.
 * getCameraPosition can report FRONT or BACK after DEFAULT was requested.
 */
public interface CameraController {

    /**
     * sets the target texture ID on the camera interface
     */
    void setTextureId(int id);

    /**
     * adjusts camera capture and focus point according to a normalized point on the screen.
     * first converts screen coordinate to adjusted screen coordinate.
     * @param screenPoint a Point which holds the normalized x and y values of a tap gesture on the screen according to the screen size.
     */
    void setFocusPoint(Point screenPoint);

    /**
     * adjusts camera capture exposure metering according to a point on the screen.
     * @param point a Point which holds the x and y values of the point on the screen
     */
    void setExposurePoint(Point point);

    /**
     * adjusts camera capture and focus mode.
     * @param focusMode a value written in com.evvivo.common.camera.CameraSettings.CameraFocusMode
     */
    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    /**
     * switches currently active camera orientation to a specific orientation.
     * @param orientation a value written in com.evvivo.common.camera.CameraSettings.CameraPosition
     */
    void setCameraPosition(CameraSettings.CameraPosition orientation);

    /**
     * adjusts camera capture to a specific zoom level.
     * @param zoomFactor float value above 1.0f up to the zoom that is determined by getMaxZoom()
     */
    void setZoom(float zoomFactor);

    /**
     * enables or disables the torch flash mode.
     * @param enable true to enable, false to disable flash
     */
    void setFlashEnabled(boolean enable);

    /**
     * Sets the camera focus distance manually. This is suported only by Camera2
     * @param normalizedDistance the normalized focus distance
     */
    void setFocusDistance(float normalizedDistance);

    /**
     * queries if flash is enabled.
     * @return true if flash is enabled, false if flash is disabled
     */
    boolean isFlashOn();

    /**
     * queries latest zoom factor.
     * returns a previously applied value, or returns 1.0f if no zoom factor has applied yet.
     * @return something around 1.0f
     */
    float getZoom();

    /**
     * returns a maximum of allowed zoom factor set to the physical camera.
     * @return a zoom above 1.0f indicating an amount of how far content will be blown up.
     */
    float getMaxZoom();

    /**
     * returns the camera positions available on the device.
     * @return an array of String values where each value corresponds to one getPosition() value
     */
    String[] getAvailablePositions();

    /**
     * returns the current CameraPosition.
     * can deviate from the one previously set with setCameraPosition(), for example if DEFAULT was set previously.
     * @return currently active CameraPosition.
     */
    CameraSettings.CameraPosition getCameraPosition();

    /**
     * Checks whether the current camera has support for manual focus distance.
     * @return true The current camera has support for manual focus distance
     * false The current camera has no support for manual focus distance
     */
    boolean supportsManualFocus();

    /**
     * returns the camera manual focus distance if available
     * @return The normalized focus distance
     */
    float getFocusDistance();

    /**
     * Returns the focus mode of the camera.
     * @return a CameraSettings.CameraFocusMode enum representing the currently set focus mode
     */
    CameraSettings.CameraFocusMode getFocusMode();

    /**
     * Returns the available focus modes for the camera. If the size
     * is 0, the camera currently has no available focus modes!
     * @return a String[] object with elements from CameraSettings.CameraFocusMode enum description
     */
    String[] getAvailableFocusModes();
}
