/*
 * Stand-in for the native engine's renderer (see NativePeer): records the calls that the
 * ExtensibleRenderer makes on the NativeRenderer.
 */
package nativeengine;

import com.evvivo.common.rendering.internal.NativeRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeRenderer.class)
public class ShadowNativeRenderer extends NativePeer {

    @Implementation
    protected void onDrawFrame() {
        record("onDrawFrame");
    }

    @Implementation
    protected void onUpdate() {
        record("onUpdate");
    }

    @Implementation
    protected void onSurfaceCreated() {
        record("onSurfaceCreated");
    }

    @Implementation
    protected void onSurfaceChanged(int width, int height, int rotation) {
        record("onSurfaceChanged", width, height, rotation);
    }

    @Implementation
    protected void onPause() {
        record("onPause");
    }

    @Implementation
    protected void onResume() {
        record("onResume");
    }

    @Implementation
    protected void destroy() {
        record("destroy");
    }
}
