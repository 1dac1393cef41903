/*
 * Callback contract: receives short sample buffers and a recording-completed signal.
 */
package com.obvomex.ObvoMex.audio;

public interface AudioDataReceivedListener {
    void onAudioDataReceived(short[] data);
    void OnRecordingCompleted();
}
