/*
 * Lets callers create and destroy an object's native peer and read the peer's address.
 */
package com.evvivo.common.jni.internal;

/**
 * A Java object with a native peer. The native side writes the peer's address into nativePtr.
 */
public interface NativeBinding {

    void createNative();

    void destroyNative();

    long getNativePtr();
}
