/*
 * The Java side of a native AR tracking binding. Subclasses implement the abstract tracking
 * controls, while the native methods pass tracking results, projection, point cloud, UV transforms
 * and frame size to the native object. getNativePtr exposes the handle to that native object.
 */
package com.evvivo.common.services.arcore.internal;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.FloatBuffer;

public abstract class ArCoreInterface implements NativeBinding {

	@Keep
	private long	nativePtr;

	/** {@inheritDoc} */
	@Keep
	@Override
	public long getNativePtr() {
		// Returns 0 until the native side has stored a handle.
		return nativePtr;
	}

	@Keep
	public abstract void resetTracking();

	@Keep
	public abstract boolean canStartTracking();

	@Keep
	public abstract boolean addTrackingAnchor();

	@Keep
	public abstract void setTrackingEnabled(boolean enabled);

	@Keep
	public abstract void update();

	@Keep
	public abstract void surfaceChanged(int width, int height);

	@Keep
	public abstract float[] convertScreenCoordinateToPointCloudCoordinate(float x, float y);

	@Keep
	public abstract void setTextureId(int textureId);

	/**
	 * Implemented natively; subclasses can use it to pass a texture id to the native side.
	 */
	public native void setRenderToTextureIdInternal(int textureId);

	public native void tracked(float[] projectionCovariance, float[] projectionIdentity);

	public native void trackingStopped();

	public native void resetTrackingState();

	public native void setProjection(float[] projectionMatrix);

	public native void updatePointCloud(FloatBuffer pointCloudData, int numberPoints, float[] imageData);

	public native void updateUvCoordinates(FloatBuffer uvTransformations);

	/** {@inheritDoc} */
	@Override
	public native void createNative();

	/** {@inheritDoc} */
	@Override
	public native void destroyNative();

	public native void trackingStarted();

	public native void setFrameSize(int screenWidth, int screenHeight);
}
