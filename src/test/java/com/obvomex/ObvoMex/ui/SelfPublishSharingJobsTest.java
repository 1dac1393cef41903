/*
 * Exercises self-publishing an audio recording, inviting friends by email from the referral
 * screen, and sharing the invitation to Twitter, each from the activity the app opens for it.
 * Device input is faked at its source: the microphone through a ShadowAudioRecord source, the
 * phone book through the PhoneBook content provider, and touches through raw MotionEvents. Each
 * test follows the intents the screens start and ends by checking what the test backend received
 * (stored bytes, the created card or the logged request) or the toast shown last.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.SelfPublishActivity;
import com.obvomex.ObvoMex.ui.activity.SocialSharingActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ReferralInvitationPhoneContactActivity;
import com.obvomex.ObvoMex.ui.fragment.self_publish.AudioFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Self-publishing, the referral programme and social sharing from the screens the app opens for them. */
public class SelfPublishSharingJobsTest extends AppTestCase {

    @Test
    public void aRecordedAudioIsUploadedAndBecomesANewAudioCard() throws Exception {
        signIn("alice", "alice123");
        // Grants the permissions on the shadow application, so the app's permission checks pass
        // before it records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the microphone hears a tenth of a second of sound, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int heard;

            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                // The heard field counts samples across calls; with reads of 4096, for example,
                // the first returns 4096, the second 314, and every later one 0.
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
        // The path comes from AudioFragment's static method, so the test watches the file the
        // fragment writes.
        File recording = new File(AudioFragment.getFilePath());
        audio.findViewById(R.id.ivrecord).performClick();
        // The expected size is 4410 samples of two bytes, 8820 bytes, plus the 44-byte WAV header;
        // reaching it means every sample was written.
        waitUntil("the sound recorded", () -> recording.length() == 44 + 8820);
        audio.findViewById(R.id.ivrecord).performClick();
        waitUntil("the recording done", () -> visibleTexts(audio).contains("Publish"));
        audio.findViewById(R.id.btnPublish).performClick();

        PublishActivity publish = followIntent(audio, PublishActivity.class);
        ((EditText) publish.findViewById(R.id.publish_title)).setText("Soundcheck");
        publish.findViewById(R.id.publish_button).performClick();
        waitUntil("the upload", publish::isFinishing);
        // The uploaded object must match the recorded file byte for byte, and the card with the
        // same id must carry the typed title.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), backend.s3Object("vip/9000.wav"));
        assertEquals("Soundcheck", backend.client().card("9000").getAsJsonObject("content").get("title").getAsString());
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitUntil("the audio card in the feed", () -> visibleTexts(feed).contains("Soundcheck"));
    }

    /** The phone book: one contact with an email address. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its Uri or selection, answers the same single row; MatrixCursor
         * fills the caller's columns in order, so the caller must ask for exactly three columns,
         * with the name second and the email third.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[] {null, "Erin", "erin@example.com"});
            return contacts;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void inviteFriendsByEmailFromTheReferralCardReachesTheServerWithTheChosenContacts() {
        signIn("alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach it
        // instead of the device's contacts.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        // An empty JSON object as the feed item is enough for the screen to show its fixed
        // invitation text.
        ReferralDetailActivity referral = Robolectric.buildActivity(ReferralDetailActivity.class,
                new Intent().putExtra("referral_feed_item", "{}")).setup().get();
        assertTrue(visibleTexts(referral).toString(), visibleTexts(referral).contains(
                "Invite your friends to ObvoMex Fans and earn 100 coins for each friend who joins."));
        // The email button is driven by a raw touch-up event rather than a click.
        touch(referral.findViewById(R.id.f_btn_refer_emails), MotionEvent.ACTION_UP);

        ReferralInvitationPhoneContactActivity contacts = followIntent(referral, ReferralInvitationPhoneContactActivity.class);
        waitUntil("the contacts", () -> visibleTexts(contacts).contains("Erin"));
        // A touch-down on the contact's checkbox selects that contact for the invitation.
        touch(contacts.findViewById(R.id.chk), MotionEvent.ACTION_DOWN);
        contacts.findViewById(R.id.f_referral_btn_invite).performClick();
        waitUntil("the invitation", () -> "Invitation sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Each journal entry is a logged request as text; the match needs the invite path, the
        // user name as an inner query parameter, and a body listing only the chosen contact.
        assertTrue(backend.journal().toString(), backend.journal().stream().anyMatch(call ->
                call.startsWith("POST /client/client/referrals/invite?") && call.contains("&username=alice&")
                        && call.endsWith("{\"friends_list\":[{\"name\":\"Erin\",\"email\":\"erin@example.com\"}]}")));
    }

    @Test
    public void sharingTheInvitationToTwitterOpensTheTweetWithItsTextAndLink() {
        signIn("alice", "alice123");
        ReferralDetailActivity referral = Robolectric.buildActivity(ReferralDetailActivity.class,
                new Intent().putExtra("referral_feed_item", "{}")).setup().get();
        touch(referral.findViewById(R.id.f_btn_refer_twitter), MotionEvent.ACTION_UP);

        SocialSharingActivity share = followIntent(referral, SocialSharingActivity.class);
        // The tweet is the intent the sharing screen started, read before any result is sent back.
        Intent tweet = shadowOf(share).getNextStartedActivity();
        // In the text, spaces become plus signs and the comma and quotes are percent-encoded,
        // while the link follows a literal space with its own characters percent-encoded.
        assertEquals("https://twitter.com/intent/tweet?text=Join+me+on+the+ObvoMex+Fans%2C+and+register+using+%22alice%22"
                + "+for+100+free+reward+coins. https%3A%2F%2Fwww.obvomex.example", tweet.getDataString());
        // Twitter comes back: the sharing screen closes and the referral screen confirms the post
        shadowOf(share).receiveResult(tweet, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());
        // Hands the sharing screen's result code to the referral screen as its onActivityResult
        // would get it, which is what brings up the success toast.
        shadowOf(referral).receiveResult(share.getIntent(), shadowOf(share).getResultCode(), null);
        assertEquals("Your Twitter post was successful.", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action) {
        // MotionEvent times use the uptime clock; down time and event time are both now, and the
        // event lands at point (1, 1) with no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
