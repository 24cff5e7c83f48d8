/*
 * Stand-in for the native engine's camera peer (see NativePeer): records what AndroidCameraInterface
 * hands to the native side.
 */
package nativeengine;

import com.evvivo.common.camera.internal.AndroidCameraInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(AndroidCameraInterface.class)
public class ShadowAndroidCameraInterface extends NativePeer {
    @RealObject
    private AndroidCameraInterface realObject;

    @Implementation
    protected void createNative() {
        bind(realObject);
    }

    @Implementation
    protected void setCameraServicePointer(long cameraService) {
        record("setCameraServicePointer", cameraService);
    }

    @Implementation
    protected void destroyNative() {
        record("destroyNative");
    }

    /**
     * The screen point in the frame's normalized coordinates: scaled by the last preview size
     * received, and null before any.
     */
    @Implementation
    protected float[] convertScreenCoordinateToCameraCoordinate(int x, int y) {
        record("convertScreenCoordinateToCameraCoordinate", x, y);
        Object[] previewSize = last("updatePreviewSize");
        if (previewSize == null) {
            return null;
        }
        return new float[]{x / (float) (int) previewSize[0], y / (float) (int) previewSize[1]};
    }

    @Implementation
    protected void updatePreviewSize(int width, int height) {
        record("updatePreviewSize", width, height);
    }

    @Implementation
    protected void updateCameraFieldOfView(float fieldOfView) {
        record("updateCameraFieldOfView", fieldOfView);
    }

    @Implementation
    protected void update(byte[] frameData, int dataLength) {
        record("update", frameData, dataLength);
    }

    @Implementation
    protected void updateYUV(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int yRowStride, int uvRowStride, int uvPixelStride) {
        record("updateYUV", yData, uData, vData, yRowStride, uvRowStride, uvPixelStride);
    }

    @Implementation
    protected void stopCamera() {
        record("stopCamera");
    }

    @Implementation
    protected void setCameraPosition(boolean frontFacing) {
        record("setCameraPosition", frontFacing);
    }

    @Implementation
    protected void setCameraMirrored(boolean mirrored) {
        record("setCameraMirrored", mirrored);
    }

    @Implementation
    protected void setCoreRendering(boolean render) {
        record("setCoreRendering", render);
    }

    @Implementation
    protected void setCameraLandscape(boolean landscape) {
        record("setCameraLandscape", landscape);
    }

    @Implementation
    protected void setSensorPositioning(boolean positioning, boolean sensorReadingNeeded) {
        record("setSensorPositioning", positioning, sensorReadingNeeded);
    }

    @Implementation
    protected void setTargetTextureId(int textureId) {
        record("setTargetTextureId", textureId);
    }
}
