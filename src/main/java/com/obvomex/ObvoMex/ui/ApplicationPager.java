package com.obvomex.ObvoMex.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.SocialSharingActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.fragment.DiscussionHostFragment;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Starts the app's screens with the extras each of them reads.
 */
public final class ApplicationPager {

    private static final String TAG = "ApplicationPager: %s";

    /** Extras of the bundle that {@link WebViewActivity} hands to its fragment ("extra_bundle"). */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_CONTENT_TYPE = "extra_content_type";
    public static final String EXTRA_PAGE_TITLE = "extra_page_title";

    private ApplicationPager() {
    }

    /**
     * Opens the url outside the app (the browser or the app that handles it).
     */
    public static void openLink(Context context, String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.w(TAG, e);
        }
    }

    /**
     * Shows the internal content of a card (its html/markdown) in the app's web view.
     */
    public static void openWebView(Context context, String content, String type, String title) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        args.putString(EXTRA_CONTENT_TYPE, type);
        args.putString(EXTRA_PAGE_TITLE, title);
        startWebView(context, args);
    }

    /**
     * Shows a url (isUrl) or a content in the app's web view, with the caller's extras
     * (extra_page_title, extra_css_type, extra_bg_color, extra_font_color).
     */
    public static void openInternalWebView(Context context, String value, boolean isUrl, Bundle extras) {
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putString(isUrl ? EXTRA_URL : EXTRA_CONTENT, value);
        startWebView(context, args);
    }

    private static void startWebView(Context context, Bundle args) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_bundle", args);
        context.startActivity(intent);
    }

    /**
     * Shows the profile of the user of the bundle (GuestUser/MainUser.toBundle()); the main user's with null.
     */
    public static void openProfile(Context context, Bundle user) {
        context.startActivity(profileIntent(context, user));
    }

    /**
     * Shows the profile, the fragment gets the result with requestCode.
     */
    public static void openProfile(Context context, Bundle user, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(profileIntent(context, user), requestCode);
    }

    private static Intent profileIntent(Context context, Bundle user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtras(user != null ? user : new Bundle());
        return intent;
    }

    /**
     * Shows the discussions, with the one of the bundle ("group").
     */
    public static void openDiscussion(Context context, Bundle group) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (group != null) {
            intent.putExtra("group", group);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the chat of a discussion: the bundle holds "group", "newsfeeditem", "status".
     */
    public static void openDiscussionChat(Context context, Bundle bundle) {
        Bundle args = DiscussionHostFragment.generateBundleForShowingChat(
                bundle != null ? new Bundle(bundle) : new Bundle());
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Shows the chat of a discussion on its own: going up closes it ("quick").
     */
    public static void openDiscussionChatOnly(Context context, Bundle bundle) {
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        args.putBoolean("quick", true);
        openDiscussionChat(context, args);
    }

    public static void openDiscussionChatOnly(Context context, Group group) {
        Bundle args = new Bundle();
        args.putBundle("group", group.toBundle());
        openDiscussionChatOnly(context, args);
    }

    /**
     * Shows the chat of direct messages with the user of the bundle, on the screen of the user's messages.
     */
    public static void openConversationChat(Context context, Bundle user) {
        Intent intent = new Intent(context, MyActivity.class);
        intent.putExtras(user != null ? user : new Bundle());
        context.startActivity(intent);
    }

    public static void shareFacebook(Context context, String text, String mediaUrl, String shareGoal,
                                     String name, String link) {
        share(context, SocialSharingActivity.ACTION_FACEBOOK, text, mediaUrl, shareGoal, name, link);
    }

    public static void shareTwitter(Context context, String text, String mediaUrl, String shareGoal,
                                    String name, String link) {
        share(context, SocialSharingActivity.ACTION_TWITTER, text, mediaUrl, shareGoal, name, link);
    }

    private static void share(Context context, String action, String text, String mediaUrl, String shareGoal,
                              String name, String link) {
        Intent intent = new Intent(context, SocialSharingActivity.class)
                .setAction(action)
                .putExtra(SocialSharingActivity.EXTRA_TEXT, text)
                .putExtra(SocialSharingActivity.EXTRA_FILE, mediaUrl)
                .putExtra(SocialSharingActivity.EXTRA_SHARE_GOAL, shareGoal)
                .putExtra(SocialSharingActivity.EXTRA_NAME, name)
                .putExtra(SocialSharingActivity.EXTRA_LINK, link);
        context.startActivity(intent);
    }
}
