/*
 * Shows a three-page people tab (friends, friend finder, followers) with a search field in the
 * options menu. Submitting a query of at least three characters opens UserSearchActivity with the
 * query as an intent extra. App actions are passed up to the parent fragment or the activity,
 * whichever implements AppNavigator first.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.TabPageFragment;

public class PeopleTabFragment extends TabPageFragment implements
        MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, AppNavigator {
    private MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never receives onCreateOptionsMenu, so the search item
        // would not be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.people_menu, menu);
        searchItem = menu.findItem(R.id.search_item);
        searchItem.setOnActionExpandListener(this);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search text field is a framework view, looked up by its resource name
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        // White text so the typed query shows on the menu bar background.
        searchPlate.setTextColor(Color.WHITE);
        // Shows the search field already expanded; clearFocus then drops its input focus so it
        // does not take focus as soon as the menu is built.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getPageCount() {
        // Must match the cases 0 to 2 handled in getPageTitle and getItem, which throw for any
        // other position.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0: title = getString(R.string.title_page_friends); break;
            case 1: title = getString(R.string.title_page_friendfinder); break;
            case 2: title = getString(R.string.title_page_followers); break;
            default: throw new IllegalArgumentException("position > count");
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            // The friends and followers pages get the signed-in user's data as arguments; the
            // friend finder page gets an empty bundle.
            case 0: fragment = Fragment.instantiate(getActivity(), FriendsFragment.class.getName(), AppDelegate.getUserManager().getUser().toBundle()); break;
            case 1: fragment = Fragment.instantiate(getActivity(), FriendFinderFragment.class.getName(), new Bundle(0)); break;
            case 2: fragment = Fragment.instantiate(getActivity(), FollowersFragment.class.getName(), AppDelegate.getUserManager().getUser().toBundle()); break;
            default: throw new IllegalArgumentException("position > count");
        }
        return fragment;
    }

    @Override
    public void onShowAppAction(int actionId, Object params) {
        // The parent fragment is asked first; if neither it nor the activity implements
        // AppNavigator, the action is dropped.
        if (getParentFragment() instanceof AppNavigator)
            ((AppNavigator) getParentFragment()).onShowAppAction(actionId, params);
        else if (getActivity() instanceof AppNavigator)
            ((AppNavigator) getActivity()).onShowAppAction(actionId, params);
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean result;
        // For example "ab" returns false and nothing starts, while "abc" starts the search
        // activity and returns true to mark the submit as handled.
        if (query != null && query.length() >= 3) {
            startActivity(
                    new Intent(getActivity(), UserSearchActivity.class)
                    .putExtra("UserSearchActivity_search_query", query));
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No per-keystroke search; only a submit triggers one.
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand; the collapse handler below likewise allows
        // collapsing.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

}
