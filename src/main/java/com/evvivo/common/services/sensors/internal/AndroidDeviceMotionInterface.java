/*
 * Bridges orientation callbacks into native code: the constructor calls createNative, getNativePtr
 * returns whatever the native side keeps in the kept nativePtr field, and each orientation or
 * rotation matrix goes straight to a native method, while accuracy changes are ignored.
 */
package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.jni.internal.NativeBinding;

public final class AndroidDeviceMotionInterface implements NativeBinding, OrientationListener {

    @Keep private long nativePtr;

    public AndroidDeviceMotionInterface() {
        createNative();
    }

    @Override
    public void onAccuracyChanged(final int accuracy) {
        //nothing to do here.
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public native void onDeviceOrientationChanged(float[] matrix4x4);

    @Override
    public native void onDeviceRotationChanged(float[] matrix4x4);
}
