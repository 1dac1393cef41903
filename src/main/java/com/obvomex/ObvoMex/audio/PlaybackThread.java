/*
 * Streams a fixed array of samples into an AudioTrack from a worker thread, one chunk of the
 * track's buffer size at a time. Progress comes from periodic position notifications, and the end
 * from a marker set at the sample count. stopPlayback only clears a flag that the writing loop
 * checks between chunks.
 */
package com.obvomex.ObvoMex.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;

/**
 * Plays 16-bit mono PCM samples (as RecordingThread records them) on its own thread, telling the listener
 * the progress (in ms) and the end of the playback.
 */
public class PlaybackThread {

    private final ShortBuffer samples;
    private final int numSamples;
    private final PlaybackListener listener;
    /**
     * Volatile because the caller's thread sets it and the writing loop reads it.
     */
    private volatile boolean shouldContinue;
    private volatile Thread thread;

    public PlaybackThread(short[] samples, PlaybackListener listener) {
        this.samples = ShortBuffer.wrap(samples);
        this.numSamples = samples.length;
        this.listener = listener;
    }

    public boolean playing() {
        return thread != null;
    }

    public void startPlayback() {
        // A second start while playing does nothing.
        if (thread != null) {
            return;
        }
        shouldContinue = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
        thread.start();
    }

    public void stopPlayback() {
        if (thread == null) {
            return;
        }
        shouldContinue = false;
        // Clearing the thread makes playing() report false and lets a new start begin at once,
        // without waiting for the loop to see the flag.
        thread = null;
    }

    private void play() {
        int bufferSize = AudioTrack.getMinBufferSize(RecordingThread.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            // Falls back to SAMPLE_RATE * 2 bytes, which is one second of 16-bit mono audio.
            bufferSize = RecordingThread.SAMPLE_RATE * 2;
        }
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RecordingThread.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // the callbacks come on the main thread (this thread has no looper)
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack track) {
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    // Converts the head position from samples to ms: after half of SAMPLE_RATE
                    // samples it reports 500.
                    listener.onProgress((int) (track.getPlaybackHeadPosition() * 1000L / RecordingThread.SAMPLE_RATE));
                }
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
                track.release();
                // Clearing the thread here is what makes playing() false after a natural end.
                thread = null;
                listener.onCompletion();
            }
        });
        // Gives about 30 progress callbacks per second of audio.
        audioTrack.setPositionNotificationPeriod(RecordingThread.SAMPLE_RATE / 30);
        audioTrack.setNotificationMarkerPosition(numSamples);
        audioTrack.play();

        // The buffer size is in bytes, and each sample takes two of them.
        short[] buffer = new short[bufferSize / 2];
        // A duplicate has its own position, so each playback reads from the start without moving
        // the shared buffer.
        ShortBuffer samples = this.samples.duplicate();
        samples.rewind();
        while (samples.position() < numSamples && shouldContinue) {
            int count = Math.min(numSamples - samples.position(), buffer.length);
            samples.get(buffer, 0, count);
            audioTrack.write(buffer, 0, count);
        }
        // When stopped, the track is released here; after a full write it is left to play out and
        // is released in onMarkerReached.
        if (!shouldContinue) {
            audioTrack.release();
        }
    }
}
