/*
 * Shows the challenge detail fragment with an up button.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.ChallengeDetailFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * Container activity for the challenge detail fragment (the challenge card in "challenge_detail_fragment_challenge").
 */
public class ChallengeDetailActivity extends BaseActivity {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // Passes all of the intent's extras unchanged to the fragment as its arguments.
        getSegueBuilderTo(ChallengeDetailFragment.class).withArgs(getIntent().getExtras()).segueTo();
    }
}
