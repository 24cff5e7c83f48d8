/*
 * An immutable width and height pair used for frame sizes and resolutions.
 */
package com.evvivo.common.camera;

public final class CameraSize {

    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
