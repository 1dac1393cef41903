package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Direct messages, notifications and communities, on the screens the app opens for them. */
public class MessagesCommunitiesJobsTest extends AppTestCase {

    @Test
    public void theConversationsOfTheServerAreListed() {
        MyActivity my = myActivityTab(1, "You and Bob Both nights!");
        assertTrue(visibleTexts(my).toString(), visibleTexts(my).contains("You and Carol Loved your setlist thread."));
    }

    @Test
    public void theInteractionsOfTheServerAreListedAsNotifications() {
        MyActivity my = myActivityTab(2, "Carol followed you.");
        assertTrue(visibleTexts(my).toString(), visibleTexts(my).contains("Bob replied to your post."));
    }

    @Test
    public void communitiesAreBrowsedByCategoryAndJoinedOnTheServer() {
        signIn("alice", "alice123");
        runServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseCommunitiesActivity.class)
                .putExtra("browse_community_show_done", true);
        BrowseCommunitiesActivity browse = Robolectric.buildActivity(BrowseCommunitiesActivity.class, intent).setup().get();
        waitUntil("the categories", () -> visibleTexts(browse).contains("Comics"));
        for (String category : new String[] {"Music", "Games", "Comics"}) {
            PeopleJobsTest.clickRow(browse, category);
        }
        browse.findViewById(R.id.btnNext).performClick();
        waitUntil("the communities", () -> visibleTexts(browse).contains("Comic Collectors"));
        PeopleJobsTest.row(browse, "Comic Collectors").findViewById(R.id.btnJoin).performClick();
        waitUntil("the third community joined", () -> browse.findViewById(R.id.btnFinish).isEnabled());
        assertTrue(backend.core().user("alice").get("community_subscriptions").toString().contains("5a1c0f1e2b3d4c5e6f708194"));
        browse.findViewById(R.id.btnFinish).performClick();
        // the feed comes next; not opened here, where its loads would answer into the next test
        assertEquals(FeedActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
    }

    /** Alice's activity screen, as the menu's activity item opens it, on the tab once it shows the text. */
    private MyActivity myActivityTab(int tab, String text) {
        signIn("alice", "alice123");
        runServices();
        MyActivity my = Robolectric.buildActivity(MyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)).setup().get();
        ((TabLayout) my.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        waitUntil(text, () -> visibleTexts(my).contains(text));
        return my;
    }
}
