/*
 * Declares the controls of a video that plays into a GL texture. It is prepared from a
 * caller-owned MediaPlayer, started with a loop count, paused, resumed and stopped. It is drawn
 * through a surface texture built from a texture id that can be attached and detached. The query
 * methods report its state, position, source, aspect ratio and native handle.
 */
package com.evvivo.architect.abstraction.video;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A video played into a GL texture. The caller owns the MediaPlayer, hands it to prepare() and
 * calls onPrepared() from the player's prepared callback.
 */
public interface VideoObject {

    boolean hasStarted();

    void stopVideo();

    void play(int startTime);

    void prepare(Activity context, MediaPlayer mediaPlayer) throws IOException;

    void setMuted(boolean muted);

    void resume();

    void startVideo(int loopCount);

    void pauseVideo();

    void createSurfaceTexture(int textureId);

    void resetTexture();

    boolean isPlaying();

    boolean isSurfaceDetached();

    void setStopped();

    boolean isPlayable();

    void detachSurface();

    void setError();

    long getHandle();

    int getStartTime();

    void onPrepared();

    int getPosition();

    boolean isMuted();

    int getTextureId();

    boolean isStopped();

    String getSource();

    boolean isPreparing();

    Object getSurfaceTexture();

    void releasePlayer();

    boolean hasTexture();

    boolean isPrepared();

    float getAspectRatio();

    boolean hasMediaPlayer();

    void attachSurface();

    /**
     * The stages a video object can be in, from INIT through PREPARING and PREPARED to PLAYING,
     * PAUSED or STOPPED, with ERROR as a separate outcome.
     */
    enum Status {
        INIT, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, ERROR
    }
}
