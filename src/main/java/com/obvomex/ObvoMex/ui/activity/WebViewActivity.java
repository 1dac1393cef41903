/*
 * Opens WebViewFragment, passing it the bundle stored in the launching intent under
 * "extra_bundle".
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSegueBuilderTo(WebViewFragment.class).withArgs(getIntent().getBundleExtra("extra_bundle")).segueTo();
    }
}
