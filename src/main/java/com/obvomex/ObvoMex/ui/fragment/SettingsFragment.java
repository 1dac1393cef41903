/*
 * Shows the notification switches and a Facebook link switch, loading their values from the server
 * when the screen starts and sending them back when it stops. onStart registers the API listener
 * and requests the settings. The listener fills the switches through populateForm, which sets
 * settingsLoaded, and then unregisters itself. onStop sends an update only when settingsLoaded is
 * true, so switch states that were never loaded are not written back. Turning the Facebook switch
 * on starts a login whose result comes back through onActivityResult into onSuccess, onCancel or
 * onError. Row taps open help links, a support email, or a logout confirmation.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DeviceSettings;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ArrayUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

/**
 * Settings Screen
 *
 */
public class SettingsFragment extends BaseFragment implements
                                                   CompoundButton.OnCheckedChangeListener, FacebookCallback<LoginResult>, View.OnClickListener {

    Switch                facebookSwitch;
    Switch                fanwallExpirationSwitch;
    Switch                newMessageSwitch;
    Switch                newPostsSwitch;
    Switch                likesFollowsSwitch;
    Switch                directMessagesSwitch;
    TextView              tvBuilderNumber;
    View faqLayout;
    View tcLayout;
    View emailLayout;
    View logoutLayout;
    private CallbackManager facebookCallBackManager;
    /**
     * Reset to false in onStart and set to true only by populateForm after a successful get.
     * onStop reads it, so a failed or still pending load never pushes the switches' default states
     * to the server.
     */
    private boolean settingsLoaded;

    /**
     * These tags subscribe the listener and label the two requests so their results are routed
     * back here.
     */
    private final String TAG_UPDATE_DEVICE_SETTINGS = "settings_fragment_update_device_settings";
    private final String TAG_GET_DEVICE_SETTINGS    = "settings_fragment_get_device_settings";
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_GET_DEVICE_SETTINGS);
            addSubscription(TAG_UPDATE_DEVICE_SETTINGS);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // Closes the dialog opened by requestDeviceSettings; it runs before the switch, so it
            // happens for every delivered result.
            dismissProgressDialog();

            RequestType rt = response.getRequestType();
            switch (rt) {
                case GetDeviceSettings:
                    // Only a successful response is cast and applied. A failure leaves the
                    // switches as they were and settingsLoaded false.
                    if (response.isSuccess()) {
                        DeviceSettings settings = (DeviceSettings) response;
                        populateForm(settings);
                    }
                    break;
                // An update result needs no form work, but it still reaches the unregister step
                // and the error display below.
                case UpdateDeviceSettings:

                    break;
                default:
                    // Other request types return here, so the listener stays registered and no
                    // error is shown.
                    return;
            }

            // After a get or update result the listener detaches; onStart registers it again on
            // the next start.
            AppDelegate.getAPIClient().unregisterListener(mApiListaner);

            if (!response.isSuccess()) {
                getBaseActivity().showResponseError(response);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager is created, and this fragment is
        // registered as the Facebook login callback.
        FacebookSdk.sdkInitialize(getActivity());
        facebookCallBackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallBackManager, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        logoutLayout = view.findViewById(R.id.logoutLayout);
        facebookSwitch = (Switch) view.findViewById(R.id.switch_facebook);
        fanwallExpirationSwitch = (Switch) view.findViewById(R.id.switch_fan_wall_expiration);
        newMessageSwitch = (Switch) view.findViewById(R.id.switch_new_messages);
        newPostsSwitch = (Switch) view.findViewById(R.id.switch_new_posts);
        likesFollowsSwitch = (Switch) view.findViewById(R.id.switch_likes_follows_and_gifts);
        directMessagesSwitch = (Switch) view.findViewById(R.id.switch_direct_messages);
        tvBuilderNumber = (TextView) view.findViewById(R.id.tvBuilderNumber);
        faqLayout = view.findViewById(R.id.faqLayout);
        emailLayout = view.findViewById(R.id.emailLayout);
        tcLayout = view.findViewById(R.id.tcLayout);
        // All six switches share onCheckedChanged, so any programmatic setChecked in populateForm
        // or the login callbacks also passes through it.
        facebookSwitch.setOnCheckedChangeListener(this);
        fanwallExpirationSwitch.setOnCheckedChangeListener(this);
        newMessageSwitch.setOnCheckedChangeListener(this);
        newPostsSwitch.setOnCheckedChangeListener(this);
        likesFollowsSwitch.setOnCheckedChangeListener(this);
        directMessagesSwitch.setOnCheckedChangeListener(this);

        logoutLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        tcLayout.setOnClickListener(this);



        // Colours the switches in their inflated states before any server data arrives.
        changeSwitchTheme();
        return view;
    }
    /**
     * Copies the server flags into the switches; note that newPostsSwitch takes the new-groups
     * flag and newMessageSwitch the groups flag. The Facebook switch's listener is detached while
     * it is set, so showing an already connected account does not start a new Facebook login
     * through onCheckedChanged.
     */
    private void populateForm(DeviceSettings settings){

        directMessagesSwitch.setChecked(settings.isNotificationStatusDms());
        likesFollowsSwitch.setChecked(settings.isNotificationStatusInteractions());
        newPostsSwitch.setChecked(settings.isNotificationStatusNewGroups());
        newMessageSwitch.setChecked(settings.isNotificationStatusGroups());
        fanwallExpirationSwitch.setChecked(settings.isNotificationExpiringFanWallMessage());
        facebookSwitch.setOnCheckedChangeListener(null);
        facebookSwitch.setChecked(AppDelegate.getUserManager().isFacebookConnected());
        facebookSwitch.setOnCheckedChangeListener(this);
        // Needed because the Facebook switch was changed while its listener was detached, so it
        // was not recoloured.
        changeSwitchTheme();
        // From here on, onStop writes the switch states back to the server.
        settingsLoaded = true;
        tvBuilderNumber.setText(String.valueOf(AppUtils.getPackageVersion()));
    }

    /**
     * Shows the wait dialog that the listener later dismisses, then sends an empty get request
     * tagged so its result reaches mApiListaner.
     */
    private void requestDeviceSettings() {
        showProgressDialog(R.string.dialog_msg_wait);

        APIRequest.Builder bldr = RequestBuilder.getBuilder();
        AppDelegate.getAPIClient().request(RequestType.GetDeviceSettings, bldr.build(), TAG_GET_DEVICE_SETTINGS);
    }
    /**
     * Encodes each notification switch as 1 when checked and 0 when not. For example, with only
     * direct messages on, dms is sent as 1 and the other four as 0. It also sends the push
     * registration id. The Facebook switch is not part of this request, and no progress dialog is
     * shown.
     */
    private void updateDeviceSettings()
    {
        RequestBuilder.DeviseSettingsBuilder reqstBuilder = RequestBuilder.getDeviseSettingsBuilder();
        reqstBuilder.setNotificationStatusDms(directMessagesSwitch.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationStatusInteraction(likesFollowsSwitch.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationNewGroups(newPostsSwitch.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationStatusGroups(newMessageSwitch.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationExpiringWallMessage(fanwallExpirationSwitch.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationToken(GCMUtils.getRegistrationId(getActivity()));
        AppDelegate.getAPIClient().request(RequestType.UpdateDeviceSettings, reqstBuilder.build(), TAG_UPDATE_DEVICE_SETTINGS);

    }
    @Override
    public void onStart() {
        super.onStart();
        // Registers before requesting so the result cannot arrive while no listener is attached.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        // Clears any true value left from an earlier start, so a failed load this time does not
        // trigger an update in onStop.
        settingsLoaded = false;
        requestDeviceSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (settingsLoaded) {
            updateDeviceSettings();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logoutLayout:
                // Logout asks for confirmation first. Only the "ok" action logs out; "cancel" does
                // nothing.
                ButtonDialogFragment.Builder bld = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.message_want_to_logout), "ButtonDialogFragment");
                bld.addButton("ok", getString(R.string.button_ok));
                bld.addButton("cancel", getString(R.string.cancel));
                bld.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String actionResult) {
                        if (actionResult.equals("cancel")) {
                        } else if (actionResult.equals("ok")) {
                            // Logs out of the app, then out of Facebook, and then ends the
                            // session. It then resets the stored per-user counters, date and
                            // reward time, stores the current app version name, and restarts at
                            // SplashActivity.
                            BaseActivity.logout();
                            LoginManager.getInstance().logOut();
                            AppDelegate.getInstance().endSession();
                            SharedPref.getInstance(getActivity()).setReferrralProgramLaunched(false);
                            AppDelegate.getInstance().setThisAsNewUser(false);
                            SharedPref.getInstance(getActivity()).setCurrentDate(null);
                            SharedPref.getInstance(getActivity()).setArticleCount(0);
                            SharedPref.getInstance(getActivity()).setProductCount(0);
                            SharedPref.getInstance(getActivity()).removeTimeofVedioReward();

                            ObvomexPrefs.getAppPrefs(getActivity())
                                    .setAppVersionNameFromCMS(AppUtils.getAppVersionName(getActivity()));
                            Intent loginActivityIntent = new Intent(getActivity(),
                                    SplashActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes the existing activities,
                            // so Back cannot return to the logged-in screens.
                            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity()
                                    .startActivity(loginActivityIntent);
                        }
                    }
                }).showDialog(getBaseActivity());
                break;
            case R.id.faqLayout:
                ApplicationPager.openLink(getActivity(), getString(R.string.HELP_AND_FAQ_URL));
                break;
            case R.id.tcLayout:
                ApplicationPager.openLink(getActivity(), getString(R.string.TERM_OF_USE_URL));
                break;
            case R.id.emailLayout:
                // Uses the username of the session's main user.
                AppUtils.sendSupportEmail(getActivity(), AppSession.getInstance().getMainUser().getUsername());
                break;
            }
        }

    /**
     * Is called when a switch state is changed
     * @param buttonView the view
     * @param isChecked is checked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recolours every switch on any change, including changes made programmatically.
        changeSwitchTheme();
        // handle switch event based on id
        switch (buttonView.getId()) {
            case R.id.switch_facebook:
                 // Only switching on starts a login, using permissions read from resources.
                 // Switching off does not disconnect anything here.
                 if (isChecked) {
                    String[] permissions = getResources().getStringArray(R.array.facebook_requested_permissions);

                    LoginManager.getInstance().logInWithReadPermissions(this, ArrayUtils.from(permissions));
                 }
                break;
            default:
                break;

        }

    }

    /**
     * A non-null result checks the switch and marks the account connected. The switch is usually
     * already on from the user's tap, so setChecked(true) normally fires no listener.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult != null) {
            facebookSwitch.setChecked(true);
            AppDelegate.getUserManager().setFacebookConnected(true);
        }
    }

    @Override
    public void onCancel() {
        // Unchecking here runs onCheckedChanged with false, which only recolours the switches.
        facebookSwitch.setChecked(false);
        AppDelegate.getUserManager().setFacebookConnected(false);
    }
    @Override
    public void onError(FacebookException error) {
        // The null check guards against an error arriving before onCreateView has assigned the
        // switch.
        if (facebookSwitch != null) {
            facebookSwitch.setChecked(false);
            AppDelegate.getUserManager().setFacebookConnected(false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result reaches onSuccess, onCancel or onError only through this
        // forwarding.
        facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each thumb is always tinted with the primary colour. Each track is tinted with the primary
     * colour when checked and gray when unchecked, using MULTIPLY mode.
     */
    private void changeSwitchTheme() {
        facebookSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (facebookSwitch.isChecked() == false) {
            facebookSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            facebookSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }

        directMessagesSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (directMessagesSwitch.isChecked() == false) {
            directMessagesSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            directMessagesSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }

        likesFollowsSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (likesFollowsSwitch.isChecked() == false) {
            likesFollowsSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            likesFollowsSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }

        newPostsSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (newPostsSwitch.isChecked() == false) {
            newPostsSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            newPostsSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }

        newMessageSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (newMessageSwitch.isChecked() == false) {
            newMessageSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            newMessageSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }
        fanwallExpirationSwitch.getThumbDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);

        if (fanwallExpirationSwitch.isChecked() == false) {
            fanwallExpirationSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            fanwallExpirationSwitch.getTrackDrawable().setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.MULTIPLY);
        }
    }
}
