package com.jalnorio.mediaplayer;

import android.view.SurfaceHolder;

/**
 * A video player that finds a movie's manifest through search servers and plays one of its
 * quality levels. Positions and durations are in milliseconds.
 */
public interface JalnorioMediaPlayer {

    enum PlayerState {
        Idle, Preparing, PreparingPaused, Prepared, Buffering, BufferingPaused, Paused, PLAYING, PlaybackCompleted
    }

    /**
     * Callbacks run on the main thread.
     */
    interface PlayerListener {
        void onStateChanged(JalnorioMediaPlayer player);

        void onVideoSizeChanged(JalnorioMediaPlayer player);
    }

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    void setUrl(String url);

    void setSearchServers(String[] servers);

    void setResolverServers(String[] servers);

    void setKeepScreenOn(boolean enabled);

    void setDisplay(SurfaceHolder display);

    void suspend();

    boolean isSuspended();

    void resume();

    void play();

    void prepare();

    void pause();

    void seekTo(long milliseconds);

    void stop();

    void release();

    long getDuration();

    boolean isPlaying();

    int getBufferedPercent();

    long getBufferedPosition();

    long getCurrentPosition();

    int getCurrentTrack();

    PlayerState getState();

    String[] getQualityLabels();

    int getQualityIndex();

    void setQuality(int index);

    void setQuality(int index, boolean persist);

    int getVideoHeight();

    int getVideoWidth();

    double getPlaybackSpeed();

    void setPlaybackSpeed(double speed);

    long getBytesBuffered();
}
