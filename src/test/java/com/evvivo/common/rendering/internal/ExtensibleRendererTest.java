/*
 * Checks ExtensibleRenderer's call order and RenderLoopTimer's pacing. The NativeRenderer's shadow
 * is a NativePeer that records every native call. Each extension built by extension logs into
 * calls, including how many native frames had been drawn when it drew, so one list proves the
 * interleaving. The second test counts requestRender on an overridden RenderSurfaceView while the
 * loop runs on real time.
 */
package com.evvivo.common.rendering.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import com.evvivo.common.rendering.RenderSurfaceView;

import nativeengine.NativePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ExtensibleRendererTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NativeRenderer nativeRenderer = new NativeRenderer();
    /**
     * Works because NativeRenderer's shadow is a NativePeer, which records each native method and
     * its arguments.
     */
    private final NativePeer nativeSide = Shadow.extract(nativeRenderer);
    private final List<String> calls = new ArrayList<>();

    private RenderCallback extension(String name) {
        return new RenderCallback() {
            @Override
            public void onDrawFrame(GL10 gl) {
                // The native frame count at draw time shows whether the native renderer drew
                // before this extension.
                calls.add(name + " draws after " + nativeSide.received("onDrawFrame").size() + " native frames");
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                calls.add(name + " surface " + width + "x" + height);
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onUpdate() {
                calls.add(name + " updates");
            }
        };
    }

    @Test
    public void framesDrawTheNativeRendererFirstThenTheExtensionsInOrder() {
        ExtensibleRenderer renderer = new ExtensibleRenderer(nativeRenderer, null, activity, false);
        renderer.addExtension(extension("first"));
        renderer.addExtension(extension("second"));

        renderer.onDrawFrame(null);
        // In one frame, every extension updates in the order added, the native renderer updates
        // and draws, and then the extensions draw, each seeing one native frame.
        assertEquals(Arrays.asList("first updates", "second updates", "first draws after 1 native frames", "second draws after 1 native frames"), calls);
        assertEquals(Arrays.asList("onUpdate", "onDrawFrame"), nativeSide.methods());

        calls.clear();
        // From here on, onDrawFrame skips the update step for both the native renderer, whose
        // onUpdate count stays at 1, and the extensions.
        renderer.useSeparatedRenderAndLogicUpdates();
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("first draws after 2 native frames", "second draws after 2 native frames"), calls);
        assertEquals(1, nativeSide.received("onUpdate").size());

        // The display's rotation is passed to the native renderer along with the new size, while
        // extensions get only width and height.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        renderer.onSurfaceChanged(null, 1920, 1080);
        assertEquals(Arrays.asList(1920, 1080, Surface.ROTATION_90), Arrays.asList(nativeSide.last("onSurfaceChanged")));
        assertEquals("second surface 1920x1080", calls.get(calls.size() - 1));

        renderer.onPause();
        renderer.onResume();
        renderer.destroy();
        // Takes only the last three native calls, since the earlier frame and surface calls are
        // also in the list.
        List<String> lifecycle = nativeSide.methods().subList(nativeSide.methods().size() - 3, nativeSide.methods().size());
        assertEquals(Arrays.asList("onPause", "onResume", "destroy"), lifecycle);
    }

    @Test
    public void renderLoopRequestsRendersAtItsFrameRate() throws InterruptedException {
        AtomicInteger renders = new AtomicInteger();
        RenderSurfaceView view = new RenderSurfaceView(activity, new ExtensibleRenderer(nativeRenderer, null, activity, false)) {
            @Override
            public void requestRender() {
                renders.incrementAndGet();
            }
        };
        // 50 frames per second, one render request every 20 ms.
        RenderLoopTimer loop = new RenderLoopTimer(view, 50);

        long started = System.nanoTime();
        loop.start();
        assertTrue(GlobalTicker.INSTANCE.isRunning());
        // Polls for up to about five seconds until five renders have been requested.
        for (int wait = 0; wait < 5000 && renders.get() < 5; wait++) {
            Thread.sleep(1);
        }
        long elapsedMs = (System.nanoTime() - started) / 1_000_000;
        // Five renders span four 20 ms intervals; the check allows down to 75 ms for timer jitter.
        assertTrue("five renders at 50 fps take 80 ms, took " + elapsedMs, elapsedMs >= 75);

        loop.stop();
        assertFalse(GlobalTicker.INSTANCE.isRunning());
        // Waits out any render already under way, then checks that none are requested in the next
        // 100 ms.
        Thread.sleep(50);
        int afterStop = renders.get();
        Thread.sleep(100);
        assertEquals(afterStop, renders.get());
    }
}
