package com.lanviza.media.video;

/**
 * A source of recorded video, carried along with a capture.
 */
public interface VideoSource {
}
