/*
 * Shadows android.hardware.Camera so that getParameters adds view angles of 60 and 47 degrees when
 * Robolectric's parameters lack them; only the horizontal key is checked, so if it is present
 * neither angle is touched.
 */
package device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera as a device reports it: with the lens's view angles, which its parameters
 * lack.
 */
@Implements(Camera.class)
public class ShadowCameraViewAngles extends ShadowCamera {

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("horizontal-view-angle") == null) {
            parameters.set("horizontal-view-angle", "60.0");
            parameters.set("vertical-view-angle", "47.0");
        }
        return parameters;
    }
}
