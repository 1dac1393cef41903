/*
 * Records 16-bit mono PCM at SAMPLE_RATE on a worker thread into a WAV file at
 * AudioFragment.getFilePath(). It hands each read buffer to the listener and calls
 * OnRecordingCompleted when the loop ends. startRecording spawns the worker and stopRecording
 * clears shouldContinue and joins it, so both sides share shouldContinue and thread. The file
 * starts with a blank 44-byte header, then samples are appended, and wavHeader overwrites the
 * start once the data length is known.
 */
package com.obvomex.ObvoMex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.obvomex.ObvoMex.ui.fragment.self_publish.AudioFragment;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone (16-bit mono PCM) on its own thread into the WAV file of AudioFragment.getFilePath(),
 * handing each buffer of samples to the listener as it comes, and telling it when the recording is complete.
 */
public class RecordingThread {

    private static final String TAG = "RecordingThread: %s";
    static final int SAMPLE_RATE = 44100;
    private static final int WAV_HEADER_SIZE = 44;

    private final AudioDataReceivedListener listener;
    /**
     * Written by stopRecording on the caller's thread and read by the loop on the worker, so it
     * must be volatile for the loop to see the change.
     */
    private volatile boolean shouldContinue;
    /**
     * Non-null while a recording has been started and not yet stopped; record clears it itself if
     * AudioRecord fails to initialise.
     */
    private volatile Thread thread;

    public RecordingThread(AudioDataReceivedListener listener) {
        this.listener = listener;
    }

    public boolean recording() {
        return thread != null;
    }

    public void startRecording() {
        // A second start while one is running is ignored rather than opening the file twice.
        if (thread != null) {
            return;
        }
        shouldContinue = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        thread.start();
    }

    public void stopRecording() {
        Thread worker = thread;
        if (worker == null) {
            return;
        }
        shouldContinue = false;
        // The join is skipped when stop is called from the worker itself, for example from a
        // listener callback, because a thread joining itself would wait forever.
        if (worker != Thread.currentThread()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; thread is still cleared below even though the
                // worker may still be finishing the file.
                Thread.currentThread().interrupt();
            }
        }
        // Cleared only after the join, so recording() stays true until the WAV header has been
        // written.
        thread = null;
    }

    private void record() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Fallback is one second of audio: 44100 samples × 2 bytes = 88200 bytes.
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            bufferSize = SAMPLE_RATE * 2;
        }
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            L.e(TAG, "audio record could not be initialized");
            // Clearing thread lets startRecording try again; on this path the listener gets no
            // OnRecordingCompleted call.
            thread = null;
            return;
        }
        // bufferSize is in bytes, so the short array holds half as many samples; bytes matches it
        // exactly, e.g. 3584 bytes gives 1792 samples.
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[samples.length * 2];
        long dataLength = 0;
        try {
            RandomAccessFile file = new RandomAccessFile(AudioFragment.getFilePath(), "rw");
            try {
                file.setLength(0);
                // Reserves the header space with zeros because the sizes in the header are only
                // known after recording stops.
                file.write(new byte[WAV_HEADER_SIZE]);
                record.startRecording();
                while (shouldContinue) {
                    int read = record.read(samples, 0, samples.length);
                    if (read > 0) {
                        // The same array is reused on every read and passed whole, so slots past
                        // read can still hold samples from an earlier read.
                        listener.onAudioDataReceived(samples);
                        // WAV stores samples little-endian; only the first read samples are
                        // converted.
                        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, 0, read);
                        file.write(bytes, 0, read * 2);
                        // For example, 1792 samples read adds 3584 bytes.
                        dataLength += read * 2;
                    }
                }
                record.stop();
                // Rewinds over the zero placeholder and writes the real header with the final data
                // size.
                file.seek(0);
                file.write(wavHeader(dataLength));
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // An IOException is only logged; the recorder is still released and the listener is
            // still told the recording completed.
            L.w(TAG, e);
        } finally {
            record.release();
        }
        L.d(TAG, "recorded " + dataLength + " bytes");
        listener.OnRecordingCompleted();
    }

    /**
     * The header of a WAV file of 16-bit mono PCM at SAMPLE_RATE with dataLength bytes of samples.
     */
    private static byte[] wavHeader(long dataLength) {
        // For 88200 data bytes the RIFF size is 88200 + 44 − 8 = 88236. The fmt chunk is 16 bytes:
        // format 1 (PCM), 1 channel, 44100 Hz, byte rate 88200, block align 2, 16 bits. The int
        // casts wrap past 2^31−1 bytes.
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataLength + WAV_HEADER_SIZE - 8)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
