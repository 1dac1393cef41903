package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import java.util.Map;

/**
 * A Vimeo video's playable streams.
 */
public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    /**
     * @return the stream URLs by quality, e.g. "360p" -> URL of the 360p MP4
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
