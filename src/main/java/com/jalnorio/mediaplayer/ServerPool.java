/*
 * getServers builds a fresh ordered list on each call, and markGood records the server to put
 * first next time.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The search servers to ask for a manifest. The one that answered last (saved in the player's
 * preferences) is asked first.
 */
public class ServerPool {
    private static final String PREF_KEY = "searchServer";
    private final ExoMediaPlayer player;
    private final String[] servers;

    public ServerPool(ExoMediaPlayer player, String[] servers) {
        this.player = player;
        // A null array gives an empty list.
        this.servers = servers == null ? new String[0] : servers;
    }

    public List<String> getServers() {
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = player.getPrefs();
        String last = prefs == null ? null : prefs.getString(PREF_KEY, null);
        for (String server : servers) {
            // Servers a, b, c with b saved give b, a, c. If the saved name matches none, the order
            // is unchanged.
            if (server.equals(last)) {
                list.add(0, server);
            } else {
                list.add(server);
            }
        }
        return list;
    }

    public void markGood(String server) {
        SharedPreferences prefs = player.getPrefs();
        if (prefs != null) {
            prefs.edit().putString(PREF_KEY, server).apply();
        }
    }
}
