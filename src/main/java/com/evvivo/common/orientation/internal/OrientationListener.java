/*
 * Receives the new display rotation each time it is reported as changed.
 */
package com.evvivo.common.orientation.internal;

public interface OrientationListener {

    /**
     * @param orientation the display rotation, one of the Surface.ROTATION_* values
     */
    void onOrientationChanged(int orientation);
}
