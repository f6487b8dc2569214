// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.ExoPlayer), which is not served.
// A renderer stand-in: it decodes and plays nothing. It reports the playback states and a
// position driven by the clock while it is ready and meant to play, up to the source's duration.
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

public interface ExoPlayer {

	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;

	interface Listener {
		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayWhenReadyCommitted();

		void onPlayerError(ExoPlaybackException error);
	}

	interface ExoPlayerComponent {
		void handleMessage(int messageType, Object message) throws ExoPlaybackException;
	}

	final class Factory {
		private Factory() {
		}

		/**
		 * All three arguments are ignored and a clock-driven player is returned, whereas ExoPlayer
		 * r1 builds a player that runs on its own playback thread.
		 */
		public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
			return new ClockPlayer();
		}
	}

	void addListener(Listener listener);

	void prepare(TrackRenderer... renderers);

	void sendMessage(ExoPlayerComponent target, int messageType, Object message);

	void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	int getPlaybackState();

	long getCurrentPosition();

	long getBufferedPosition();

	void seekTo(long positionMs);

	void stop();

	void release();

	/** The clock-driven player behind Factory.newInstance. */
	final class ClockPlayer implements ExoPlayer {
		private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
		private SampleSource source;
		private int state = STATE_IDLE;
		private boolean playWhenReady;
		private long basePositionMs;
		private long baseClockMs;

		@Override
		public void addListener(Listener listener) {
			listeners.add(listener);
		}

		/**
		 * Preparing finishes inside this call, with listeners told of PREPARING and then READY on
		 * the caller's thread, whereas ExoPlayer r1 prepares asynchronously on its playback
		 * thread.
		 */
		@Override
		public synchronized void prepare(TrackRenderer... renderers) {
			source = renderers.length > 0 ? renderers[0].source : null;
			baseClockMs = SystemClock.elapsedRealtime();
			setPlaybackState(STATE_PREPARING);
			setPlaybackState(STATE_READY);
		}

		/**
		 * The message is handled at once on the caller's thread, unlike ExoPlayer r1, which
		 * delivers it later on its playback thread.
		 */
		@Override
		public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
			blockingSendMessage(target, messageType, message);
		}

		@Override
		public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
			try {
				target.handleMessage(messageType, message);
			} catch (ExoPlaybackException e) {
				for (Listener listener : listeners) {
					listener.onPlayerError(e);
				}
			}
		}

		@Override
		public synchronized void setPlayWhenReady(boolean playWhenReady) {
			if (this.playWhenReady != playWhenReady) {
				basePositionMs = getCurrentPosition();
				baseClockMs = SystemClock.elapsedRealtime();
				this.playWhenReady = playWhenReady;
				notifyState();
				for (Listener listener : listeners) {
					listener.onPlayWhenReadyCommitted();
				}
			}
		}

		@Override
		public boolean getPlayWhenReady() {
			return playWhenReady;
		}

		@Override
		public synchronized int getPlaybackState() {
			if (state == STATE_READY && durationMs() >= 0 && getCurrentPosition() >= durationMs()) {
				state = STATE_ENDED;
			}
			return state;
		}

		@Override
		public synchronized long getCurrentPosition() {
			long position = basePositionMs;
			if (playWhenReady && state == STATE_READY) {
				position += SystemClock.elapsedRealtime() - baseClockMs;
			}
			long duration = durationMs();
			return duration >= 0 ? Math.min(position, duration) : position;
		}

		@Override
		public long getBufferedPosition() {
			SampleSource s = source;
			if (s == null) {
				return getCurrentPosition();
			}
			return Math.max(getCurrentPosition(), s.getBufferedPositionUs() / 1000);
		}

		@Override
		public synchronized void seekTo(long positionMs) {
			basePositionMs = positionMs;
			baseClockMs = SystemClock.elapsedRealtime();
			if (state == STATE_ENDED) {
				state = STATE_READY;
			}
			notifyState();
		}

		@Override
		public synchronized void stop() {
			basePositionMs = getCurrentPosition();
			if (source != null) {
				source.release();
				source = null;
			}
			setPlaybackState(STATE_IDLE);
		}

		@Override
		public void release() {
			stop();
			listeners.clear();
		}

		private long durationMs() {
			SampleSource s = source;
			return s == null || s.getDurationUs() < 0 ? -1 : s.getDurationUs() / 1000;
		}

		private void setPlaybackState(int newState) {
			if (state != newState) {
				state = newState;
				notifyState();
			}
		}

		private void notifyState() {
			for (Listener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, state);
			}
		}
	}
}
