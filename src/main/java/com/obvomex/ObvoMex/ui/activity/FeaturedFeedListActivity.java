/*
 * Shows every featured feed of the session as its own tab, instead of one feed's filters.
 * `requestTabs` builds the tabs from the session's stored feeds without any request and finishes
 * the screen when there are none. Each tab stores its feed id as the tab type, and `onTabSelected`
 * turns that back into the current feed id and theme before the parent shows the fragment.
 */
package com.obvomex.ObvoMex.ui.activity;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;

/**
 * The featured feeds of the client: a tab for each, showing its cards.
 */
public class FeaturedFeedListActivity extends FeaturedFeedActivity {

    @Override
    protected void requestTabs() {
        // Reads the feeds response already held by the session, so no loader or network call is
        // needed here.
        FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse();
        if (featuredFeedsMain != null && featuredFeedsMain.getFeatured_feeds() != null) {
            for (FeaturedFeeds featuredFeed : featuredFeedsMain.getFeatured_feeds()) {
                // The feed id is stored as the tab's type string so that `onTabSelected` can parse
                // it back; no fragment arguments are passed.
                tabs.add(new Tab(featuredFeed.getName(), String.valueOf(featuredFeed.get_id()), FeaturedFeedFragment.class, null));
            }
        }
        if (tabs.isEmpty()) {
            finish();
        } else {
            enableTabs();
        }
    }

    @Override
    public void onTabSelected(Tab tab) {
        // The id and theme must be switched before `super.onTabSelected`, so the fragment that the
        // parent then shows reads this feed's id and pattern through the getters.
        int featuredFeedId = Integer.parseInt(tab.getType());
        setFeaturedFeedId(featuredFeedId);
        applyTheme(AppSession.getInstance().getFeaturedFeedByID(featuredFeedId));
        super.onTabSelected(tab);
    }
}
