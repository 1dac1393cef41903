package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

/**
 * Opens the app's main screen (the home screen or the news feed, as the Constants switches choose).
 */
public class AppLauncherActivity extends BaseActivity {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = new Intent(this, Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class);
        startActivity(intent);
        finish();
    }
}
