/*
 * Stand-in for the native engine's location peer (see NativePeer): records the fixes that
 * AndroidLocationServiceInterface hands to the native side.
 */
package nativeengine;

import com.evvivo.architect.services.location.internal.AndroidLocationServiceInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidLocationServiceInterface.class)
public class ShadowAndroidLocationServiceInterface extends NativePeer {
    @RealObject
    private AndroidLocationServiceInterface realObject;

    @Implementation
    protected void createNative() {
        bind(realObject);
    }

    @Implementation
    protected void destroyNative() {
        record("destroyNative");
    }

    @Implementation
    protected void setLocation(float latitude, float longitude, float altitude, float accuracy) {
        record("setLocation", latitude, longitude, altitude, accuracy);
    }
}
