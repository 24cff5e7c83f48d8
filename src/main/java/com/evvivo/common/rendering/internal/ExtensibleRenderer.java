/*
 * A GLSurfaceView renderer that hands each GL lifecycle callback first to a native renderer and
 * then, in the order added, to registered render callbacks. Unless separate updates are enabled,
 * onDrawFrame runs onUpdate itself before drawing; otherwise the caller must call onUpdate. Pause
 * and destroy run the native call on a new thread and block the caller until that thread finishes.
 */
package com.evvivo.common.rendering.internal;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;

import com.evvivo.common.rendering.RenderExtension;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExtensibleRenderer implements GLSurfaceView.Renderer, RenderExtension {

	/**
	 * Kept in insertion order and walked in every GL callback; duplicates are kept, and nulls are
	 * filtered out by addExtension.
	 */
	private List<RenderCallback> extensions;
	private final NativeRenderer nativeRenderer;
	private final Context context;
	/**
	 * When false, each drawn frame also runs onUpdate; once set by
	 * useSeparatedRenderAndLogicUpdates, nothing here clears it.
	 */
	private boolean separateUpdates;

	public ExtensibleRenderer(NativeRenderer nativeRenderer, RenderExtension renderExtension, Context context, boolean separateUpdates)
	{
		this.context = context;
		this.separateUpdates = separateUpdates;
		extensions = new ArrayList<RenderCallback>();
		this.nativeRenderer = nativeRenderer;
		// A null renderExtension is skipped, so the list may start empty.
		addExtension(renderExtension);
	}

	public NativeRenderer getNativeRenderer() {
		return nativeRenderer;
	}

	public void addExtension(RenderCallback extension) {
		if (extension != null)
		{
			extensions.add(extension);
		}
	}

	/**
	 * If the waiting thread is interrupted, the failure is rethrown as a RuntimeException rather
	 * than swallowed as in onPause.
	 */
	public void destroy() {
		Thread destroyerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (nativeRenderer != null) {
					nativeRenderer.destroy();
				}
			}

		});

		try {
			destroyerThread.start();
			// If the thread has already finished, the join is skipped.
			if (destroyerThread.isAlive())
			{
				destroyerThread.join();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Could not join pause/destroy thread in Evvivo SDK _renderService view, please check life-cycle calls");
		}
	}

	public void removeExtension(RenderCallback extension) {
		// Removes only the first equal entry; removing an absent callback does nothing.
		extensions.remove(extension);
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClearDepthf(1.0f);
		// Clears to transparent black with depth 1.0 so the native renderer starts each frame on
		// empty buffers.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// if render and logic updates are not separated, force update now
		if (!separateUpdates) {
			onUpdate();
		}
		nativeRenderer.onDrawFrame();
		
		// Callbacks draw after the native frame, so they see its finished output.
		for (RenderCallback extension : extensions) {
		    extension.onDrawFrame(gl);
        }
	}

	@Override
	public void onPause() {

		Thread pauserThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (nativeRenderer != null)
				{
					nativeRenderer.onPause();
				}
			}

		});
		pauserThread.start();
		try {
			if (pauserThread.isAlive())
			{
				pauserThread.join();
			}
		} catch (InterruptedException e) {
			// The interruption is only printed, so onPause can return before the native pause has
			// finished.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		nativeRenderer.onResume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {

		GLES20.glViewport(0, 0, w, h);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // transparent background
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// The context must be an Activity or this cast throws; the display rotation is passed
		// along with the new size.
		nativeRenderer.onSurfaceChanged(w, h, ((Activity) context).getWindowManager().getDefaultDisplay().getRotation());
		for (RenderCallback extension : extensions) {
		    extension.onSurfaceChanged(gl, w, h);
        }
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Sets the calling GL thread's nice value to 1, one step below the default priority of 0.
		Process.setThreadPriority(1);

		nativeRenderer.onSurfaceCreated();
        for (RenderCallback extension : extensions) {
            extension.onSurfaceCreated(gl, config);
        }
	}

	@Override
	public void onUpdate() {
		// The native state is updated before any callback's onUpdate.
		nativeRenderer.onUpdate();
		// update all extensions
		for (RenderCallback extension : extensions) {
			extension.onUpdate();
		}
	}


    @Override
    public void useSeparatedRenderAndLogicUpdates() {
        separateUpdates = true;
    }


}
