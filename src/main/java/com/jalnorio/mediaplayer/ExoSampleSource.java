/*
 * Buffering and duration queries are answered from the proxy thread and the player, converted from
 * ms to the microseconds SampleSource uses.
 */
package com.jalnorio.mediaplayer;

import com.google.android.exoplayer.SampleSource;

/**
 * The player's segments as an ExoPlayer sample source, fetched from the start position on by its
 * own proxy thread.
 */
public class ExoSampleSource implements SampleSource {
    private final ExoMediaPlayer player;
    private final ProxyServerThread proxyThread;

    public ExoSampleSource(long startMs, ExoMediaPlayer player) {
        this.player = player;
        // Fetching starts as soon as the source is built; release() is what stops it.
        proxyThread = new ProxyServerThread(player, startMs);
        proxyThread.start();
    }

    public ProxyServerThread getProxyThread() {
        return proxyThread;
    }

    public long getBytesBuffered() {
        return proxyThread.getBytesBuffered();
    }

    @Override
    public long getBufferedPositionUs() {
        return proxyThread.getBufferedMs() * 1000;
    }

    @Override
    public long getDurationUs() {
        long duration = player.getDuration();
        // A duration of 0 or less is reported as -1.
        return duration <= 0 ? -1 : duration * 1000;
    }

    @Override
    public void release() {
        proxyThread.cancel();
    }
}
