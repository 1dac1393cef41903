/*
 * Hosts the profile screens and routes the app actions they raise. The first screen is picked from
 * the intent's action, or is the profile with the intent's extras as arguments. That first screen
 * is not put on the back stack. `onShowAppAction` opens each further screen through `show`, which
 * does push onto the back stack, or opens a help link, or pops back to the first screen.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.DebugInformationFragment;
import com.obvomex.ObvoMex.ui.fragment.MoreTabFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.BrowseGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.GiftDetailFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.UserGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.myinterests.MyInterestsHostFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.PeopleTabFragment;
import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * Container activity for the profile of the user of the extras (the main user's with none), and for the
 * screens the profile opens. The action "show_purchase_coin" opens the coins purchase, "show_more_tab" the More tab,
 * "show_people_tab" the People tab.
 */
public class ProfileActivity extends BaseActivity implements AppNavigator {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // Only one of these screens is opened, with no back-stack entry. Back from it therefore
        // leaves the activity, and `ACTION_PROFILE` returns to it.
        if ("show_purchase_coin".equals(getIntent().getAction())) {
            getSegueBuilderTo(PurchaseCoinsFragment.class).segueTo();
        } else if ("show_more_tab".equals(getIntent().getAction())) {
            getSegueBuilderTo(MoreTabFragment.class).segueTo();
        } else if ("show_people_tab".equals(getIntent().getAction())) {
            getSegueBuilderTo(PeopleTabFragment.class).segueTo();
        } else {
            // The extras go straight to the profile fragment as its arguments. With no extras the
            // profile shows the main user.
            getSegueBuilderTo(ProfileFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }

    @Override
    public void onShowAppAction(int action, Object obj) {
        // Callers must pass a Bundle or null as `obj`. Any other object fails this cast before any
        // action is handled.
        Bundle args = (Bundle) obj;
        switch (action) {
            case ACTION_PROFILE_EDIT:
                show(ProfileEditFragment.class, args);
                break;
            case ACTION_USER_GIFTS:
                show(UserGiftsFragment.class, args);
                break;
            case ACTION_BROWSE_GIFTS:
                show(BrowseGiftsFragment.class, args);
                break;
            case ACTION_SHOW_GIVE_GIFT:
                show(GiftDetailFragment.class, args);
                break;
            // Both coin actions open the same purchase screen with the caller's arguments.
            case ACTION_SHOW_COINS:
            case ACTION_USER_COINS:
                show(PurchaseCoinsFragment.class, args);
                break;
            case ACTION_USER_FOLLOWERS:
                show(FollowersFragment.class, args);
                break;
            case ACTION_USER_FOLLOWING:
                show(FriendsFragment.class, args);
                break;
            case ACTION_USER_SEARCH:
                show(UserSearchFragment.class, args);
                break;
            case ACTION_SHOW_HELP_AND_FAQ:
                // The help and terms actions open a link taken from a string resource; no fragment
                // is shown and `args` is ignored.
                ApplicationPager.openLink(this, getString(R.string.HELP_AND_FAQ_URL));
                break;
            case ACTION_SHOW_TERMS_OF_USE:
                ApplicationPager.openLink(this, getString(R.string.TERM_OF_USE_URL));
                break;
            case ACTION_SHOW_MY_INTERESTS:
                show(MyInterestsHostFragment.class, args);
                break;
            case ACTION_SHOW_DEBUG_INFORMATION:
                show(DebugInformationFragment.class, args);
                break;
            case ACTION_PROFILE:
                // Pops every entry pushed by `show`, which leaves the first screen, the one opened
                // in `onActivityCreated`, in view.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            // Unknown actions are ignored.
            default:
                break;
        }
    }

    private <T extends BaseFragment> void show(Class<T> fragmentClass, Bundle args) {
        // Unlike the first screen, every screen opened here is added to the back stack, so back
        // returns to the screen that raised the action.
        getSegueBuilderTo(fragmentClass).withArgs(args).addToBackStack().segueTo();
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {
    }
}
