/*
 * Brings up the signed-in home screen once two things are ready: the app session, started here
 * with this activity as its listener, and the billing service, bound here with a listener keyed by
 * the activity's hash code. sessionReady and the billing listener's onReady both call showHome,
 * which opens HomeFragment only when both are ready and only once. Until then a loader view is
 * shown and the current location is fetched. A custom action bar holds a featured-feeds button
 * that stays hidden until makeVisibleHomeIcon gets a positive count.
 */
package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ReferralProgramRedeemDialog;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.HashMap;
import java.util.List;

/**
 * The home screen: starts the session, then hosts the home fragment; after a sign-up it asks once for the referrer
 * (the referral redeem dialog) when the client's referral programme is on.
 */
public class HomeActivity extends BaseActivity implements AppDelegate.SessionListener {

    private static final String TAG = "HomeActivity: %s";

    private CustomGoogleAPIClient customGoogleAPIClient;
    private View homeButton;
    /**
     * Set once HomeFragment is opened, so a second ready callback cannot open it again.
     */
    private boolean homeShown;
    /**
     * Set by sessionReady; showHome needs it as well as a bound billing service.
     */
    private boolean sessionUp;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This listener lets billing readiness trigger showHome.
        getBillingManager().addListener(hashCode(), new BillingReadyListener());
        getBillingManager().bind();
        customGoogleAPIClient = new CustomGoogleAPIClient(this);
        customGoogleAPIClient.fetchCurrentLocation();

        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        homeButton = customActionBar.findViewById(R.id.home_button_feeds);
        // Stays hidden until makeVisibleHomeIcon reports at least one featured feed.
        homeButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, FeaturedFeedListActivity.class);
                // Tells FeaturedFeedListActivity that it was opened from here.
                intent.putExtra("extra_from_class", HomeActivity.class.getName());
                startActivity(intent);
            }
        });
        ActionBarUtils.setDisplayShowTitleEnabled(this, false);
        ActionBarUtils.setCustomView(this, customActionBar);

        getLoaderView().setVisibility(View.VISIBLE);
        // The loader stays visible until sessionReady or one of the error callbacks hides it.
        AppDelegate.getInstance().startSession(this);
    }

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Paired with the bind in onActivityCreated.
        if (isServiceBound()) {
            getBillingManager().unbind();
        }
    }

    public Location getCurrentLoacationObject() {
        return customGoogleAPIClient.getCurrentLocation();
    }

    /**
     * Shows the button to the featured feeds when there are some.
     */
    public void makeVisibleHomeIcon(int featuredFeedCount) {
        // Any count above 0 shows the button; 0 or less hides it.
        homeButton.setVisibility(featuredFeedCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loginRequired() {
        // Without a login the activity hands over to SplashActivity and finishes, so back does not
        // return here.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void userBlocked(MainUser user) {
        notifyBlocked(user.getId());
    }

    @Override
    public void communityReady(Community community) {
    }

    @Override
    public void userReady(MainUser user) {
    }

    @Override
    public void sessionReady() {
        getLoaderView().setVisibility(View.GONE);
        sessionUp = true;
        showHome();
        if (AppDelegate.getInstance().doShowReferralProgram()) {
            // The flag is written before the dialog is shown, recording that the referral
            // programme was launched.
            SharedPref.getInstance(this).setReferrralProgramLaunched(true);
            new ReferralProgramRedeemDialog().show(getFragmentManager(), "referral_program_redeem");
        }
    }

    /**
     * Shows the home fragment once the session is up and billing is bound: the fragment asks for the purchases as it
     * starts and shows its content when they come.
     */
    private void showHome() {
        // Either ready callback may come first; whichever arrives second finds both conditions
        // true and opens the fragment.
        if (sessionUp && isServiceBound() && !homeShown) {
            homeShown = true;
            getSegueBuilderTo(HomeFragment.class).segueTo();
        }
    }

    /**
     * Only onReady matters here; the other billing callbacks are left empty.
     */
    private class BillingReadyListener implements BillingManager.BillingListener {
        public void onReady() {
            showHome();
        }
        public void onSkuDetails(List<BillingManager.Sku> list) { }
        public void onGetPurchases(HashMap<String, BillingManager.Sku> list) { }
        public void onPurchaseError(int responseCode) { }
        public void onPurchase(BillingManager.Purchase purchase) { }
        public void onPurchaseConsumeError(int responseCode) { }
        public void onPurchaseConsumed(BillingManager.Purchase purchase) { }
    }

    @Override
    public void onApiError(Response errorResponse) {
        // A session error hides the loader and shows the error; the home fragment is not opened.
        getLoaderView().setVisibility(View.GONE);
        showResponseError(errorResponse);
    }

    @Override
    public void onGCMTokenError(Exception err) {
        // A push-token error is logged and reported as a no-reception warning.
        L.w(TAG, err);
        getLoaderView().setVisibility(View.GONE);
        showWarningDialog(R.string.warning_msg_no_reception);
    }
}
