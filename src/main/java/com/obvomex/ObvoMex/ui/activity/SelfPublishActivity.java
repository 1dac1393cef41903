/*
 * Reads SelfPublishType from the launch intent (default 0). Only type 1 shows AudioFragment with
 * the intent's extras; any other value adds no fragment.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.self_publish.AudioFragment;

public class SelfPublishActivity extends BaseActivity {
    int type;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("SelfPublishType", 0);
        switch (type) {
            case 1:
                getSegueBuilderTo(AudioFragment.class).withArgs(getIntent().getExtras()).segueTo();
                break;
        }
    }
}
