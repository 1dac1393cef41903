/*
 * Callback contract reporting int playback progress and completion.
 */
package com.obvomex.ObvoMex.audio;

public interface PlaybackListener {
    void onProgress(int progress);
    void onCompletion();
}
