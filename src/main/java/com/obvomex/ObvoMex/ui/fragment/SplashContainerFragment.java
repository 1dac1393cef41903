/*
 * Runs the splash and sign-in flow inside this fragment's child fragment manager. On first start
 * it shows a SplashFragment that receives this fragment's own arguments. The splash and form
 * children then call back here to open the login or registration form, or to hand over a signed-in
 * or guest user. That user is stored in the user manager and the app session, and the hosting
 * activity is finished after routing onward. The action bar stays hidden while the child back
 * stack is empty and is shown while a form sits on it.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;

import java.util.List;

public class SplashContainerFragment extends BaseContainerFragment
        implements FragmentManager.OnBackStackChangedListener,
        SplashFragment.SplashListener, UserFormFragment.UserFormDelegate,
        IDialogListener {

    public static final String TAG                = "SplashContainerFragment";
    /**
     * Extra keys are built by prefixing TAG, so this one reads
     * "SplashContainerFragmentShowLoginForm".
     */
    public static final String EXTRA_SHOW_LOGINFORM = TAG + "ShowLoginForm";
    public static final String EXTRA_IS_GUEST_SIGN_IN = TAG + "GuestSignIn";

    /**
     * Set on the first onStart; a non-null value keeps later starts from pushing a second splash.
     */
    private SplashFragment splashFragment;

    public SplashContainerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The splash is shown without an action bar; onBackStackChanged shows it again once a form
        // is pushed.
        ActionBarUtils.hide(getBaseActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so repeated start/stop cycles never leave
        // duplicate listeners.
        getChildFragmentManager().addOnBackStackChangedListener(this);

        if (splashFragment == null) {
            // The splash is not added to the back stack, so it is the bottom screen and a back
            // stack count of zero means only the splash is showing.
            splashFragment = getSegueBuilderTo(SplashFragment.class).animate(true)
                                                                                     .setCustomAnimations(
                                                                                             R.anim.slide_in_from_bottom,
                                                                                             R.anim.slide_out_to_top,
                                                                                             R.anim.slide_in_from_top,
                                                                                             R.anim.slide_out_to_bottom)
                                                                                     .withArgs(
                                                                                             getArguments())
                                                                                     .segueTo();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GCMUtils.checkPlayServices(getActivity());
    }



    @Override
    public void onRetriveNewUser(MainUser user) {
        // Clearing the current user first keeps state from an earlier user out of the new session.
        AppDelegate.getInstance().invalidateCurrentUser(); //will make sure a fresh user start
        AppDelegate.getUserManager().setUser(user);

        //set app session user
        AppSession.getInstance().setMainUser(user);


        // The subscriptions are read back from the session user that was just set.
        final List<Community> communities = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // In the umbrella build, a user with null or empty subscriptions is sent to pick
        // communities. The flags clear the existing task so the browser becomes the new task root.
        if(Constants.IS_UMBRELLA_APP && (communities == null || communities.size() == 0)) {
            Intent browseCommunites = new Intent(getActivity(), BrowseCommunitiesActivity.class);

            browseCommunites.putExtra("browse_community_show_done", true);
            browseCommunites.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browseCommunites);

            getActivity().finish();
        } else {

            // A new launcher is started only when nothing sits below this activity; otherwise
            // finishing returns to the activity that opened it.
            if (getActivity().isTaskRoot()) {
                //start main activity
                Intent runMainActivityIntent = new Intent(getActivity(), AppLauncherActivity.class);
                startActivity(runMainActivityIntent);
            }

            // Only a new user sets RESULT_OK; otherwise the caller gets the default canceled
            // result.
            if(AppDelegate.getInstance().isNewUser()) {
                getActivity().setResult(Activity.RESULT_OK);
            }

            getActivity().finish();
        }
    }


    @Override
    public void onDialogAction(String tag, String actionResult) {
        // Any dialog action finishes the activity, whatever the tag or result.
        getActivity().finish();
    }

    @Override
    public void onLoginRequested() {
        Bundle args = new Bundle();
        args.putInt(UserFormFragment.EXTRA_STATE, UserFormFragment.STATE_LOGIN_FORM);

        // Adding to the back stack lets Back return to the splash, which also hides the action bar
        // again.
        getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack()
                                                 .segueTo();
    }

    @Override
    public void onRegisterRequested() {
        Bundle args = new Bundle();
        args.putInt(UserFormFragment.EXTRA_STATE, UserFormFragment.STATE_REGISTER_FORM);

        getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack()
                                                 .segueTo();
    }

    @Override
    public void onFacebookConnectRequested() {

    }

    @Override
    public void onGuestSignIn(MainUser guestUser) {
        // Guests take the same routing as a retrieved user.
        onRetriveNewUser(guestUser);
    }

    @Override
    public void onBackStackChanged() {
        // Animation is disabled so the bar appears or disappears at once with the screen change.
        ActionBarUtils.disableShowHideAnimation(getBaseActivity());
        if(getChildFragmentManager().getBackStackEntryCount() == 0)
            ActionBarUtils.hide(getBaseActivity());
        else ActionBarUtils.show(getBaseActivity());
    }
}
