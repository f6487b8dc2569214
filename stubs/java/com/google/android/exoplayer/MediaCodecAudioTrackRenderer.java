// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecAudioTrackRenderer), which is not served.
// Plays no sound.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
	public MediaCodecAudioTrackRenderer(SampleSource source) {
		super(source);
	}
}
