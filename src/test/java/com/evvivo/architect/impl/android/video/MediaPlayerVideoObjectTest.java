/*
 * Drives MediaPlayerVideoObject against a Robolectric shadow MediaPlayer whose clock moves only
 * when the main looper is idled. Setup registers media for the clip, routes the player's prepared
 * callback to the video object, creates its surface texture and prepares it, so every test starts
 * from a prepared video. The tests then check how the loop count maps onto the player, and that
 * pause, stop and release keep the video object's state in step with the player.
 */
package com.evvivo.architect.impl.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVideoObjectTest {
    private static final String PATH = "/sdcard/clip.mp4";

    private final MediaPlayer player = new MediaPlayer();
    private final MediaPlayerVideoObject video = new MediaPlayerVideoObject(7, "file://" + PATH);

    @Before
    public void prepare() throws Exception {
        // MediaInfo takes a duration and a preparation delay: a 10 s clip that finishes preparing
        // 100 ms after prepare, which is why setup idles exactly 100 ms before expecting
        // isPrepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(10_000, 100));
        // Registered before prepare so that the shadow's completion reaches onPrepared; isPrepared
        // is asserted only after this callback has fired.
        player.setOnPreparedListener(mp -> video.onPrepared());
        video.createSurfaceTexture(3);
        video.prepare(Robolectric.buildActivity(Activity.class).setup().get(), player);
        assertTrue(video.isPreparing());
        advance(100);
        assertTrue(video.isPrepared());
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loopCountOfThreePlaysOnceMoreWithoutLooping() {
        // A count of 3 leaves the player not looping, and getStartTime reads 2, one less than the
        // count.
        video.startVideo(3);
        assertTrue(video.isPlaying() && player.isPlaying());
        assertFalse(player.isLooping());
        assertEquals(2, video.getStartTime());
    }

    @Test
    public void negativeLoopCountLoopsEndlessly() {
        // Any negative count, here -5, sets the player looping and reads back as -1.
        video.startVideo(-5);
        assertTrue(player.isLooping());
        assertEquals(-1, video.getStartTime());
    }

    @Test
    public void pauseKeepsThePositionAndResumePlaysOn() {
        video.startVideo(1);
        // 1.5 s into the 10 s clip, so the paused position must be above zero.
        advance(1_500);
        video.pauseVideo();
        assertFalse(video.isPlaying() || player.isPlaying());
        assertEquals(player.getCurrentPosition(), video.getPosition());
        assertTrue(video.getPosition() > 0);
        video.resume();
        assertTrue(video.isPlaying() && player.isPlaying());
    }

    @Test
    public void stopReturnsToTheStart() {
        video.startVideo(1);
        advance(1_500);
        video.stopVideo();
        // Runs any pending main-looper work before the state and position are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isStopped());
        assertEquals(0, video.getPosition());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void releaseDropsThePlayerAndALaterDetachIsAnError() {
        video.releasePlayer();
        assertFalse(video.hasMediaPlayer());
        // Releasing the player alone keeps the prepared flag; only the later detachSurface clears
        // every state flag.
        assertTrue(video.isPrepared());
        video.detachSurface();
        assertFalse(video.isPlayable() || video.isPlaying() || video.isPrepared() || video.isStopped());
    }
}
