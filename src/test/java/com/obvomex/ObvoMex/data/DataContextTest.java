package com.obvomex.ObvoMex.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local store (DataContext over greenDAO and its views) as the app fills it from the server. */
public class DataContextTest extends AppTestCase {

    private DataContext data;

    @Before
    public void signInWithTheDataService() {
        signIn("alice", "alice123");
        // the Application started the service that writes the server's lists into the DataContext
        runServices();
        data = AppDelegate.getDataContext();
    }

    @Test
    public void discussionHistoryShowsEachGroupWithItsCreatorAndLatestMessage() {
        RestContext.getUserDiscussions(true);
        waitUntil("the messages of alice's two groups", () -> written("DISCUSSION_MESSAGES") == 2);

        List<String> rows = new ArrayList<>();
        for (UserDiscussionGroup group : data.getDiscussions()) {
            DiscussionMessage last = group.getLastMessage();
            rows.add(group.getName() + " by " + group.getCreatedByUser().getUsername() + ": "
                    + last.getCreatedByUsername() + " " + last.getText());
        }
        assertEquals("[Favourite album of all time? by bob: alice The live album counts, right?, "
                + "Tour 2024 setlist predictions by alice: carol As long as the acoustic set stays!]", rows.toString());

        String[] synced = {"5a1c0f1e2b3d4c5e6f7c0003", "5a1c0f1e2b3d4c5e6f7c0001", "5a1c0f1e2b3d4c5e6f7c0002"};
        List<String> chat = new ArrayList<>();
        for (DiscussionMessage m : data.getDiscussionMessages("5a1c0f1e2b3d4c5e6f7b0001", 0, null, synced, 3)) {
            chat.add(m.getCreatedByUsername());
        }
        assertEquals("[alice, bob, carol]", chat.toString());
    }

    @Test
    public void conversationsShowTheLatestMessageWithEachUser() {
        RestContext.getDirectMessages();
        waitUntil("alice's direct messages", () -> written("DIRECT_MESSAGES") == 1);

        List<String> rows = new ArrayList<>();
        for (DirectMessage m : data.getConversations()) {
            rows.add(m.getCreatedByUser().getUsername() + " to " + m.getRecipientUser().getUsername() + ": " + m.getText());
        }
        assertEquals("[carol to alice: Loved your setlist thread., alice to bob: Both nights!]", rows.toString());
    }

    /** The broadcasts the DataContext sends once it has written a list (the screens reload on them). */
    private static long written(String list) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ("com.obvomex.ObvoMex.intent.action." + list).equals(i.getAction())).count();
    }
}
