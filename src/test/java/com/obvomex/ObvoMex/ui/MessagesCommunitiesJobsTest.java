/*
 * Robolectric tests of direct messages, notifications and community browsing, each signed in as
 * alice, with runServices run before screens open and at each poll where background work must keep
 * going. myActivityTab opens alice's activity screen on a tab and waits for a text; rows are found
 * and clicked with PeopleJobsTest's helpers. Results are read from the screens' visible texts and
 * from the backend's user record and journal. The chat test also writes to the backend directly
 * over HTTP as bob, so that a reply arrives while the chat is open.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Direct messages, notifications and communities, on the screens the app opens for them. */
public class MessagesCommunitiesJobsTest extends AppTestCase {

    @Test
    public void theConversationsOfTheServerAreListed() {
        // Tab 1 lists conversations, and each row shows the other user's name together with the
        // last message.
        MyActivity my = myActivityTab(1, "You and Bob Both nights!");
        // The other row has to be there too; the visible texts are printed if it is not.
        assertTrue(visibleTexts(my).toString(), visibleTexts(my).contains("You and Carol Loved your setlist thread."));
    }

    @Test
    public void aConversationOpensAsAChatWhereMessagesAreSentAndReceived() throws Exception {
        MyActivity my = myActivityTab(1, "You and Bob Both nights!");
        // Tapping the row opens that conversation as a chat in a new MyActivity.
        PeopleJobsTest.clickRow(my, "You and Bob Both nights!");
        MyActivity fromRow = followIntent(my, MyActivity.class);
        // runServices is called at each poll, and the text check counts only when it returns true.
        waitUntil("the chat of the row", () -> runServices() && visibleTexts(fromRow).contains("Are you going to the Austin show?"));

        // The row's avatar on the list screen opens bob's profile.
        PeopleJobsTest.row(my, "You and Bob Both nights!").findViewById(R.id.user_avatar).performClick();
        waitUntil("bob's profile opened", () -> shadowOf(my).peekNextStartedActivity() != null);
        ProfileActivity profile = followIntent(my, ProfileActivity.class);
        // The message button exists only once the profile has loaded.
        waitUntil("bob's profile", () -> profile.findViewById(R.id.profile_button_message) != null);
        profile.findViewById(R.id.profile_button_message).performClick();
        // The profile's message button opens the same conversation in a new MyActivity.
        MyActivity chat = followIntent(profile, MyActivity.class);
        waitUntil("the conversation", () -> runServices() && visibleTexts(chat).contains("Both nights!"));

        // written one after the other, the second before the first one's answer is back
        List<String> mine = Arrays.asList("See you in the front row.", "Bring the poster!");
        // Three sends in a row with no waits in between; the third is only spaces, and a blank
        // message must not be sent.
        for (String text : new String[] {mine.get(0), mine.get(1), "   "}) {
            send(chat, text);
        }
        waitUntil("the messages shown", () -> runServices() && visibleTexts(chat).containsAll(mine));
        // Waits for at least alice's two PUTs; bob's PUT below raises the count to 3.
        waitUntil("the messages on the server", () -> runServices() && sentMessages().size() >= 2);
        assertTrue(sentMessages().toString(), sentMessages().toString().contains(mine.get(0))
                && sentMessages().toString().contains(mine.get(1)));

        // Acts as bob with a direct PUT to the backend, named by its device_id header, as his app
        // would send it.
        HttpURLConnection bob = (HttpURLConnection) new URL("http://" + backend.host() + "/core/directmessages").openConnection();
        bob.setRequestMethod("PUT");
        bob.setRequestProperty("device_id", "device-bob");
        bob.setRequestProperty("Content-Type", "application/json");
        bob.setDoOutput(true);
        bob.getOutputStream().write("{\"recipient\":\"alice\",\"text\":\"Deal!\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, bob.getResponseCode());
        // Bob's reply has to appear in the chat that is already open, not only after the chat is
        // opened again.
        waitUntil("bob's reply in the open chat", () -> runServices() && visibleTexts(chat).contains("Deal!"));
        // Receiving the reply must not make an earlier message appear twice.
        assertEquals(1, visibleTexts(chat).stream().filter("Bring the poster!"::equals).count());
        // Two PUTs from alice and one from bob make 3; a sent blank would make 4.
        assertEquals("the blank message was not sent", 3, sentMessages().size());
    }

    private static void send(MyActivity chat, String text) {
        ((EditText) chat.findViewById(R.id._mm_edit_text)).setText(text);
        // The send control is taken to be the last child of the input layout.
        ViewGroup input = chat.findViewById(R.id.mojiInputLayout);
        input.getChildAt(input.getChildCount() - 1).performClick();
    }

    private static List<String> sentMessages() {
        // Works on a copy, so removeIf changes only this list and not the backend's journal.
        List<String> sent = new ArrayList<>(backend.journal());
        sent.removeIf(call -> !call.startsWith("PUT /core/directmessages"));
        return sent;
    }

    @Test
    public void theInteractionsOfTheServerAreListedAsNotifications() {
        // Tab 2 lists the interactions as notifications, here a follow and a reply.
        MyActivity my = myActivityTab(2, "Carol followed you.");
        assertTrue(visibleTexts(my).toString(), visibleTexts(my).contains("Bob replied to your post."));
    }

    @Test
    public void communitiesAreBrowsedByCategoryAndJoinedOnTheServer() {
        signIn("alice", "alice123");
        // Services run once before the screen opens, after the sign-in.
        runServices();
        // The extra "browse_community_show_done" set to true opens the browser in the flow that
        // ends with the finish button and a move on to the feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseCommunitiesActivity.class)
                .putExtra("browse_community_show_done", true);
        BrowseCommunitiesActivity browse = Robolectric.buildActivity(BrowseCommunitiesActivity.class, intent).setup().get();
        waitUntil("the categories", () -> visibleTexts(browse).contains("Comics"));
        // Picks three categories before moving on.
        for (String category : new String[] {"Music", "Games", "Comics"}) {
            PeopleJobsTest.clickRow(browse, category);
        }
        browse.findViewById(R.id.btnNext).performClick();
        // The communities appear only after the categories are submitted with the next button.
        waitUntil("the communities", () -> visibleTexts(browse).contains("Comic Collectors"));
        PeopleJobsTest.row(browse, "Comic Collectors").findViewById(R.id.btnJoin).performClick();
        // The finish button becomes enabled once the join has succeeded.
        waitUntil("the third community joined", () -> browse.findViewById(R.id.btnFinish).isEnabled());
        // The joined community's id must be in alice's community_subscriptions on the server.
        assertTrue(backend.core().user("alice").get("community_subscriptions").toString().contains("5a1c0f1e2b3d4c5e6f708194"));
        browse.findViewById(R.id.btnFinish).performClick();
        // the feed comes next; not opened here, where its loads would answer into the next test
        assertEquals(FeedActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
    }

    /** Alice's activity screen, as the menu's activity item opens it, on the tab once it shows the text. */
    private MyActivity myActivityTab(int tab, String text) {
        // Each test that uses this helper signs in and runs the services first, so the screen
        // loads alice's data from the backend.
        signIn("alice", "alice123");
        runServices();
        MyActivity my = Robolectric.buildActivity(MyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)).setup().get();
        ((TabLayout) my.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The tab is selected first, and then the test waits for its content, which arrives
        // asynchronously.
        waitUntil(text, () -> visibleTexts(my).contains(text));
        return my;
    }
}
