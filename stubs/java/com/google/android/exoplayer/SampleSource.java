// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.SampleSource), which is not served.
// Only what the clock-driven stand-in player reads: buffered position and duration.
package com.google.android.exoplayer;

public interface SampleSource {
	/** Microseconds buffered from the start of the media. */
	long getBufferedPositionUs();

	/** Microseconds of media, or -1 when unknown. */
	long getDurationUs();

	void release();
}
