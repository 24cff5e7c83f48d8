/*
 * Stand-in for the native engine's ARCore tracker peer (see NativePeer): records what the
 * ArCoreInterface's tracker hands to the native side.
 */
package nativeengine;

import com.evvivo.common.services.arcore.internal.ArCoreInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.FloatBuffer;

@Implements(ArCoreInterface.class)
public class ShadowArCoreInterface extends NativePeer {
    @RealObject
    private ArCoreInterface realObject;

    @Implementation
    protected void createNative() {
        bind(realObject);
    }

    @Implementation
    protected void destroyNative() {
        record("destroyNative");
    }

    @Implementation
    protected void setRenderToTextureIdInternal(int textureId) {
        record("setRenderToTextureIdInternal", textureId);
    }

    @Implementation
    protected void tracked(float[] projectionCovariance, float[] projectionIdentity) {
        record("tracked", projectionCovariance, projectionIdentity);
    }

    @Implementation
    protected void trackingStopped() {
        record("trackingStopped");
    }

    @Implementation
    protected void resetTrackingState() {
        record("resetTrackingState");
    }

    @Implementation
    protected void setProjection(float[] projectionMatrix) {
        record("setProjection", (Object) projectionMatrix);
    }

    /**
     * The points are copied out of the buffer, which the caller reuses.
     */
    @Implementation
    protected void updatePointCloud(FloatBuffer pointCloudData, int numberPoints, float[] imageData) {
        float[] points = new float[pointCloudData.remaining()];
        pointCloudData.duplicate().get(points);
        record("updatePointCloud", points, numberPoints, imageData);
    }

    @Implementation
    protected void updateUvCoordinates(FloatBuffer uvTransformations) {
        float[] uvs = new float[uvTransformations.remaining()];
        uvTransformations.duplicate().get(uvs);
        record("updateUvCoordinates", (Object) uvs);
    }

    @Implementation
    protected void trackingStarted() {
        record("trackingStarted");
    }

    @Implementation
    protected void setFrameSize(int screenWidth, int screenHeight) {
        record("setFrameSize", screenWidth, screenHeight);
    }
}
