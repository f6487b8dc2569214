// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecTrackRenderer), which is not served.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

	public static class DecoderInitializationException extends Exception {
		public DecoderInitializationException(String message) {
			super(message);
		}
	}

	protected MediaCodecTrackRenderer(SampleSource source) {
		super(source);
	}
}
