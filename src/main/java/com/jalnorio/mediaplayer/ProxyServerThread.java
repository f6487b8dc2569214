package com.jalnorio.mediaplayer;

import android.util.Log;

/**
 * Stands between the segment server and the sample source: it fetches the selected level's
 * segments in order, from the one holding the start position, into the player's byte cache. It
 * waits while the player is suspended; an interrupt (resume) wakes it.
 */
public class ProxyServerThread extends Thread {
    private final ExoMediaPlayer player;
    private final long startMs;
    private volatile boolean cancelled = false;
    private volatile long bytesBuffered = 0;
    /** Milliseconds of media fetched, counted from 0. */
    private volatile long bufferedMs;

    public ProxyServerThread(ExoMediaPlayer player, long startMs) {
        this.player = player;
        this.startMs = startMs;
        this.bufferedMs = startMs;
    }

    /**
     * The form the proxy reads a URL in: a plain file path becomes a file: URL; URLs with a
     * scheme stay as they are.
     */
    public static String wrap(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }

    static String localPath(String fileUrl) {
        return fileUrl.replaceFirst("^file:(//)?", "");
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    public long getBytesBuffered() {
        return bytesBuffered;
    }

    public long getBufferedMs() {
        return bufferedMs;
    }

    @Override
    public void run() {
        Segment[] segments = player.getSegments();
        ByteCache cache = player.getCache();
        String base = player.getUrl();
        int first = 0;
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].start * 1000 <= startMs) {
                first = i;
            }
        }
        for (int i = first; i < segments.length && !cancelled; i++) {
            ServerSearchThread.waitWhileSuspended(player);
            String url = UrlResolver.normalize(wrap(base) + "/../" + segments[i].filename);
            if (player.resolver != null) {
                url = player.resolver.resolve(url);
            }
            try {
                byte[] data = cache.get(url);
                if (data == null) {
                    data = ServerSearchThread.fetch(url);
                    cache.put(url, data);
                }
                bytesBuffered += data.length;
                bufferedMs = i + 1 < segments.length ? (long) (segments[i + 1].start * 1000) : player.getDuration();
            } catch (Exception e) {
                Log.d("JalnorioMediaPlayer", "segment " + url + ": " + e);
                return;
            }
        }
    }
}
