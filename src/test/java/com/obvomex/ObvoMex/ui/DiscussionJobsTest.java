/*
 * Checks the forum and chat screens against the backend's seeded groups and messages, each test
 * starting from a signed-in alice. forum() builds the forum through an ActivityController kept in
 * forumController, so a test can later pause and resume that same instance, and tourChat() builds
 * on it by opening the tour discussion's chat. Rows are found by walking a list's on-screen
 * children for a TextView with exactly the given text, so a row must be shown before row or
 * clickItem can use it, and scrolledTo moves the list one row per call until it is. runServices
 * sits inside waiting conditions wherever background work must run before the backend or the
 * screen shows a change.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MakeMojiKeyboardHelpActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The discussions: the forum's list, search and fan wall, the chat, a new discussion, my discussions, live messages. */
public class DiscussionJobsTest extends AppTestCase {

    /**
     * Id of the tour discussion group, used to read its messages from the backend and to address
     * the message sent as bob.
     */
    private static final String TOUR = "5a1c0f1e2b3d4c5e6f7b0001";
    /**
     * A seeded message of the tour chat: its showing marks the chat as loaded, and its row is the
     * one liked.
     */
    private static final String BOBS = "No way, they always open with an old one.";
    /**
     * Set by forum() and used by newDiscussionCreatesAGroup; it stays null in tests that never
     * call forum().
     */
    private ActivityController<ForumActivity> forumController;

    @Test
    public void discussionsListSearchAndFanWallWithAPost() {
        ForumActivity forum = forum();
        // The search view is the action view of the options menu's search item; submitting with
        // true filters the list.
        SearchView search = (SearchView) shadowOf(forum).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("album", true);
        // Both parts are needed: the match shown and the tour title gone, so an unfiltered list
        // cannot pass.
        waitUntil("the search", () -> visibleTexts(forum).contains("Favourite album of all time?")
                && !visibleTexts(forum).contains("Tour 2024 setlist predictions"));
        forum.onBackPressed();
        forum.getTabHostFragment().tabLayout.getTabAt(1).select();
        waitUntil("the fan wall", () -> visibleTexts(forum).contains("Trading two tickets for the Denver show!"));
        int coins = backend.core().coins("alice");
        forum.findViewById(R.id.btnBuy).performClick(); // an hour on the wall, 100 coins
        // The click ends with a screen started from the forum; waiting for that intent lets
        // followIntent find it.
        waitUntil("the wall post screen", () -> shadowOf(forum).peekNextStartedActivity() != null);
        NewDiscussionActivity post = followIntent(forum, NewDiscussionActivity.class);
        ((EditText) post.findViewById(R.id.mojiEditText)).setText("Hello wall");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the post button shows then
        post.findViewById(R.id.tvPost).performClick();
        waitUntil("the wall post", () -> visibleTexts(forum).contains("Hello wall"));
        // The balance is checked after the post shows, as the coin change may arrive later than
        // the wall.
        waitUntil("its price", () -> backend.core().coins("alice") == coins - 100);
    }

