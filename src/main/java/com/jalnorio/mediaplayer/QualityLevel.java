package com.jalnorio.mediaplayer;

/**
 * One quality level of a manifest: its segments, and optionally a whole-file mp4 beside the
 * manifest.
 */
public class QualityLevel {
    String name;
    String label;
    String mp4;
    int height;
    int width;
    long size;
    Segment[] segments;

    /**
     * "720P" for a level 720 pixels high; the level name when the height is unknown.
     */
    String buildLabel() {
        return height > 0 ? height + "P" : name;
    }
}
