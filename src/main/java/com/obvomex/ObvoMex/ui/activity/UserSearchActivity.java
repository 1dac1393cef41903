/*
 * Hosts UserSearchFragment. The query is copied from this activity's extra key into the fragment's
 * own argument key, because the two keys differ.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;

/**
 * Container activity for search fragment.
 */
public class UserSearchActivity extends BaseActivity {

    public static final String EXTRA_SEARCH_QUERY = "UserSearchActivity_search_query";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null && getIntent() != null) {
            final String query = getIntent().getStringExtra(EXTRA_SEARCH_QUERY);
            final Bundle bundle = new Bundle();
            bundle.putString(UserSearchFragment.EXTRA_SEARCH_QUERY, query);
            getSegueBuilderTo(UserSearchFragment.class).withArgs(bundle).segueTo();
        }
    }
}
