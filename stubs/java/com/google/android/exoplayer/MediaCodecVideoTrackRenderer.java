// Stand-in for ExoPlayer r1.1-r1.3 (com.google.android.exoplayer.MediaCodecVideoTrackRenderer), which is not served.
// Draws nothing.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

	public interface EventListener {
		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

		void onDrawnToSurface(Surface surface);

		void onDroppedFrames(int count, long elapsed);

		void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

		void onCryptoError(MediaCodec.CryptoException e);
	}

	public static final int MSG_SET_SURFACE = 1;

	public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode,
			long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
			int maxDroppedFrameCountToNotify) {
		// Every argument but the source is ignored, so the listener never receives events, unlike
		// ExoPlayer's renderer.
		super(source);
	}
}
