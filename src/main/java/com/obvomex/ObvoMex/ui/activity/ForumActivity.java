package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.DiscussionHostFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionSearchFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.FanWallFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The community's discussions: the tabs of the discussions and the fan wall, with the discussion search and
 * the start of a new discussion; or, with the extras of ApplicationPager.openDiscussionChat, a discussion's chat.
 */
public class ForumActivity extends BaseActivity implements TabHostFragment.TabListener {

    /**
     * Only the presence of this extra is checked: any value opens the chat instead of the tabs.
     */
    private static final String EXTRA_SHOW_WHAT = "ARG_SHOW_WHAT";
    private static final int MENU_NEW_DISCUSSION = Menu.FIRST;

    /** Set when a new discussion was posted (NewDiscussionActivity): the discussions are loaded again. */
    public static boolean frompostamessagescreen;

    private TabHostFragment tabHostFragment;
    private boolean showsTabs;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // In the chat case showsTabs stays false, so onCreateOptionsMenu adds neither the search
        // nor the new-discussion item, and tabHostFragment stays null.
        if (getIntent().hasExtra(EXTRA_SHOW_WHAT)) {
            getSegueBuilderTo(DiscussionHostFragment.class).withArgs(getIntent().getExtras()).segueTo();
        } else {
            showsTabs = true;
            ActionBarUtils.setTitle(this, R.string.title_discussions);
            enableTabs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and is cleared only here, once the tabs exist; in the chat case it
        // stays set for a later tab screen.
        if (frompostamessagescreen && tabHostFragment != null) {
            frompostamessagescreen = false;
            tabHostFragment.selectTab(getString(R.string.title_discussions));
        }
    }

    @Override
    public Tab[] getTabs() {
        // The discussions tab's title is also the name onResume selects it by, so both must use
        // the same string.
        return new Tab[] {
            new Tab(getString(R.string.title_discussions), DiscussionsFragment.class),
            new Tab(getString(R.string.forum_activity_fan_wall), FanWallFragment.class)
        };
    }

    @Override
    public void onTabSelected(Tab tab) {
        // A selection that comes before onTabsInitialized shows nothing.
        if (tabHostFragment != null) {
            tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /**
     * Shows the discussions tagged with the hashtag that was clicked.
     */
    public void onstringWithHashTagClicked(String hashTag) {
        // For example, "news" searches for "#news".
        searchDiscussions("#" + hashTag);
    }

    private void searchDiscussions(String query) {
        Bundle args = new Bundle();
        args.putString(DiscussionSearchFragment.EXTRA_SEARCH_QUERY, query);
        // Kept on the back stack, so Back returns from the results to the tabs.
        getSegueBuilderTo(DiscussionSearchFragment.class).withArgs(args).addToBackStack().segueTo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showsTabs) {
            MenuItem searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.forum_activity_search);
            final SearchView searchView = new SearchView(this);
            searchItem.setActionView(searchView);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    searchDiscussions(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            // Its id is Menu.FIRST, which onOptionsItemSelected matches; the search item uses
            // R.id.search instead.
            menu.add(Menu.NONE, MENU_NEW_DISCUSSION, Menu.NONE, R.string.title_tab_new_discussion)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_NEW_DISCUSSION) {
            // A guest gets the warning and no new screen; the item counts as handled either way.
            if (checkGuestUserWithWarning()) {
                startActivity(new Intent(this, NewDiscussionActivity.class));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
