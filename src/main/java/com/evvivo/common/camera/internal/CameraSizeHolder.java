/*
 * Drives Camera1 frame delivery. setSize and setCameraInterface must be called before setCamera,
 * since setCamera measures against the held size and reports the chosen preview size through the
 * interface. setCamera configures the preview and starts it. Each frame then passes through
 * onPreviewFrame to the native side and its buffer goes back to the camera, until clearCamera
 * stops the preview and releases the target.
 */
package com.evvivo.common.camera.internal;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.evvivo.common.camera.CameraSize;

import java.io.IOException;

/**
 * The Camera1 frame path: holds the wanted frame size, sets up the preview of an opened camera and
 * hands every preview frame to the native side.
 */
public class CameraSizeHolder implements Camera.PreviewCallback {

    private CameraSize size;
    private AndroidCameraInterface cameraInterface;
    /**
     * Camera1 previews only into a target; the frames themselves come through the callback.
     */
    private SurfaceTexture previewTarget;

    public void setSize(CameraSize size) {
        this.size = size;
    }

    public CameraSize getDefaultSize() {
        return size;
    }

    public void setCameraInterface(AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    /**
     * Applies the supported preview size nearest to the held size and starts the preview with one
     * frame buffer, which each frame hands back to the camera.
     */
    public void setCamera(Camera camera) throws IOException {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = null;
        // Keeps the supported size with the smallest CameraUtils.distance to the held size; on a
        // tie the earlier one stays, because the comparison is strict.
        for (Camera.Size supported : parameters.getSupportedPreviewSizes()) {
            if (previewSize == null || CameraUtils.distance(supported.width, supported.height, size) < CameraUtils.distance(previewSize.width, previewSize.height, size)) {
                previewSize = supported;
            }
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // NV21 fixes the buffer layout that is sized below and handed to the native side.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        previewTarget = new SurfaceTexture(false);
        camera.setPreviewTexture(previewTarget);
        camera.setPreviewCallbackWithBuffer(this);
        // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640 * 480 * 12 / 8 = 460800
        // bytes.
        camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        // The native side learns the size actually chosen, which can differ from the held one.
        cameraInterface.updatePreviewSize(previewSize.width, previewSize.height);
        camera.startPreview();
    }

    public void clearCamera(Camera camera) {
        // The preview stops before the callback and the target go, so no frame arrives for a
        // released texture.
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        if (previewTarget != null) {
            previewTarget.release();
            previewTarget = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        cameraInterface.update(data, data.length);
        // Returning the buffer lets the camera fill it again; with the single buffer, frames that
        // come while it is out are dropped.
        camera.addCallbackBuffer(data);
    }
}
