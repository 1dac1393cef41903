/*
 * Builds the More tab: the user's avatar, name and join-date text, three notification switches,
 * and rows that open other pages through an AppNavigator delegate. Switch changes are saved to the
 * UserManager and sent to the server as device settings. On creation it also starts a chain of API
 * calls that gives the user a coins swag when none is held: GetUserSwags, then GetSwags if needed,
 * then AddUserSwag, with each step started from the shared listener's result handler. That
 * listener is registered only between onStart and onStop.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.logs.L;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Never left null once attached: onAttach falls back to AppNavigator.NULL, and onDetach resets
     * it to that value.
     */
    private AppNavigator mDelegate;
    private ImageView mUserAvatarImage;
    private TextView mUserName,mUserStatus;
    private UserManager mUserManager;
    private Switch switchDirectMessages,switchLikesAndFollows,switchDiscussions;
    /**
     * Request tags that the listener subscribes to; each API call below passes one of them, so its
     * response reaches onAPIResult.
     */
    private final String TAG_UPDATE_NOTIFICATION ="more_tab_update_notificztion";
    private static final String TAG_ADD_USER_COINS = "coins_add";
    private static final String TAG_GET_USER_COINS = "coins_get_user_coins";
    private static final String TAG_SWAG_ID ="coins_swag_id";
    /**
     * Compared with a held swag's type to decide whether the user already has coins.
     */
    private static final int COINS_TYPE = 2 ;
    /**
     * Set by setSwagId and kept across responses; addUserCoinsSwagReq sends it.
     */
    private String swagId;
    private static final int SWAG_TYPE = 2 ;
    private static final int SWAG_STATUS = 1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = AppDelegate.getUserManager();
        // Starts the coins chain as soon as the fragment is created. It reads getUser().getId()
        // directly, so a user must already be set at this point.
        getUserSwagReq();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Prefers a parent fragment that navigates, then the activity.
        if (getParentFragment() instanceof AppNavigator)
            mDelegate = (AppNavigator) getParentFragment();
        else if (getActivity() instanceof AppNavigator)
            mDelegate = (AppNavigator) getActivity();
        else
            mDelegate = AppNavigator.NULL;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        mUserAvatarImage = (ImageView) rootView.findViewById(R.id.iv_user_photo);
        mUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        mUserStatus = (TextView) rootView.findViewById(R.id.tv_user_status);
        switchDirectMessages = (Switch) rootView.findViewById(R.id.switch_direct_messages);
        switchLikesAndFollows = (Switch) rootView.findViewById(R.id.switch_likes_and_follows);
        switchDiscussions = (Switch) rootView.findViewById(R.id.switch_discussions);

        // Switch states are restored before the listeners are attached, so restoring them does not
        // fire onCheckedChanged and send an update.
        switchDirectMessages.setChecked(mUserManager.isNotificationStatusDms());
        switchLikesAndFollows.setChecked(mUserManager.isNotificationStatusInteractions());
        switchDiscussions.setChecked(mUserManager.isNotificationStatusGroups());

        switchDirectMessages.setOnCheckedChangeListener(this);
        switchLikesAndFollows.setOnCheckedChangeListener(this);
        switchDiscussions.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.more_row_coin).setOnClickListener(this);
        rootView.findViewById(R.id.more_row_badges).setOnClickListener(this);
        rootView.findViewById(R.id.more_user_info_container).setOnClickListener(this);
        rootView.findViewById(R.id.more_help_and_faq).setOnClickListener(this);
        rootView.findViewById(R.id.more_submit_support_ticket).setOnClickListener(this);
        rootView.findViewById(R.id.more_review_app).setOnClickListener(this);
        rootView.findViewById(R.id.more_terms_of_use).setOnClickListener(this);
        rootView.findViewById(R.id.more_row_myinterests).setOnClickListener(this);
        rootView.findViewById(R.id.more_debug).setOnClickListener(this);

        return rootView;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_tab_more);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered here and removed in onStop, so this fragment handles API results only while
        // it is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    @Override
    protected final void onUpdateUI()
    {
        super.onUpdateUI();
        MainUser user = AppDelegate.getUserManager().getUser();
        // Without a user, the header views keep whatever the layout set; a guest user is shown
        // with the guest label instead of a username.
        if (user != null)
        {
        	ImageHelper.displayAvatarImage(user.getThumbImgUrl(), mUserAvatarImage);
            if(user.isGuest()){
                mUserName.setText(getString(R.string.guest_user));
            }
            else{
                mUserName.setText(user.getUsername());
            }
            // The status line is text built from the account's creation date.
            mUserStatus.setText(DateUtils.generateTimeTextForUser(getResources(), user.getCreateDate()));
        }
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.more_row_myinterests) {
            showMyInterestsPage();
        } else if (id == R.id.more_row_coin) {
            showCoinsPage();
        } else if (id == R.id.more_user_info_container) {
            // Opens the profile only when checkGuestUserWithWarning returns true.
            if(getBaseActivity().checkGuestUserWithWarning()){
                showProfilePage();

            }
        } else if (id == R.id.more_row_badges) {
            showBadgesPage();
        } else if (id == R.id.more_help_and_faq) {
            showHelpAndFaqPage();
        } else if (id == R.id.more_submit_support_ticket) {
            AppUtils.sendSupportEmail(getActivity(), null);
        } else if (id == R.id.more_review_app) {
            reviewApp();
        } else if (id == R.id.more_terms_of_use) {
            showTermsOfUsePage();
        } else if (id == R.id.more_debug) {
            showDebugInformation();
        }
    }

    /**
     * Saves the three switch states locally first, then sends all three as 1 or 0 together with
     * the current GCM token. For example, DMs on, discussions off and likes on sends 1, 0, 1. Each
     * toggle resends every state, not only the one that changed.
     */
    private void updateNotifications() {
        mUserManager.setNotificationStatusDms(switchDirectMessages.isChecked());
        mUserManager.setNotificationStatusGroups(switchDiscussions.isChecked());
        mUserManager.setNotificationStatusInteractions(switchLikesAndFollows.isChecked());
        mUserManager.save();

        final RequestBuilder.DeviseSettingsBuilder reqstBuilder = RequestBuilder.getDeviseSettingsBuilder();
        reqstBuilder.setNotificationStatusDms(switchDirectMessages.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationStatusGroups(switchDiscussions.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationStatusInteraction(switchLikesAndFollows.isChecked() ? 1 : 0);
        reqstBuilder.setNotificationToken(GCMUtils.getRegistrationId(getActivity()));

        AppDelegate.getAPIClient().request(RequestType.UpdateDeviceSettings, reqstBuilder.build(), TAG_UPDATE_NOTIFICATION);
    }

    private void showBadgesPage() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_BADGES, null);
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner()
    {

        @Override
        protected void init()
        {
            addSubscription(TAG_GET_USER_COINS);
            addSubscription(TAG_UPDATE_NOTIFICATION);
            addSubscription(TAG_ADD_USER_COINS);
            addSubscription(TAG_SWAG_ID);
        }

        @Override
        protected void onAPIResult(String requestTag, Response response)
        {
            // Branches on the response's request type, not on requestTag. Types with no case,
            // including AddUserSwag, get no action.
            RequestType type = response.getRequestType();
            switch (type)
            {
                // Device-settings results are only logged; the local state saved in
                // updateNotifications stays as it is either way.
                case UpdateDeviceSettings:
                    if (response.isSuccess()) {
                        L.d("UpdateDeviceSettings success");
                        break;
                    } else {
                        L.d("UpdateDeviceSettings fail");
                        break;
                    }
                case GetSwags:
                    // GetSwags and GetUserSwags responses are lists, and these casts rely on that.
                    setSwagId((ResponseList) response);
                    break;
                case GetUserSwags:
                    fillCoins((ResponseList) response);
                    break;


            }

        }
    };

    @Override
    public final void onDetach() {
        super.onDetach();
        mDelegate = AppNavigator.NULL;
    }

    @Override
    public void onDestroy() {
        mUserManager = null;
        super.onDestroy();
    }


    private void showMyInterestsPage() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_MY_INTERESTS, null);
    }

    private void showCoinsPage() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_COINS, null);
    }

    private void showProfilePage() {
        ApplicationPager.openProfile(getActivity(), AppDelegate.getUserManager()
                .getUser().toBundle());
    }

    private void showHelpAndFaqPage() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_HELP_AND_FAQ, null);
    }

    private void showTermsOfUsePage() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_TERMS_OF_USE, null);
    }
    private void showDebugInformation() {
        mDelegate.onShowAppAction(AppNavigator.ACTION_SHOW_DEBUG_INFORMATION, null);
    }

    private void reviewApp() {
        try {
            // Opens the store page for this app's own package. If no app handles the market
            // scheme, startActivity throws and the error is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any of the three switches triggers the same full update.
        updateNotifications();
    }

    private void getUserSwagReq(){
        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
        // The user id is passed as the path id of the GetUserSwags request.
        reqstBuilder.setPathIds(AppDelegate.getUserManager().getUser().getId());
        AppDelegate.getAPIClient().request(RequestType.GetUserSwags, reqstBuilder.build(), TAG_GET_USER_COINS);
    }

    // Requests a coins swag for the user when none of the user's swags is of the coins type
    private void fillCoins(ResponseList<UserSwagContent> response){
        // Scans every held swag; a single one of type COINS_TYPE is enough to skip the request.
        // With an empty list nothing matches, so the coins swag is requested.
        boolean exist = false;
        for (UserSwagContent userSwagContent : response) {
            SimpleSwagContent sc = userSwagContent.getSwag();
            if(sc.getType() == COINS_TYPE)
                exist = true;
        }
        if(exist == false){

            getCoinsSwagId();

        }

    }

    private void setSwagId(ResponseList<SwagContent> response){
        // Keeps the id of the last swag whose sku is coin, since the loop does not stop at the
        // first match. Because swagId is a field, an id from an earlier response still triggers
        // the add when this list has no coin entry.
        for (SwagContent swagContent : response) {
            if(swagContent.getSku().equals("coin"))
                swagId = swagContent.getId();
        }
        // Nothing is added while no coin swag has been found.
        if(swagId != null)
            addUserCoinsSwagReq();

    }

    private void addUserCoinsSwagReq(){
        final RequestBuilder.SwagBuilder reqstBuilder = RequestBuilder.getSwagBuilder();
        reqstBuilder.setPathIds(AppDelegate.getUserManager().getUser().getId());
        // The coins swag is added for the current user (the path id) with quantity 0 and the fixed
        // expires value.
        reqstBuilder.setQuantity(0);
        reqstBuilder.setExpires("77777");
        reqstBuilder.setSwag(swagId);
        AppDelegate.getAPIClient().request(RequestType.AddUserSwag, reqstBuilder.build(), TAG_ADD_USER_COINS);
    }

    private void getCoinsSwagId(){
        final RequestBuilder.SwagBuilder reqstBuilder = RequestBuilder.getSwagBuilder();
        // Filters the swag list by SWAG_STATUS and SWAG_TYPE; the result comes back as a GetSwags
        // response, which setSwagId handles.
        reqstBuilder.setStatus(SWAG_STATUS);
        reqstBuilder.setType(SWAG_TYPE);
        AppDelegate.getAPIClient().request(RequestType.GetSwags,reqstBuilder.build(),TAG_SWAG_ID);
    }


}
