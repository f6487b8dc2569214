// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.ExoPlaybackException), which is not served.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
