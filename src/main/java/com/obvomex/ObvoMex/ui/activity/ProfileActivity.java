package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.BrowseGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.GiftDetailFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.UserGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * Container activity for the profile of the user of the extras (the main user's with none), and for the
 * screens the profile opens. The action "show_purchase_coin" opens the coins purchase.
 */
public class ProfileActivity extends BaseActivity implements AppNavigator {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        if ("show_purchase_coin".equals(getIntent().getAction())) {
            getSegueBuilderTo(PurchaseCoinsFragment.class).segueTo();
        } else {
            getSegueBuilderTo(ProfileFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }

    @Override
    public void onShowAppAction(int action, Object obj) {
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
            case ACTION_PROFILE:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                break;
        }
    }

    private <T extends BaseFragment> void show(Class<T> fragmentClass, Bundle args) {
        getSegueBuilderTo(fragmentClass).withArgs(args).addToBackStack().segueTo();
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {
    }
}
