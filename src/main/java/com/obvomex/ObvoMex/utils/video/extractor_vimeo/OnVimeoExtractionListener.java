package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

/**
 * Hears the end of a VimeoExtractor fetch, on the main thread.
 */
public interface OnVimeoExtractionListener {

    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
