package com.jalnorio.mediaplayer;

import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a media URL into the one to play: "/../" segments are normalized away, and a URL that a
 * resolver server mapped (lookup, on a background thread) is replaced by its answer.
 */
public class UrlResolver {
    private final ExoMediaPlayer player;
    private final String[] servers;
    private final Map<String, String> resolved = new HashMap<String, String>();

    public UrlResolver(ExoMediaPlayer player, String[] servers) {
        this.player = player;
        this.servers = servers == null ? new String[0] : servers;
    }

    static String normalize(String url) {
        try {
            return new URI(url).normalize().toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Asks the resolver servers, in order, for the address to play; the first non-empty answer
     * is kept. Network: call off the main thread.
     */
    public void lookup(String url) {
        String key = normalize(url);
        for (String server : servers) {
            try {
                String answer = new String(ServerSearchThread.fetch(server + "?url=" + URLEncoder.encode(key, "UTF-8")), "UTF-8").trim();
                if (answer.length() > 0) {
                    synchronized (resolved) {
                        resolved.put(key, answer);
                    }
                    return;
                }
            } catch (Exception e) {
                Log.d("JalnorioMediaPlayer", "resolve " + server + ": " + e);
            }
        }
    }

    public String resolve(String url) {
        String key = normalize(url);
        synchronized (resolved) {
            String answer = resolved.get(key);
            return answer != null ? answer : key;
        }
    }
}
