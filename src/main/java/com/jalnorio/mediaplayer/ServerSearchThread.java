/*
 * run waits out a suspension, builds the manifest, and hands it to the listener on this background
 * thread. Nothing is delivered after cancel() or when no manifest was found. fetch and
 * waitWhileSuspended are also used by the segment proxy, and singleFileManifest gives a plain file
 * a one-level manifest.
 */
package com.jalnorio.mediaplayer;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the manifest of the player's URL in the background. A ".json" URL is the manifest
 * itself; when it can't be read, each search server is asked for it ("?url="). Any other URL is
 * one media file, described by a one-level manifest. While the player is suspended the thread
 * waits; an interrupt (resume) wakes it.
 */
public class ServerSearchThread extends Thread {

    /**
     * Called at most once per thread, on that thread rather than the main thread.
     */
    public interface ServerSearchListener {
        void loadManifest(JSONObject manifest);
    }

    private final ExoMediaPlayer player;
    private final ServerSearchListener listener;
    /**
     * Volatile because cancel() runs on a different thread than run().
     */
    private volatile boolean cancelled = false;

    public ServerSearchThread(ExoMediaPlayer player, ServerSearchListener listener) {
        this.player = player;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        // The interrupt ends a wait in waitWhileSuspended.
        interrupt();
    }

    @Override
    public void run() {
        String url = player.getUrl();
        if (url == null) {
            return;
        }
        waitWhileSuspended(player);
        JSONObject manifest = null;
        if (url.toLowerCase().endsWith(".json")) {
            try {
                // wrap turns a plain path into a file: URL, so a local manifest is read from disk.
                manifest = new JSONObject(new String(fetch(ProxyServerThread.wrap(url)), "UTF-8"));
            } catch (Exception e) {
                Log.d("JalnorioMediaPlayer", "manifest " + url + ": " + e);
            }
            ServerPool pool = player.getServerList();
            for (String server : pool.getServers()) {
                // If the manifest was read directly, no server is asked. Otherwise servers are
                // tried in the pool's order until one answers, and cancel stops the search between
                // requests.
                if (manifest != null || cancelled) {
                    break;
                }
                try {
                    // The URL is percent-encoded, so ':' and '/' become %3A and %2F and a space
                    // becomes '+'.
                    manifest = new JSONObject(new String(fetch(server + "?url=" + URLEncoder.encode(url, "UTF-8")), "UTF-8"));
                    // Reached only when the response parsed as JSON.
                    pool.markGood(server);
                } catch (Exception e) {
                    Log.d("JalnorioMediaPlayer", "search " + server + ": " + e);
                }
            }
        } else {
            manifest = singleFileManifest(url);
        }
        if (!cancelled && manifest != null) {
            listener.loadManifest(manifest);
        }
    }

    /**
     * Sleeps in 60-second steps, so a resume without an interrupt is noticed within a minute. The
     * caught InterruptedException clears the interrupt status, so a later call waits again.
     */
    static void waitWhileSuspended(ExoMediaPlayer player) {
        while (player.isSuspended() && !Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A manifest with one level whose single segment and mp4 are the file itself. The duration
     * is read from the media when the platform can.
     */
    static JSONObject singleFileManifest(String url) {
        // The part after the last '/', or the whole string when there is none.
        String name = url.substring(url.lastIndexOf('/') + 1);
        double duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String source = ProxyServerThread.wrap(url);
            if (source.startsWith("file:")) {
                retriever.setDataSource(ProxyServerThread.localPath(source));
            } else {
                retriever.setDataSource(source, new HashMap<String, String>());
            }
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                // Turns millisecond text into seconds: "93500" becomes 93.5.
                duration = Long.parseLong(ms) / 1000.0;
            }
        } catch (RuntimeException e) {
            Log.d("JalnorioMediaPlayer", "duration " + url + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        try {
            JSONObject level = new JSONObject();
            level.put("mp4", name);
            // The only segment starts at 0, so any start position begins with it.
            level.put("list", new JSONArray().put(new JSONObject().put("filename", name).put("start", 0)));
            return new JSONObject().put("duration", duration)
                .put("levels", new JSONObject().put("original", level));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads a whole http(s) or file: URL.
     */
    static byte[] fetch(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("file:")) {
            in = new FileInputStream(ProxyServerThread.localPath(url));
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 10 s to connect and 20 s between reads.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status outside 200–299 becomes an IOException carrying the code.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
