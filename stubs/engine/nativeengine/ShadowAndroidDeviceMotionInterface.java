/*
 * Stand-in for the native engine's device-motion peer (see NativePeer): records the matrices that
 * AndroidDeviceMotionInterface hands to the native side.
 */
package nativeengine;

import com.evvivo.common.services.sensors.internal.AndroidDeviceMotionInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidDeviceMotionInterface.class)
public class ShadowAndroidDeviceMotionInterface extends NativePeer {
    @RealObject
    private AndroidDeviceMotionInterface realObject;

    @Implementation
    protected void createNative() {
        bind(realObject);
    }

    @Implementation
    protected void destroyNative() {
        record("destroyNative");
    }

    @Implementation
    protected void onDeviceOrientationChanged(float[] matrix4x4) {
        record("onDeviceOrientationChanged", (Object) matrix4x4);
    }

    @Implementation
    protected void onDeviceRotationChanged(float[] matrix4x4) {
        record("onDeviceRotationChanged", (Object) matrix4x4);
    }
}
