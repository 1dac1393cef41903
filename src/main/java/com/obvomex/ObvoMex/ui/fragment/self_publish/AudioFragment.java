/*
 * Records up to 30 seconds of microphone audio, plays it back, and hands it to a publish screen. A
 * RecordingThread feeds sample chunks to a live waveform view, and a java.util.Timer counts the 30
 * seconds down. When the thread reports completion, the fragment snapshots the waveform into a
 * bitmap, reads the file at getFilePath() back as 16-bit samples, and builds a PlaybackThread from
 * them. Play, delete and publish only work after that step. Publishing saves the snapshot as a
 * JPEG, starts PublishActivity and sets isDeleted so that onResume returns the screen to its
 * pre-recording state.
 */
package com.obvomex.ObvoMex.ui.fragment.self_publish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audio.AudioDataReceivedListener;
import com.obvomex.ObvoMex.audio.PlaybackListener;
import com.obvomex.ObvoMex.audio.PlaybackThread;
import com.obvomex.ObvoMex.audio.RecordingThread;
import com.obvomex.ObvoMex.audio.WaveformView;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseContainerFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state moves through three stages: initial (record button only), recording (waveform plus
 * countdown), and recorded (play, delete and publish buttons, with the waveform snapshot shown).
 */
public class AudioFragment extends BaseContainerFragment {
    private WaveformView mRealtimeWaveformView; // Draws samples as they are recorded
    /**
     * Its listener is supplied once in initView; the record button toggles it through recording(),
     * startRecording() and stopRecording().
     */
    private RecordingThread mRecordingThread;
    /**
     * Created only in createAudioView, and only when samples were read, so it stays null until a
     * recording has completed; the play button is disabled until then.
     */
    private PlaybackThread mPlaybackThread;

    private Button publishButton;
    private Button deleteButton;
    private ImageView recordButton;
    private ImageView playButton;
    private TextView mAudioTxt;

    private TextView mTimerTxt;
    private ImageView waveimg;
    /**
     * Static, so every AudioFragment instance shares it; runPlayTimerTask replaces it with a new
     * Timer on each playback start, and the stop paths cancel whichever Timer it currently holds.
     */
    private static Timer playTimer;
    /**
     * Also static; assigned by runRecordingTask, which only runs after recording starts, and
     * cancelled by the record button's stop branch and by onStop.
     */
    private static Timer recordingTimer;

   /**
    * Replaced in onCreate by the "AccessLevel" argument list and passed unchanged to
    * PublishActivity.
    */
   ArrayList<String> mAccessLevelList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Request codes that onRequestPermissionsResult matches to decide what to do after each
     * permission dialog.
     */
    private static final int REQUEST_RECORD_AUDIO = 13;
    private static final int REQUEST_WRITE_FILES = 14;

