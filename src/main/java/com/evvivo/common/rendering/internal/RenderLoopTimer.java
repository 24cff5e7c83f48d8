/*
 * Drives on-demand rendering by calling requestRender on a surface from a java.util.Timer at a
 * fixed rate, and marks the global ticker as running while the timer is active.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.rendering.RenderSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class RenderLoopTimer {

	private Timer	timer		= null;
	private final RenderSurfaceView surfaceView;
	private final int frameRate;

	public RenderLoopTimer(RenderSurfaceView surfaceView, int frameRate)
	{
		this.surfaceView = surfaceView;
		this.frameRate = frameRate;
	}

	/**
	 * Starts the render loop, requesting a render at the configured frame rate.
	 */
	public void start() {
		// Restarting cancels the old timer so two loops never request renders at once.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		GlobalTicker.INSTANCE.setRunning(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				surfaceView.requestRender();
			}
		}, 0, 1000 / frameRate);
	}

	/**
	 * Stops the render loop.
	 */
	public void stop() {
		GlobalTicker.INSTANCE.setRunning(false);
		timer.cancel();
		timer = null;
	}
}
