/*
 * Groups the camera options as enums: which lens to use, how focus behaves, and which frame size
 * to request; the holder class cannot be instantiated.
 */
package com.evvivo.common.camera;

public final class CameraSettings {

    private CameraSettings() {
    }

    public enum CameraPosition {
        DEFAULT, FRONT, BACK
    }

    public enum CameraFocusMode {
        ONCE, CONTINUOUS, OFF
    }

    /**
     * The frame sizes that the camera can be asked for.
     */
    public enum CameraResolution {
        /**
         * Each resolution carries its width and height, which CameraUtils.getCameraSize reads as
         * the requested frame size.
         */
        SD_640x480(640, 480),
        HD_1280x720(1280, 720),
        FULL_HD_1920x1080(1920, 1080);

        public final int width;
        public final int height;

        CameraResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
