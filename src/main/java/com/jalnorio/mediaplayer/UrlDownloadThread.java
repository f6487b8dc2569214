package com.jalnorio.mediaplayer;

/**
 * Gets a source URL ready for the platform player off the main thread: waits while the player is
 * suspended, looks the URL up on the resolver servers, then hands the resolver to the listener.
 */
public class UrlDownloadThread extends Thread {

    public interface DownloadListener {
        void prepareSource(UrlResolver resolver);
    }

    private final ExoMediaPlayer player;
    private final String url;
    private final DownloadListener listener;
    private volatile boolean cancelled = false;

    public UrlDownloadThread(ExoMediaPlayer player, String url, DownloadListener listener) {
        this.player = player;
        this.url = url;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        ServerSearchThread.waitWhileSuspended(player);
        UrlResolver resolver = player.resolver != null ? player.resolver : new UrlResolver(player, null);
        resolver.lookup(ProxyServerThread.wrap(url));
        if (!cancelled) {
            listener.prepareSource(resolver);
        }
    }
}
