/*
 * Declares the contract a host (activity or parent fragment) offers to its fragments: it runs an
 * app-level action chosen by an int code plus an optional payload, and it hears which fragment is
 * now showing content. The string constants are shared bundle argument keys.
 */
package com.obvomex.ObvoMex.ui.fragment;

import androidx.fragment.app.Fragment;

public interface AppNavigator {

    static final String ARG_GIFT_MESSAGE = "gift_message";
    static final String ARG_GIFT_DATE = "gift_date";
    static final String ARG_FROM = "from";
    static final String ARG_USER_GIFT = "user_gift";

    int ACTION_SHOW_USER_BADGETS = 106;
    int ACTION_SHOW_COINS = 102;
    int ACTION_SHOW_HELP_AND_FAQ = 109;
    int ACTION_SHOW_TERMS_OF_USE = 110;
    int ACTION_PROFILE_EDIT = 115;
    int ACTION_USER_GIFTS = 116;
    int ACTION_BROWSE_GIFTS = 117;
    int ACTION_USER_COINS = 118;
    int ACTION_USER_FOLLOWERS = 119;
    int ACTION_USER_FOLLOWING = 120;
    int ACTION_PROFILE = 121;
    int ACTION_USER_SEARCH = 122;
    int ACTION_SHOW_INVITE = 108;
    int ACTION_SHOW_BADGES = 107;
    int ACTION_SHOW_GIVE_GIFT = 114;
    int ACTION_SHOW_MENU_BANER = 111;
    int ACTION_SHOW_MY_INTERESTS = 112;
    int ACTION_SHOW_DEBUG_INFORMATION = 113;

    String ARG_IS_SEND_GIFT_MODE = "send_gift_mode_enabled";
    String ARG_SWAG_CONTENT = "swag";

    void onShowAppAction(int action, Object obj);
    void onContentFragmentChanged(Fragment fragment);

    /**
     * A do-nothing navigator that BaseFragment.onAttach falls back to when neither the parent
     * fragment nor the activity implements this interface, so calls on it are safe no-ops.
     */
    AppNavigator NULL = new AppNavigator() {

        @Override
        public void onShowAppAction(int action, Object obj) {
        }

        @Override
        public void onContentFragmentChanged(Fragment fragment) {
        }
    };
}
