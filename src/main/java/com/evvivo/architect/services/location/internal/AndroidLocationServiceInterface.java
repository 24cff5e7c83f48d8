/*
 * Java side of a native location binding. Construction creates the native peer, and setLocation
 * pushes a location fix into it.
 */
package com.evvivo.architect.services.location.internal;

import com.evvivo.common.jni.internal.NativeBinding;

public class AndroidLocationServiceInterface implements NativeBinding {
    /**
     * Only native code writes this field. getNativePtr reads it.
     */
    private long nativePtr;

    public AndroidLocationServiceInterface() {
        createNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    public native void setLocation(float latitude, float longitude, float altitude, float accuracy);

    @Override
    public long getNativePtr() {
        return nativePtr;
    }
}
