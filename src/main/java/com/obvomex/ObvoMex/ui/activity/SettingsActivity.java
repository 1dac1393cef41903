/*
 * Hosts SettingsFragment under an action bar with up navigation. The bar uses the saved main
 * theme's header color when one is set, and the default theme coloring otherwise.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.fragment.SettingsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Container activity for settings fragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // A missing theme object or a blank header color both fall back to
        // makeActionBarThemeColored.
        FeaturedFeeds item = SharedPref.getInstance(this).getMainThemeInfoObject();
        if (item != null && !StringUtils.isBlank(item.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, item.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }
        getSegueBuilderTo(SettingsFragment.class).segueTo();
    }
}
