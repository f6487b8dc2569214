package com.jalnorio.mediaplayer;

/**
 * A segment file of a quality level, named relative to the manifest; start is in seconds.
 */
public class Segment {
    String filename;
    double start;
}
