/*
 * Shows SplashContainerFragment, passing the launch intent's extras to it unchanged as its
 * arguments.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.SplashContainerFragment;

public class SplashActivity extends BaseActivity { 
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSegueBuilderTo(SplashContainerFragment.class).withArgs(getIntent().getExtras()).segueTo();
    }

}