    @Test
    public void discussionChatReadPostLikeAttach() throws Exception {
        ForumActivity chat = tourChat();
        ((EditText) chat.findViewById(R.id._mm_edit_text)).setText("Encore: the acoustic medley");
        ViewGroup input = chat.findViewById(R.id.mojiInputLayout);
        // The send view is reached by position, as the last child of the input layout, not by id.
        View send = input.getChildAt(input.getChildCount() - 1);
        send.performClick();
        // Three seeded messages plus the post make 4; the picture later makes 5 and sits at index
        // 4.
        waitUntil("the post", () -> runServices() && backend.core().groupMessages(TOUR).size() == 4);
        waitUntil("the post shown", () -> visibleTexts(chat).contains("Encore: the acoustic medley"));

        row(chat, BOBS).findViewById(R.id.ivLike).performClick();
        waitUntil("the like", () -> runServices()
                && backend.journal().contains("PUT /core/messages/5a1c0f1e2b3d4c5e6f7c0002/like"));
        // One like gives a count of 1, so the message is expected to start with none.
        assertEquals("1", ((TextView) row(chat, BOBS).findViewById(R.id.tvLikeCount)).getText().toString());

        // a picture: the picker's choice, the photo editing, then send
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted there is no prompt, so the next started intent is the
        // picker's.
        chat.findViewById(R.id._mm_camera_ib).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        File photo = new File(chat.getCacheDir(), "photo.png");
        // A real 64 by 48 PNG is written to the cache so the app gets a readable file from the
        // picker.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's uri as the picker result makes the chat start photo editing next.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editing = shadowOf(chat).getNextStartedActivity();
        PhotoEditingActivity editor = Robolectric.buildActivity(PhotoEditingActivity.class, editing).setup().get();
        editor.findViewById(R.id.photo_editing_done).performClick();
        // The editor's own result is handed back to the chat under the editing intent, as the
        // system would deliver it.
        shadowOf(chat).receiveResult(editing, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The same send view now sends the edited picture.
        send.performClick();
        waitUntil("the picture", () -> runServices() && backend.core().groupMessages(TOUR).size() == 5);
        String url = backend.core().groupMessages(TOUR).get(4).get("photo_url").getAsString();
        // The object key is the part after /s3/, the 4 skipping that prefix: a url ending in
        // /s3/a/b.png gives a/b.png.
        waitUntil("its upload", () -> runServices() && backend.s3Object(url.substring(url.indexOf("/s3/") + 4)) != null);
    }

    @Test
    public void aClientWithoutThePlatinumLevelShowsThatLevelByItsOwnNameOnTheForumAndTheHomeScreen() {
        // Drops the fourth supporter level from the client record before anything loads; the
        // screens are still expected to show PLATINUM.
        backend.client().clientRecord().getAsJsonArray("client_supporter_levels").remove(3);
        ForumActivity forum = forum();
        // Dave's discussion lies further down, so each check scrolls one row on until it shows.
        waitUntil("the discussion of dave, a platinum member", () -> scrolledTo(forum, "Help & support"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Alice's level and the next one must both be shown.
        waitUntil("alice's level and the next", () -> visibleTexts(home).contains("GOLD")
                && visibleTexts(home).contains("PLATINUM"));
    }

    @Test
    public void newDiscussionCreatesAGroup() {
        ForumActivity forum = forum();
        // Menu.FIRST is the id of the item that starts a new discussion.
        shadowOf(forum).clickMenuItem(Menu.FIRST);
        NewDiscussionActivity create = followIntent(forum, NewDiscussionActivity.class);
        ((EditText) create.findViewById(R.id.mojiEditText)).setText("Best encore ever?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the post button shows then
        create.findViewById(R.id.tvPost).performClick();
        // The new discussion screen finishing, with services run, marks the group made.
        waitUntil("the new discussion", () -> runServices() && create.isFinishing());
        // Alice belongs to 3 groups counting the new one.
        assertEquals(3, backend.core().user("alice").getAsJsonArray("groups").size());
        forumController.pause().resume(); // back on the forum, its discussions are loaded again
        waitUntil("the new discussion listed", () -> visibleTexts(forum).contains("Best encore ever?"));
    }

    @Test
    public void myDiscussionsListsTheUsersGroupsAndOpensTheirChat() {
        signIn("alice", "alice123");
        // Services run once before MyActivity is built and again at each check of the wait.
        runServices();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        String album = "Alice posted in Favourite album of all time?";
        waitUntil("my discussions", () -> runServices() && visibleTexts(my).contains(album)
                && visibleTexts(my).contains("Carol posted in Tour 2024 setlist predictions"));
        // Clicking the row starts a ForumActivity with that group's chat.
        clickItem(my, album);
        ForumActivity chat = followIntent(my, ForumActivity.class);
        waitUntil("its chat", () -> runServices() && visibleTexts(chat).contains("The second album. Not even close."));
    }

    @Test
    public void messageOfAnotherUserReachesTheOpenChatOverTheSocket() throws Exception {
        ForumActivity chat = tourChat();
        // A plain HTTP PUT to the backend, sent as bob by his device_id header, acts as another
        // user's client.
        HttpURLConnection bob = (HttpURLConnection) new URL("http://" + backend.host() + "/core/messages").openConnection();
        bob.setRequestMethod("PUT");
        bob.setRequestProperty("device_id", "device-bob");
        bob.setRequestProperty("Content-Type", "application/json");
        bob.setDoOutput(true);
        bob.getOutputStream().write(("{\"group\":\"" + TOUR + "\",\"text\":\"Doors open at seven!\"}")
                .getBytes(StandardCharsets.UTF_8));
        // A 200 means the server took the message; the chat must then show it with no action in
        // the app.
        assertEquals(200, bob.getResponseCode());
        waitUntil("bob's message", () -> runServices() && visibleTexts(chat).contains("Doors open at seven!"));
    }

    @Test
    public void makeMojiKeyboardHelpShowsOnceAndOpensTheKeyboardSettings() {
        signIn("alice", "alice123");
        MakeMojiKeyboardHelpActivity help = Robolectric.buildActivity(MakeMojiKeyboardHelpActivity.class).setup().get();
        // The help screen shows an appcompat dialog as soon as it is set up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(help.getString(R.string.msg_enable_makemoji_keyboard_settings),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system input method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
        // Resetting clears the latest dialog, so null after the second launch means that launch
        // showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MakeMojiKeyboardHelpActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Alice signed in, on the forum (as the feed's community button opens it) with its discussions shown. */
    private ForumActivity forum() {
        signIn("alice", "alice123");
        runServices();
        // The controller is kept so newDiscussionCreatesAGroup can pause and resume this very
        // instance.
        forumController = Robolectric.buildActivity(ForumActivity.class).setup();
        ForumActivity forum = forumController.get();
        // The tour title may be off screen at first; each check scrolls one row further.
        waitUntil("the discussions", () -> scrolledTo(forum, "Tour 2024 setlist predictions"));
        return forum;
    }

    /** The chat of the tour discussion, opened from the forum's list, with its messages shown. */
    private ForumActivity tourChat() {
        ForumActivity forum = forum();
        clickItem(forum, "Tour 2024 setlist predictions");
        ForumActivity chat = followIntent(forum, ForumActivity.class);
        waitUntil("the messages", () -> runServices() && visibleTexts(chat).contains(BOBS));
        return chat;
    }

    private static void clickItem(Activity activity, String text) {
        // performItemClick needs the row's adapter position, taken from the row view; row throws
        // if the text is on no shown row.
        ListView list = activity.findViewById(android.R.id.list);
        View row = row(activity, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Whether the list shows the text; if not, the list is scrolled on by a row, as a user looks for it. */
    private static boolean scrolledTo(Activity activity, String text) {
        // Returning true stops the scrolling as soon as the text shows.
        if (visibleTexts(activity).contains(text)) {
            return true;
        }
        ListView list = activity.findViewById(android.R.id.list);
        // Moves the selection one past the first visible row; with no rows yet nothing moves and
        // the next call checks again.
        if (list != null && list.getChildCount() > 0) {
            list.setSelection(list.getFirstVisiblePosition() + 1);
        }
        return false;
    }

    /** The shown row of the activity's list that holds the text. */
    private static View row(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // Only children, the rows on screen, are searched; rows scrolled off are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with the text named in the message.
        throw new AssertionError("no row " + text);
    }

    private static boolean holds(View view, String text) {
        // Matches the whole text exactly, searching depth first through nested ViewGroups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // For a view that is no ViewGroup the condition ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
