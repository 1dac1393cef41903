package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.SelfPublishActivity;
import com.obvomex.ObvoMex.ui.fragment.self_publish.AudioFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Self-publishing, the referral programme and social sharing from the screens the app opens for them. */
public class SelfPublishSharingJobsTest extends AppTestCase {

    @Test
    public void aRecordedAudioIsUploadedAndBecomesANewAudioCard() throws Exception {
        signIn("alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the microphone hears a tenth of a second of sound, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int heard;

            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                int n = Math.min(size, 4410 - heard);
                Arrays.fill(samples, offset, offset + n, (short) 8000);
                heard += n;
                return n;
            }
        });
        // as the self-publish dialog opens it: audio, for gold and platinum members
        SelfPublishActivity audio = Robolectric.buildActivity(SelfPublishActivity.class, new Intent()
                .putExtra("SelfPublishType", 1)
                .putExtra("AccessLevel", new ArrayList<>(Arrays.asList("false", "false", "true", "true", "0"))))
                .setup().get();
        File recording = new File(AudioFragment.getFilePath());
        audio.findViewById(R.id.ivrecord).performClick();
        waitUntil("the sound recorded", () -> recording.length() == 44 + 8820);
        audio.findViewById(R.id.ivrecord).performClick();
        waitUntil("the recording done", () -> visibleTexts(audio).contains("Publish"));
        audio.findViewById(R.id.btnPublish).performClick();

        PublishActivity publish = followIntent(audio, PublishActivity.class);
        ((EditText) publish.findViewById(R.id.publish_title)).setText("Soundcheck");
        publish.findViewById(R.id.publish_button).performClick();
        waitUntil("the upload", publish::isFinishing);
        assertArrayEquals(Files.readAllBytes(recording.toPath()), backend.s3Object("vip/9000.wav"));
        assertEquals("Soundcheck", backend.client().card("9000").getAsJsonObject("content").get("title").getAsString());
    }
}