    /**
     * Whole seconds recorded, recomputed on each countdown tick as 30 - recordingSecondsLeft;
     * after 12 ticks, 18 seconds are left and this holds 12. The playback timer stops when it
     * counts up to this value.
     */
    private long mRecordedTime;
    /**
     * Snapshot of the live waveform taken when recording completes; it is shown in waveimg after
     * the live view is hidden and is compressed to JPEG on publish.
     */
    private Bitmap mBitmap;
    /**
     * Set when publish launches PublishActivity; onResume then resets the UI and clears it, and
     * onStop skips restoring the playback UI while it is set.
     */
    private boolean isDeleted = false;
    private long playTimeIniVal = 0;
    private long recordingSecondsLeft = 30;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        mActivity = getActivity();
        // getArguments() must be non-null here, and the publish click reads it again for the
        // category extras.
        mAccessLevelList = getArguments().getStringArrayList("AccessLevel");
    }

    //Set BaseContainerFragment Title
    @Override
    protected CharSequence getTitle() {
        return "Publish Audio";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on return from PublishActivity and repeats the reset that a confirmed delete
        // performs, but leaves the recorded file on disk.
        if (isDeleted) {
            isDeleted = false;
            deleteButton.setEnabled(false);
            playButton.setEnabled(false);
            mTimerTxt.setText("30 Sec");
            deleteButton.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            mAudioTxt.setVisibility(View.VISIBLE);
            waveimg.setVisibility(View.GONE);
            mRealtimeWaveformView.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.record_btn);
        }
    }

    private void initView(View view) {
        mRealtimeWaveformView = view.findViewById(R.id.recordingWaveformView);
        mAudioTxt = view.findViewById(R.id.audioTxt);
        mTimerTxt = view.findViewById(R.id.timer);
        waveimg = view.findViewById(R.id.waveimg);
        // The completion callback wraps its view changes in runOnUiThread and then calls
        // createAudioView, which posts its own UI updates in the same way.
        mRecordingThread = new RecordingThread(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                mRealtimeWaveformView.setSamples(data);
            }

            @Override
            public void OnRecordingCompleted() {
                // Captured from the live view before playback hides it, at the view's current
                // width and height, so waveimg can keep showing the final waveform.
                mBitmap = getBitmapFromView(mRealtimeWaveformView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setImageResource(R.drawable.play2_btn);
                        if (mBitmap != null) {
                            waveimg.setVisibility(View.VISIBLE);
                            waveimg.setImageBitmap(mBitmap);
                        }
                    }
                });

                createAudioView();
            }
        });

        recordButton = view.findViewById(R.id.ivrecord);
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same button starts and stops recording; the stop branch cancels the
                // countdown first so it cannot call stopRecording a second time.
                if (!mRecordingThread.recording()) {
                    startAudioRecordingSafe();
                } else {
                    recordingTimer.cancel();
                    mRecordingThread.stopRecording();
                    // Shows the final length with two digits; 7 recorded seconds displays as "07
                    // Sec".
                    mTimerTxt.setText(String.format("%02d", mRecordedTime) + " Sec");
                }
            }
        });

        playButton = view.findViewById(R.id.ivplay);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starting playback hides the live waveform and counts seconds upward; stopping it
                // cancels that count, shows the recorded length again and restores the snapshot.
                if (!mPlaybackThread.playing()) {
                    mPlaybackThread.startPlayback();
                    runPlayTimerTask();
                    Log.d("MEER", "Player start");
                    playButton.setImageResource(R.drawable.stop2);
                    mRealtimeWaveformView.setVisibility(View.GONE);
                } else {
                    mPlaybackThread.stopPlayback();
                    playTimer.cancel();
                    Log.d("MEER", "Player stopped");

                    playButton.setImageResource(R.drawable.play2_btn);
                    mTimerTxt.setText(String.format("%02d", mRecordedTime) + " Sec");
                    mRealtimeWaveformView.setVisibility(View.VISIBLE);
                    mAudioTxt.setVisibility(View.GONE);
                    if (mBitmap != null) {
                        waveimg.setVisibility(View.VISIBLE);
                        waveimg.setImageBitmap(mBitmap);
                    }
                }
            }
        });

        deleteButton = view.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMsg("Are you sure you want to delete this recording?", true);
            }
        });

        publishButton = (Button) view.findViewById(R.id.btnPublish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Set before starting the activity, so the onResume that follows the return finds
                // it true and resets the screen.
                isDeleted = true;

                // Must run while mBitmap holds the snapshot from the last completed recording.
                storeBitmapToStorage();
                Intent publishTopic = new Intent(getContext(), PublishActivity.class);
                publishTopic.putExtra("Type", 1);
                publishTopic.putExtra("File_path", AudioFragment.getFilePath());
                publishTopic.putExtra("AccessLevel", mAccessLevelList);
                publishTopic.putExtra("RecordTime", mRecordedTime);
                publishTopic.putExtra("feedCategoryID", getArguments().getInt("feedCategoryID"));
                publishTopic.putExtra("feedCategoryName", getArguments().getString("feedCategoryName"));
                startActivity(publishTopic);
            }
        });

        // Both buttons stay disabled until createAudioView enables them after a recording
        // completes.
        playButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * If reading the file throws, samples stays null and no playback thread is built: delete and
     * publish still appear, but play stays disabled. hasSamples is final so the Runnable can
     * capture it.
     */
    private void createAudioView() {
        short[] samples = null;
        try {
            samples = getAudioSample();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (samples != null)
            mPlaybackThread = new PlaybackThread(samples, new PlaybackListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onCompletion() {
                    if (mBitmap != null) {
                        waveimg.setVisibility(View.VISIBLE);
                        waveimg.setImageBitmap(mBitmap);
                        mAudioTxt.setVisibility(View.GONE);
                    }
                    // Called on natural end of playback so the thread's playing() state resets and
                    // the next play click starts it again.
                    mPlaybackThread.stopPlayback();
                }
            });
        final boolean hasSamples = samples != null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(hasSamples);
                deleteButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                publishButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        // Stops any recording in progress and its countdown. If playback exists, it stops it and
        // its timer, and restores the snapshot UI unless a publish is pending.
        super.onStop();
        if (mRecordingThread != null) {
            mRecordingThread.stopRecording();
            if (recordingTimer != null) {
                recordingTimer.cancel();
            }
            mTimerTxt.setText(String.format("%02d", mRecordedTime) + " Sec");
        }
        if (mPlaybackThread != null) {
            if (!isDeleted) {
                if (mBitmap != null) {
                    waveimg.setVisibility(View.VISIBLE);
                    waveimg.setImageBitmap(mBitmap);
                }
                mAudioTxt.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.play2_btn);
            }
            if (mPlaybackThread != null) {
                mPlaybackThread.stopPlayback();
            }
            if (playTimer != null){
            playTimer.cancel();}
        }


    }

    /**
     * Both permissions are checked, microphone first. A missing one triggers only its request and
     * nothing else; recording does not start on its own after a grant, so the user taps record
     * again.
     */
    private void startAudioRecordingSafe() {
        // check permission
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            // permission was granted, yay!

            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {

                // permission was granted, yay!
                if (mRealtimeWaveformView.getVisibility() == View.GONE) {
                    mAudioTxt.setVisibility(View.GONE);
                    mRealtimeWaveformView.setVisibility(View.VISIBLE);
                }
                recordButton.setImageResource(R.drawable.stop);
                mAudioTxt.setVisibility(View.GONE);
                playButton.setEnabled(false);
                deleteButton.setEnabled(false);
                // Recording starts before the countdown; the first tick comes one second later.
                mRecordingThread.startRecording();
                runRecordingTask();
            } else {
                requestFileWritePermission();
            }


        } else {
            // need to request permission
            requestMicrophonePermission();
        }
    }

    private void startrecordingTimer(long recordTime) {
    }

    private void startPlayTimer() {
    }

    /**
     * Counts playback seconds up from 0, ticking every 1000 ms after a 1000 ms delay. With
     * mRecordedTime 5, ticks show 1 through 5, and the fifth tick cancels the task, stops playback
     * and restores the play icon.
     */
    private void runPlayTimerTask() {
        playTimeIniVal = 0;
        mTimerTxt.setText(String.format("%02d", playTimeIniVal) + " Sec");
        playTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own background thread, so the text is posted
                // through setTextonTimer instead of being set directly.
                setTextonTimer(++playTimeIniVal);
                Log.d("MEER", "timer calling " + playTimeIniVal);
                if (playTimeIniVal == mRecordedTime) {
                    cancel();
                    mPlaybackThread.stopPlayback();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTimerTxt.setText(String.format("%02d", mRecordedTime) + " Sec");
                            playButton.setImageResource(R.drawable.play2_btn);
                        }
                    });
                }
            }
        };
        playTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * Copies the value into a final local so the Runnable can capture it, then updates the text on
     * the UI thread.
     */
    private void setTextonTimer(long s) {
        final long counter = s;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimerTxt.setText(String.format("%02d", counter) + " Sec");
            }
        });

    }


    /**
     * Countdown from 30 that drives mRecordedTime. Tick k (at k seconds) leaves 30 - k; tick 30
     * reaches 0, and tick 31 sees 0, cancels itself and stops recording, so the limit ends about
     * 31 seconds after start.
     */
    private void runRecordingTask() {
        recordingSecondsLeft = 30;
        mTimerTxt.setText(String.format("%02d", recordingSecondsLeft) + " Sec");
        recordingTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Stopping here makes the RecordingThread report completion, which is where the
                // snapshot and playback thread are built.
                if (recordingSecondsLeft == 0) {
                    cancel();
                    mRecordingThread.stopRecording();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTimerTxt.setText(String.format("%02d", mRecordedTime) + " Sec");
                            playButton.setImageResource(R.drawable.play2_btn);
                        }
                    });
                } else {
                    --recordingSecondsLeft;
                    setTextonTimer(recordingSecondsLeft);
                    mRecordedTime = 30 - recordingSecondsLeft;
                }
            }
        };

        recordingTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * Reads the whole file into memory and views every byte as little-endian 16-bit values; 4000
     * bytes give 2000 samples, and an odd trailing byte is dropped by asShortBuffer.
     */
    private short[] getAudioSample() throws IOException {
        final FileInputStream is = new FileInputStream(new File(getFilePath()));

        byte[] data = new byte[0];
        try {
            data = toByteArray(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        ShortBuffer sb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[sb.limit()];
        sb.get(samples);
        Log.d("MEER", "GETTING Samples");
        return samples;
    }

    /**
     * When Android says a rationale should be shown, an indefinite Snackbar asks first and its OK
     * action makes the request; otherwise the request is made at once.
     */
    private void requestMicrophonePermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
            Snackbar.make(mRealtimeWaveformView, "Microphone access is required in order to record audio",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest
                                    .permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest
                    .permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }


    }

    /**
     * Same pattern as requestMicrophonePermission, but for external-storage write under
     * REQUEST_WRITE_FILES.
     */
    private void requestFileWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mRealtimeWaveformView, "Microphone access is required in order to record audio",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_FILES);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_FILES);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the first result is checked because each request asks for a single permission. A
        // microphone grant chains into the storage request; denials do nothing.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestFileWritePermission();
        } else if (requestCode == REQUEST_WRITE_FILES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "File write permission granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single fixed location in the external storage root. It is read back for playback, deleted on
     * confirm and sent to PublishActivity; it is static so the publish click can use it without an
     * instance.
     */
    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/WaveFile.wav";
    }

    /**
     * Returns File.delete's result; showMsg resets the UI only when this is true.
     */
    private boolean deleteRecordedFile() {
        File file = new File(getFilePath());
        boolean deleted = file.delete();
        return deleted;
    }

    /**
     * Matches InputStream.read's end-of-stream return value.
     */
    public static final int EOF = -1;
    /**
     * 4096-byte chunk size used by copyLarge(InputStream, OutputStream).
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Copies the entire stream into a growing in-memory buffer and returns its bytes.
     */
    public byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * The full stream is always copied; only the returned count becomes -1 when more than
     * Integer.MAX_VALUE bytes were moved.
     */
    public int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        return copy(input, output, DEFAULT_BUFFER_SIZE);
    }

    public long copy(InputStream input, OutputStream output, int bufferSize)
            throws IOException {
        return copyLarge(input, output, new byte[bufferSize]);
    }

    /**
     * Writes exactly the n bytes each read returned and stops only when read returns EOF; the
     * total is a long so it does not overflow at 2 GB.
     */
    public long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;

        }
        return count;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its size, drawing the background (or plain
     * white) first. A view with zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    private int calculateAudioLength(int samplesCount, int sampleRate, int channelCount) {
        return (samplesCount / channelCount * 1000) / sampleRate;
    }

    private int calculateAudioLength(short[] mSamples, int mSampleRate, int mChannels) {
        if (mSamples == null || mSampleRate == 0 || mChannels == 0) {
            return 0;
        }
        return calculateAudioLength(mSamples.length, mSampleRate, mChannels);
    }

    /**
     * Writes the snapshot as JPEG at quality 80 to sp_wave.jpeg in the external storage root.
     * Exceptions are printed and swallowed, so publishing goes ahead even if saving fails.
     */
    private void storeBitmapToStorage() {
        OutputStream output;
        String filename = "sp_wave.jpeg";
        File sd = Environment.getExternalStorageDirectory();
        File dest = new File(sd, filename);

        try {
            output = new FileOutputStream(dest);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancel/ok dialog. Only "ok" with deleteOnOk true deletes the file, and the UI reset
     * and playback stop happen only if the deletion succeeded.
     */
    private void showMsg(String msg, final boolean deleteOnOk) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string
                .client_name), msg);

        builder.addButton("cancel", getString(R.string.button_cancel))
                .addButton("ok", getString(R.string.button_ok))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        if (action.equals("ok")) {
                            if (deleteOnOk) {
                                boolean deleted = deleteRecordedFile();
                                if (deleted){
                                    deleteButton.setEnabled(false);
                                    playButton.setEnabled(false);
                                    mTimerTxt.setText("30 Sec");
                                    deleteButton.setVisibility(View.GONE);
                                    publishButton.setVisibility(View.GONE);
                                    playButton.setVisibility(View.GONE);
                                    recordButton.setVisibility(View.VISIBLE);
                                    mAudioTxt.setVisibility(View.VISIBLE);
                                    waveimg.setVisibility(View.GONE);
                                    // Hides both waveform views so the next recording starts from
                                    // the initial layout that startAudioRecordingSafe expects.
                                    mRealtimeWaveformView.setVisibility(View.GONE);
                                    recordButton.setImageResource(R.drawable.record_btn);
                                    if (mPlaybackThread != null) {
                                        mPlaybackThread.stopPlayback();
                                    }
                                    if (playTimer != null){
                                    playTimer.cancel();}
                                }
                            }
                        }
                    }
                });
        builder.showDialog(getBaseActivity());
    }
}
