/*
 * Builds the screen of one featured feed: a tab for each of its filters, each tab showing the
 * feed's cards of that filter's card types. On creation it turns on up navigation, starts a
 * location fetch, reads the feed id and title from the intent, themes the action bar and
 * background pattern from the session's copy of the feed, and then asks the server for the
 * filters. The reply fills `tabs`. The tab host reads that list through `getTabs`, hands itself
 * back in `onTabsInitialized`, and from then on `onTabSelected` can show fragments. Fragments read
 * the feed id, location and pattern back through the getters.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;

/**
 * A featured feed ("selected_featured_feed_id", "selected_featured_feed_name"): the tabs of its filters,
 * each showing the feed's cards of the filter's card types.
 */
public class FeaturedFeedActivity extends BaseActivity implements TabHostFragment.TabListener {

    /**
     * Tabs are only ever appended, so `requestTabs` is meant to fill this list once; subclasses
     * add to it directly.
     */
    protected final ArrayList<Tab> tabs = new ArrayList<>();
    private int featuredFeedId;
    private TabHostFragment tabHostFragment;
    private CustomGoogleAPIClient customGoogleAPIClient;
    private Drawable pattern;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        customGoogleAPIClient = new CustomGoogleAPIClient(this);
        customGoogleAPIClient.fetchCurrentLocation();
        // Falls back to -1 when the extra is missing; the session lookup below is then given -1 as
        // the feed id.
        featuredFeedId = getIntent().getIntExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, -1);
        ActionBarUtils.setTitle(this, getIntent().getStringExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_NAME));
        // The session's copy of the feed can be null, and `applyTheme` then uses the default
        // colors and no pattern.
        applyTheme(AppSession.getInstance().getFeaturedFeedByID(featuredFeedId));
        requestTabs();
    }

    /**
     * Colors the action bar and loads the background pattern of the feed's theme.
     */
    protected void applyTheme(FeaturedFeeds featuredFeed) {
        if (featuredFeed != null && !StringUtils.isBlank(featuredFeed.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, featuredFeed.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }
        // Cleared first so a feed without a background image never keeps the previous feed's
        // pattern when the theme is applied again.
        pattern = null;
        if (featuredFeed != null && !StringUtils.isBlank(featuredFeed.getBackground_image())) {
            // Loads asynchronously. Until `onResourceReady` runs, and also when the load fails,
            // `getPattern` returns null, so readers must accept a null pattern.
            Glide.with(this)
                    .load(featuredFeed.getBackground_image())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            if (bitmap != null) {
                                pattern = new BitmapDrawable(getResources(), bitmap);
                            }
                        }
                    });
        }
    }

    /**
     * Loads the tabs (the feed's filters), then shows them.
     */
    protected void requestTabs() {
        // The loader stays visible until the filters reply arrives and is hidden first thing in
        // the callback, whatever the outcome.
        getLoaderView().setVisibility(View.VISIBLE);
        RestContext.getFeedFiltersAsync(featuredFeedId, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                getLoaderView().setVisibility(View.GONE);
                // A failed reply is treated as having no filters, so the screen still gets the
                // "All" tab below and the error is shown afterwards.
                FeedFilterObject filters = result.isSuccess() ? (FeedFilterObject) result : null;
                // Filter tabs are used only when the reply has a filter list and its content-type
                // switch is on. Otherwise the single "All" tab shows every card.
                boolean byType = filters != null && filters.getFeed_filters() != null && filters.isContent_type_filter_switch();
                // "All" is added when filter tabs are off, or when they are on and the reply
                // allows an all-content tab as well. Example: the switch is on, the all-content
                // flag is off and there are two filters; the screen gets two tabs and no "All".
                if (!byType || filters.isEnable_all_content_filter()) {
                    tabs.add(new Tab("All", FeaturedFeedFragment.class));
                }
                if (byType) {
                    for (FeedFilter filter : filters.getFeed_filters()) {
                        Bundle args = new Bundle();
                        // The fragment gets all the filter's card types as its argument, while the
                        // tab's type is only the first of them.
                        args.putStringArrayList(FeaturedFeedFragment.EXTRA_CARD_TYPES, new ArrayList<String>(filter.getCardTypes()));
                        tabs.add(new Tab(filter.getName(), filter.getCardTypes().get(0), FeaturedFeedFragment.class, args));
                    }
                }
                if (!result.isSuccess()) {
                    showResponseError(result);
                }
                // Tabs are turned on only after `tabs` has been filled, because the tab host reads
                // it through `getTabs`.
                enableTabs(true);
            }
        });
    }

    @Override
    public Tab[] getTabs() {
        // Returns a new array each call, so later changes to `tabs` do not show through an array
        // already handed out.
        return tabs.toArray(new Tab[tabs.size()]);
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Selections that arrive before the tab host has called `onTabsInitialized` are dropped.
        if (tabHostFragment != null) {
            tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
        // With one tab or none, the tab strip is hidden and that tab's content is shown alone.
        tabHostFragment.tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    public int getFeaturedFeedId() {
        return featuredFeedId;
    }

    protected void setFeaturedFeedId(int featuredFeedId) {
        this.featuredFeedId = featuredFeedId;
    }

    public Location getCurrentLocationObject() {
        return customGoogleAPIClient.getCurrentLocation();
    }

    public Drawable getPattern() {
        return pattern;
    }
}
