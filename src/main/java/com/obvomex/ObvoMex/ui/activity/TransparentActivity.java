package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.SplashContainerFragment;

/**
 * Shows the sign-in screens (SplashContainerFragment, with the intent's extras such as
 * "SplashContainerFragmentGuestSignIn") over the screen that asked for them.
 */
public class TransparentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TransparentActivity_Theme);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSegueBuilderTo(SplashContainerFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }
}
