package com.lanviza.capture;

import com.lanviza.media.video.VideoSource;

import java.util.Map;

public class CaptureBundle {

    public final Map metadata;

    public final byte[] payload;

    public final VideoSource source;

    public CaptureBundle(Map metadata, byte[] payload, VideoSource video) {
        this.metadata = metadata;
        this.payload = payload;
        this.source = video;
    }

}
