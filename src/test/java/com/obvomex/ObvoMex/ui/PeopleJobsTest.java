package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Profile, profile edit, friends and user search, opened as the app opens them. */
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
        profile.findViewById(R.id.btnEditProfile).performClick();
        waitUntil("the edit form", () -> profile.findViewById(R.id.user_bio) != null);
        ((EditText) profile.findViewById(R.id.user_bio)).setText("Saw them 40 times.");
        profile.findViewById(R.id.user_profile_ok).performClick();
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
        find(profile.getWindow().getDecorView(), SearchView.class, null).setQuery("dav", true);
        waitUntil("the search", () -> visibleTexts(profile).contains("Dave"));
        clickRow(profile, "Dave");
        ProfileActivity dave = followIntent(profile, ProfileActivity.class);
        waitUntil("dave's profile", () -> visibleTexts(dave).contains("Community moderator."));
        dave.findViewById(R.id.profile_button_follow).performClick();
        waitUntil("the follow", () -> visibleTexts(dave).contains("You're following Dave"));
        assertTrue(backend.core().user("alice").get("following").toString().contains("5a1c0f1e2b3d4c5e6f7a0004"));
    }

    @Test
    public void theUserSearchScreenSearchesTheQueryOfItsIntent() {
        signIn("alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSearchActivity.class)
                .putExtra("UserSearchActivity_search_query", "carol");
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class, intent).setup().get();
        waitUntil("the users found", () -> visibleTexts(search).contains("Carol"));
    }

    /** The main user's profile, as the menu's profile item opens it. */
    private static ProfileActivity myProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtras(new android.os.Bundle());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitUntil("alice's profile", () -> visibleTexts(profile).contains("Front row at every show."));
        return profile;
    }

    /** The first view under root of the type (with the text, when given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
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
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of a list that shows the text. */
    static void clickRow(Activity activity, String text) {
        View row = row(activity, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
