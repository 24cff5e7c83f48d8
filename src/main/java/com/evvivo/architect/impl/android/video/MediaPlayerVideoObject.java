/*
 * Wraps an Android MediaPlayer that draws into a SurfaceTexture and keeps its own status, saved
 * playback position and texture id for the VideoObject abstraction. The expected order is
 * createSurfaceTexture, then prepare, which sets the data source and surface and starts async
 * preparation, then onPrepared once the player is ready, and then startVideo, resume, pauseVideo
 * or stopVideo. detachSurface and attachSurface swap the output surface and keep the saved
 * position. releasePlayer frees the player. Status changes come from these calls and also from
 * setError and setStopped.
 */
package com.evvivo.architect.impl.android.video;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.evvivo.architect.abstraction.video.VideoObject;

import java.io.IOException;

public class MediaPlayerVideoObject implements VideoObject {
    private static final String LOG_TAG = "MediaPlayerVideoObject";
    private final long handle;
    private final String source;
    /**
     * -1 means no texture, which is what hasTexture tests and resetTexture restores.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture = null;
    private float aspectRatio = 1.0f;
    /**
     * Playback position in milliseconds, as MediaPlayer reports it. onPrepared seeks here, so a
     * paused or detached video resumes where it left off.
     */
    private int position = 0;
    private Status status = Status.INIT;
    private boolean looping = false;
    private boolean muted = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds whatever play received. startVideo passes the loop count minus one, or -1 when
     * looping.
     */
    private int startTime = 0;
    private boolean surfaceDetached = false;

    public MediaPlayerVideoObject(long handle, String source) {
        this.handle = handle;
        this.source = source;
    }

    public static String stripAssetPrefix(String source) {
        if (source.contains("/android_asset/")) {
            return source.substring(source.indexOf("/android_asset/") + "/android_asset/".length());
        }
        return source;
    }

    @Override
    public boolean hasStarted() {
        // PREPARED is not counted, so a prepared video that has never played reports false.
        // STOPPED is counted.
        return status == Status.PLAYING || status == Status.PAUSED || status == Status.STOPPED;
    }

    @Override
    public void stopVideo() {
        // Pausing and rewinding the player keeps it prepared, so it can be started again without
        // calling prepare. Status and position are reset even when there is no player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
        position = 0;
        status = Status.STOPPED;
    }

    @Override
    public void play(int startTime) {
        // During async preparation the call is ignored entirely, so startTime is not recorded
        // either.
        if (status != Status.PREPARING) {
            status = Status.PLAYING;
            this.startTime = startTime;
        }
    }

    @Override
    public void prepare(Activity context, MediaPlayer mediaPlayer) throws IOException {
        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // For example, 1920 by 1080 gives about 1.778. The cast keeps the division from
                // being integer division.
                aspectRatio = width / (float) height;
            }
        });
        if (source.contains("/android_asset/")) {
            String assetPath = stripAssetPrefix(source);
            //noinspection resource
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
            try {
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // The player holds its own reference once setDataSource returns, so the descriptor
                // is closed here, and also when setDataSource fails.
                descriptor.close();
            }
        } else {
            if (source.startsWith("file://")) {
                this.mediaPlayer.setDataSource(source.substring("file://".length()));
            } else {
                this.mediaPlayer.setDataSource(source);
            }
        }
        // The Java Surface is released right after it is handed over. Only the player's binding to
        // the texture is used from then on.
        Surface surface = new Surface(surfaceTexture);
        this.mediaPlayer.setSurface(surface);
        surface.release();

        // Set before prepareAsync so that onPrepared can tell that this preparation is the one
        // completing.
        status = Status.PREPARING;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void resume() {
        // Needs a texture, a player and a player that is not already playing. If any of these is
        // missing, the call does nothing and the status is left as it is.
        if (hasTexture() && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            startPlayback();
            status = Status.PLAYING;
        }
    }

    // A negative loop count loops the video endlessly.
    @Override
    public void startVideo(int loopCount) {
        // Any negative count loops. For example, loopCount 3 gives no looping and play(2).
        // loopCount -1 gives looping and play(-1). loopCount 0 also gives play(-1), but without
        // looping.
        looping = loopCount < 0;
        startPlayback();
        play(looping ? -1 : loopCount - 1);
    }

    @Override
    public void pauseVideo() {
        savePausePosition();
        status = Status.PAUSED;
    }

    @Override
    public void createSurfaceTexture(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        this.textureId = textureId;
    }

    @Override
    public void resetTexture() {
        // The SurfaceTexture itself is kept. Only the id and the detached flag are cleared.
        this.textureId = -1;
        surfaceDetached = false;
    }

    @Override
    public boolean isPlaying() {
        return status == Status.PLAYING;
    }

    @Override
    public boolean isSurfaceDetached() {
        return surfaceDetached;
    }

    @Override
    public void setStopped() {
        status = Status.STOPPED;
    }

    @Override
    public boolean isPlayable() {
        // Unlike hasStarted, PREPARED counts as playable and STOPPED does not.
        return status == Status.PLAYING || status == Status.PAUSED || status == Status.PREPARED;
    }

    @Override
    public void detachSurface() {
        // Any exception from pausing or clearing the surface sets ERROR. savePausePosition then
        // skips the player from that point on.
        try {
            savePausePosition();
            surfaceDetached = true;
            mediaPlayer.setSurface(null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't pause media player, status will be set to ERROR.", e);
            status = Status.ERROR;
        }
    }

    @Override
    public void setError() {
        status = Status.ERROR;
    }

    @Override
    public long getHandle() {
        return handle;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public void onPrepared() {
        // Only a PREPARING status moves to PREPARED. A status set while preparing, such as STOPPED
        // or ERROR, is kept.
        if (status == Status.PREPARING) {
            status = Status.PREPARED;
        }
        if (position >= 0) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public boolean isStopped() {
        return status == Status.STOPPED;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public boolean isPreparing() {
        return status == Status.PREPARING;
    }

    @Override
    public Object getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void releasePlayer() {
        if (mediaPlayer != null) {
            // The check is repeated inside the lock, so two concurrent calls cannot both release
            // the player. After this, hasMediaPlayer reports false.
            synchronized (this) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    @Override
    public boolean hasTexture() {
        return textureId != -1;
    }

    @Override
    public boolean isPrepared() {
        return status == Status.PREPARED;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    @Override
    public void attachSurface() {
        Surface surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        surface.release();
    }

    private void savePausePosition() {
        // A player in ERROR is not touched. The position is saved only if the player was actually
        // playing.
        if(status != Status.ERROR) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                int position = mediaPlayer.getCurrentPosition();
                // A zero reading does not overwrite a position saved earlier.
                if (position > 0) {
                    this.position = position;
                }
            }
        }
    }

    private void startPlayback() {
        // Looping is applied on every start, so resume reuses the mode chosen by startVideo.
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
    }
}
