/*
 * Exposes an ArCoreTracker as a platform service: init creates the tracker's native object and
 * returns its pointer, start and stop forward to the tracker and record the state, and teardown
 * destroys the native object.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;

import com.evvivo.common.PlatformService;

public final class ArCoreService implements PlatformService {

	public static final String	SERVICE_NAME	= "ar_kit_core";
	private final ArCoreTracker	tracker;
	/**
	 * Starts as STOPPED, so isRunning is false before start.
	 */
	private State state = State.STOPPED;

	public ArCoreService(Activity pluginActivity, int textureId) {
		tracker = new ArCoreTracker(pluginActivity, textureId);
	}

	@Override
	public long init(long silHandle) {
		tracker.createNative();
		return tracker.getNativePtr();
	}

	public void setTextureId(int textureId) {
		tracker.updateTextureId(textureId);
	}

	@Override
	public boolean start() {
		// state records only calls made through this service; isRunning() never asks the tracker
		// itself.
		state = State.STARTED;
		tracker.start();
		// Reports success without checking whether the tracker actually started.
		return true;
	}

	@Override
	public boolean isRunning() {
        return state == State.STARTED;
	}

	@Override
	public void stop() {
		state = State.STOPPED;
        tracker.stop();
	}

	@Override
	public void teardown() {
		// State is left unchanged, so isRunning stays true after teardown unless stop was called
		// first.
		tracker.destroyNative();
	}
}
