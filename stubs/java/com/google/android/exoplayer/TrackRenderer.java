// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.TrackRenderer), which is not served.
// Renders nothing: it holds its source.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
	final SampleSource source;

	protected TrackRenderer(SampleSource source) {
		this.source = source;
	}

	@Override
	public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
	}
}
