/*
 * Drives the profile, friends, People and More screens through the app's activities under
 * Robolectric, signing a fixture user in first and then checking both what is on screen and what
 * the test backend stored. Screens fill in from server calls that finish after a tap returns, so
 * each step waits with waitUntil before it reads views. Screens the app starts by intent are taken
 * with followIntent, so a test goes on with the activity the app itself opened. The helpers walk
 * the view tree to reach list rows by their text.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile, profile edit, friends, the People tab (friend finder, user search) and the More tab, opened as the app
 * opens them.
 */
public class PeopleJobsTest extends AppTestCase {

    @Test
    public void theProfileShowsTheUsersDataFromTheServer() {
        signIn("alice", "alice123");
        ProfileActivity profile = myProfile();
        assertTrue(visibleTexts(profile).toString(), visibleTexts(profile).contains("Austin, TX"));
    }

    @Test
    public void anEditedBioReachesTheServerAndTheProfileShowsIt() {
        signIn("alice", "alice123");
        ProfileActivity profile = myProfile();
        // The form is swapped into the same activity rather than opened as a new screen, so the
        // bio field is looked up on the profile once it exists.
        profile.findViewById(R.id.btnEditProfile).performClick();
        waitUntil("the edit form", () -> profile.findViewById(R.id.user_bio) != null);
        ((EditText) profile.findViewById(R.id.user_bio)).setText("Saw them 40 times.");
        profile.findViewById(R.id.user_profile_ok).performClick();
        // The bio field going away marks the form as closed, and the text check then confirms the
        // profile was redrawn with the saved bio.
        waitUntil("the profile with the new bio", () -> profile.findViewById(R.id.user_bio) == null
                && visibleTexts(profile).contains("Saw them 40 times."));
        assertEquals("Saw them 40 times.", backend.core().user("alice").get("bio").getAsString());
    }

    @Test
    public void friendsAreListedAndAUserFoundBySearchIsFollowed() {
        signIn("alice", "alice123");
        ProfileActivity profile = myProfile();
        profile.findViewById(R.id.profile_friends_layout).performClick();
        waitUntil("the friends", () -> visibleTexts(profile).contains("Bob was in Favourite album of all time?"));
        profile.findViewById(R.id.search).performClick();
        // A null text makes find return the first SearchView of any text, and passing true submits
        // the query as the keyboard's search key would.
        find(profile.getWindow().getDecorView(), SearchView.class, null).setQuery("dav", true);
        waitUntil("the search", () -> visibleTexts(profile).contains("Dave"));
        clickRow(profile, "Dave");
        ProfileActivity dave = followIntent(profile, ProfileActivity.class);
        waitUntil("dave's profile", () -> visibleTexts(dave).contains("Community moderator."));
        dave.findViewById(R.id.profile_button_follow).performClick();
        waitUntil("the follow", () -> visibleTexts(dave).contains("You're following Dave"));
        // The following list is searched as JSON text, so the check passes whatever the list's
        // order or its other entries.
        assertTrue(backend.core().user("alice").get("following").toString().contains("5a1c0f1e2b3d4c5e6f7a0004"));
    }

    @Test
    public void thePeopleTabListsTheFriendFinderAndSearchesUsers() {
        signIn("alice", "alice123");
        ProfileActivity people = fromFeedMenu(R.id.action_people);
        people.findViewById(R.id.page_indicator).performClick(); // the next page: the friend finder
        // alice follows bob and carol: dave is the one the server matches
        waitUntil("the friend finder", () -> visibleTexts(people).contains("Dave"));
        // This box is the platform android.widget.SearchView from the options menu, not the
        // androidx one the friends screen uses, so it is fetched through the shadow's menu and
        // cast.
        android.widget.SearchView search = (android.widget.SearchView)
                shadowOf(people).getOptionsMenu().findItem(R.id.search_item).getActionView();
        search.setQuery("carol", true);
        UserSearchActivity found = followIntent(people, UserSearchActivity.class);
        waitUntil("the users found", () -> visibleTexts(found).contains("Carol"));
        search.setQuery("zebedee", true);
        UserSearchActivity none = followIntent(people, UserSearchActivity.class);
        // The empty state repeats the query in quotes, so this check also proves the screen ran
        // the second query, not the first.
        waitUntil("no results", () -> visibleTexts(none).contains("No search results found for \"zebedee\""));
    }

    @Test
    public void theMoreTabSendsItsSwitchAndInterestsAndShowsTheDebugInformation() {
        String aliceId = signIn("alice", "alice123").getId();
        ProfileActivity more = fromFeedMenu(R.id.action_more);
        waitUntil("the user's name", () -> visibleTexts(more).contains("alice"));
        more.findViewById(R.id.switch_direct_messages).performClick(); // on at first: turned off
        // The new value is read from the device settings the backend stores, and the wait lasts
        // until it is false.
        waitUntil("the switch on the server", () -> !backend.core().user("alice").getAsJsonObject("device_settings")
                .get("notification_status_dms").getAsBoolean());

        more.findViewById(R.id.more_row_myinterests).performClick();
        waitUntil("the interests", () -> visibleTexts(more).contains("Merch"));
        find(more.getWindow().getDecorView(), TextView.class, "Merch").performClick();
        more.onBackPressed(); // the interests are saved as their screen is left
        waitUntil("the interest on the server",
                () -> backend.core().user("alice").get("interests").toString().contains("5a1c0f1e2b3d4c5e6f7d0004"));

        more.findViewById(R.id.more_debug).performClick();
        waitUntil("the debug information", () -> visibleTexts(more).contains(aliceId));
        assertTrue(((TextView) more.findViewById(R.id.debug_build)).getText().length() > 0);
    }

    /** The screen that an item of the main screen's (the feed's) options menu opens. */
    private static ProfileActivity fromFeedMenu(int item) {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)).setup().get();
        waitUntil("the menu item", () -> shadowOf(feed).getOptionsMenu().findItem(item).isVisible());
        shadowOf(feed).clickMenuItem(item);
        return followIntent(feed, ProfileActivity.class);
    }

    /** The main user's profile, as the menu's profile item opens it. */
    private static ProfileActivity myProfile() {
        // The empty Bundle makes getExtras return a Bundle with no keys instead of null, and with
        // no user named the screen shows the signed-in user's own profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtras(new android.os.Bundle());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitUntil("alice's profile", () -> visibleTexts(profile).contains("Front row at every show."));
        return profile;
    }

    /** The first view under root of the type (with the text, when given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // The text is compared by casting the view to TextView, so pass a text only with TextView
        // or a subclass as the type; null skips the text test.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth-first with children in order, so the first match in that walk wins; a view that is
        // not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that shows the text. */
    static View row(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), TextView.class, text);
        // Climbs until the parent is the AdapterView, so the view returned is the row itself; the
        // text must be on screen inside a list.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of a list that shows the text. */
    static void clickRow(Activity activity, String text) {
        View row = row(activity, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // Position and id are asked of the list itself, so performItemClick calls its item-click
        // listener with the arguments a tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
