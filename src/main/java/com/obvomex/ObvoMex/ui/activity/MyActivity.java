/*
 * Hosts the user's own-activity screen: it colours the action bar and then either opens a single
 * conversation chat or shows three tabs (discussions, messages, notifications). When the launching
 * intent carries any extras, they go to the chat fragment. Otherwise BaseActivity builds the tabs
 * from getTabs and reports back through the TabListener callbacks. onTabsInitialized must run
 * before onTabSelected can switch fragments, because it stores the tab host that onTabSelected
 * uses.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationChatFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.MyDiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.NotificationsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class MyActivity extends BaseActivity implements TabHostFragment.TabListener
{
	private TabHostFragment tabHostFragment;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        // A stored theme with a non-blank header colour wins. With no saved theme, or a blank
        // colour, the action bar falls back to the app's default themed colouring.
        FeaturedFeeds objTheme = SharedPref.getInstance(this).getMainThemeInfoObject();
        if (objTheme != null && !StringUtils.isBlank(objTheme.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, objTheme.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }

		// Any extras at all, even ones unrelated to chat, take this branch, so the tab bar is
		// never enabled for that launch.
		if (getIntent().getExtras() != null) {
			// the user of ApplicationPager.openConversationChat
			getSegueBuilderTo(ConversationChatFragment.class).withArgs(getIntent().getExtras()).segueTo();
		} else {
			super.enableTabs();
		}
	}

    @Override
    public Tab[] getTabs()
    {
        Tab discussionsTab = new Tab(getString(R.string.title_discussions), MyDiscussionsFragment.class);
        Tab messagesTab = new Tab(getString(R.string.title_messages), ConversationsFragment.class);
        Tab notificationsTab = new Tab(getString(R.string.title_notifications), NotificationsFragment.class);
        return new Tab[] {
            discussionsTab,
            messagesTab,
            notificationsTab
        };
    }

    @Override
    public void onTabSelected(Tab tab)
    {
        // The tab host is only known after onTabsInitialized, so a selection that arrives earlier
        // is ignored.
        if (tabHostFragment != null)
        {
            tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment)
    {
        // Kept so that later onTabSelected calls can swap the fragment shown in this host.
        this.tabHostFragment = tabHostFragment;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The width is in physical pixels, not dp. A 720-pixel-wide screen gets the fixed layout,
        // while a screen 480 pixels wide or narrower keeps the mode set by the tab layout itself.
        if (metrics.widthPixels > 480)
        {
            // fixed tabs filling the width; the third tab gets a slightly larger weight
            tabHostFragment.tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabHostFragment.tabLayout.setFillViewport(true);
            tabHostFragment.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The TabLayout's first child is taken as the strip that holds one view per tab, so
            // index 2 is the third tab, the notifications tab in the order returned by getTabs.
            LinearLayout linearLayout = (LinearLayout) tabHostFragment.tabLayout.getChildAt(0);
            LinearLayout child = (LinearLayout) linearLayout.getChildAt(2);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) child.getLayoutParams();
            param.weight = 1.08f;
        }

        // The cast requires the container's parent to be a RelativeLayout. The rule places the
        // fragment container under the tab strip.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabHostFragment.container.getLayoutParams();
        params.addRule (RelativeLayout.BELOW, tabHostFragment.tabLayout.getId());
    }
}
