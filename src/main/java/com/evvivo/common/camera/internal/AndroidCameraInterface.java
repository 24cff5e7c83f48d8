/*
 * Java side of the native camera binding. Each instance creates a native peer, links it to a
 * camera service pointer, and then passes camera frames, preview size, field of view, orientation
 * flags and a target texture id to native code. destroyNative ends the peer.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.ByteBuffer;

public class AndroidCameraInterface implements NativeBinding {
    private long nativePtr;

    public AndroidCameraInterface(long cameraServicePointer) {
        // The native peer must exist before the camera service pointer is handed to it, so this
        // order matters.
        createNative();
        setCameraServicePointer(cameraServicePointer);
    }

    @Override
    public native void createNative();

    private native void setCameraServicePointer(long cameraService);

    @Override
    public native void destroyNative();

    public native float[] convertScreenCoordinateToCameraCoordinate(int x, int y);

    public native void updatePreviewSize(int width, int height);

    public native void updateCameraFieldOfView(float fieldOfView);

    /**
     * The valid length is passed separately from the array, so the array can be larger than the
     * frame data.
     */
    public native void update(byte[] frameData, int dataLength);

    /**
     * Takes the Y, U and V planes as separate buffers with their own row and pixel strides. The
     * planes do not need to be packed together.
     */
    public native void updateYUV(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int yRowStride, int uvRowStride, int uvPixelStride);

    public native void stopCamera();

    public native void setCameraPosition(boolean frontFacing);

    public native void setCameraMirrored(boolean mirrored);

    public native void setCoreRendering(boolean render);

    public native void setCameraLandscape(boolean landscape);

    public native void setSensorPositioning(boolean positioning, boolean sensorReadingNeeded);

    public native void setTargetTextureId(final int textureId);

    @Override
    public long getNativePtr() {
        return nativePtr;
    }
}
