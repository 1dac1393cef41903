/*
 * Opens a Twitter or Facebook web share page in the browser, chosen by the intent action, with
 * text, link and other values read from extras. An intent without an action closes the activity at
 * once. While the activity is started, a receiver listens for a user-balance broadcast; when it
 * arrives, the receiver adds one coin, records a coin interaction and finishes. A Twitter share
 * result is passed back to the caller.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.sharing.TwitterAuth;
import com.obvomex.ObvoMex.utils.SharingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SocialSharingActivity extends BaseActivity {

    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_RESOURCE = "resource";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_SHARE_GOAL = "share_goal";
    public static final String EXTRA_FILE = "file";
    public static final String ACTION_TWITTER = "com.obvomex.ObvoMex.intent.action.TWITTER";
    public static final String ACTION_FACEBOOK = "com.obvomex.ObvoMex.intent.action.FACEBOOK";
    private static final int REQUEST_CODE_TWITTER = 10101;
    private static final String TAG = SocialSharingActivity.class.getSimpleName();
    private String text;
    private String name;
    private String link;
    private String file;
    private String sharingGoal;
    private String sharingSource;
    private TwitterAuth twitterAuth;
    private String LOG_TAG = "FB";
    /**
     * Flag set to false.
     */
    private boolean sharingFlag = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "create activity");
        processIntent();
        if (ACTION_TWITTER.equals(sharingSource)) {
            // The text and the link are URL-encoded separately and joined by a space in the tweet
            // query.
            String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s %s",
                    urlEncode(text), urlEncode(link));

            openLink(tweetUrl);
        } else if (ACTION_FACEBOOK.equals(sharingSource)) {
            Log.d(LOG_TAG, "Sharing via FB start");
            String fbUrl = String.format("https://www.facebook.com/sharer/sharer.php?u=%s&t=%s",
                    urlEncode(text), urlEncode(link));
            openLink(fbUrl);
            // Unlike the Twitter branch, this branch finishes right after launching the browser
            // instead of waiting for a result or a balance broadcast.
            finish();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }

    private void processIntent() {
        sharingSource = null;
        // The action is assigned to sharingSource inside the condition. A null or empty action
        // finishes the activity and leaves the extras from the previous intent in place.
        if (!TextUtils.isEmpty(sharingSource = getIntent().getAction())) {
            text = getIntent().getStringExtra(EXTRA_TEXT);
            file = getIntent().getStringExtra(EXTRA_FILE);
            name = getIntent().getStringExtra(EXTRA_NAME);
            link = getIntent().getStringExtra(EXTRA_LINK);
            sharingGoal = getIntent().getStringExtra(EXTRA_SHARE_GOAL);

        } else {
            finish();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        return view;
    }

    private void openLink(final String uri) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        // Both platforms launch with REQUEST_CODE_TWITTER, so onActivityResult handles either one.
        startActivityForResult(i, REQUEST_CODE_TWITTER);
    }

    private String urlEncode(String str) {
        try {
            // Returns null only if the named encoding is unsupported, and that is logged.
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    private final BroadcastReceiver socialSharingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the user-balance action is acted on: the balance is raised by one, a coin
            // interaction is created and the activity closes.
            if ("com.obvomex.ObvoMex.intent.action.USER_BALANCE".equals(intent.getAction())) {
                CoinManager.incrementUserBalance(1, false);
                sendInteraction();
                finish();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
        // reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socialSharingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socialSharingReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts sent while the activity is stopped
        // are not received.
        unregisterReceiver(socialSharingReceiver);
    }

    private boolean canShare() {
        boolean canShare = false;

        if (SharingUtils.COIN_PAGE_SHARE_GOAL.equals(sharingGoal)) {
            if (AppDelegate.getUserManager().canShareViaCoinsPage()) {
                canShare = true;
            }
        } else if (SharingUtils.GROUP_SHARE_GOAL.equals(sharingGoal)) {
            if (ACTION_FACEBOOK.equals(sharingSource)) {
                if (AppDelegate.getUserManager().canShareViaGroupFB())
                    canShare = true;
            } else if (ACTION_TWITTER.equals(sharingSource)) {
                if (AppDelegate.getUserManager().canShareViaGroupTwitter())
                    canShare = true;
            }
        }
        return canShare;
    }

    private void sendInteraction() {
        AppDelegate.getDataContext().createCoinInteraction();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the browser's result code and data to the caller and finishes; results with
        // other request codes are ignored.
        if (requestCode == REQUEST_CODE_TWITTER) {
            setResult(resultCode, data);
            finish();
        }

    }
}
