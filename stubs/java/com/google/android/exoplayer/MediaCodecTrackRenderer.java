// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecTrackRenderer), which is not served.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

	public static class DecoderInitializationException extends Exception {
	}

	protected MediaCodecTrackRenderer(SampleSource source) {
		super(source);
	}
}
