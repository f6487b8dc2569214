package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

/**
 * Remembers where each URL was left: the position is saved in the player's preferences when
 * playback pauses or save() is called, and forgotten when the movie plays to its end.
 */
public class PlaybackTracker implements JalnorioMediaPlayer.PlayerListener {
    private static final String KEY_PREFIX = "position:";
    private final ExoMediaPlayer player;

    public PlaybackTracker(ExoMediaPlayer player) {
        this.player = player;
        player.addListener(this);
    }

    public void save() {
        String url = player.getUrl();
        SharedPreferences prefs = player.getPrefs();
        if (url != null && prefs != null && player.getState() != JalnorioMediaPlayer.PlayerState.Idle) {
            prefs.edit().putLong(KEY_PREFIX + url, player.getCurrentPosition()).apply();
        }
    }

    /**
     * The saved position of the URL in ms, or 0.
     */
    public long getSavedPosition(String url) {
        SharedPreferences prefs = player.getPrefs();
        return prefs == null || url == null ? 0 : prefs.getLong(KEY_PREFIX + url, 0);
    }

    @Override
    public void onStateChanged(JalnorioMediaPlayer p) {
        JalnorioMediaPlayer.PlayerState state = p.getState();
        if (state == JalnorioMediaPlayer.PlayerState.Paused) {
            save();
        } else if (state == JalnorioMediaPlayer.PlayerState.PlaybackCompleted && player.getUrl() != null) {
            player.getPrefs().edit().remove(KEY_PREFIX + player.getUrl()).apply();
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer p) {
    }
}
