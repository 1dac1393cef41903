/*
 * Shows the steps of one challenge, taken from a news feed item passed in as a JSON argument, lets
 * the user carry out each step, and grants the reward once every step is done. On first display
 * the steps come from the server; after recreation they come from JSON saved in the instance
 * state. Either way they fill a ChallengeStepsAdapter whose button clicks come back through
 * onClick. A step finishes directly (web page steps, the augmented reality result) or after
 * verifyChallengeCode gets a successful server answer for a typed code, a scanned barcode or the
 * device location. onChallengeComplete then calls ensureAllStepsComplete, which unlocks the
 * content, adds coins and shows the congratulations dialog when no step is left open.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.nexref.visualintuition.sdk.activities.VICameraActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ChallengeStep;
import com.obvomex.ObvoMex.api.model.response.obvomex.ChallengeStepsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BarcodeScannerActivity;
import com.obvomex.ObvoMex.ui.adapter.ChallengeStepsAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class ChallengeDetailFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnSubItemClickListener<ChallengeStep> {

    public static final String TAG = ChallengeDetailFragment.class.getSimpleName();
    public static final String EXTRA_NEWS_FEED_ITEM_CHALLENGE = "challenge_detail_fragment_challenge";
    public static final String EXTRA_CHALLENGE_STEP_ID = "challenge_detail_challenge_step_id";
    public static final int BARCODE_SCANNER_REQUEST_CODE = 61;
    /**
     * Bundle key under which the adapter's current steps, completed flags included, are stored as
     * JSON.
     */
    private static final String KEY_STEPS_ARRAY_JSON = "challenge_detail_fragment_steps_array_json";

    private NewsFeedItem newsFeedItem;
    private ChallengeStepsAdapter challengeStepsAdapter;
    private ListView listView;
    private GoogleApiClient googleApiClient;
    /**
     * Set true in onConnected and false on suspension or failure; requestUserLocation reuses the
     * existing client only while this is true.
     */
    private boolean googleApiClientConnected;
    /**
     * Step chosen through btnAction; onConnected reads it when a location arrives, so it must be
     * set before the client connects.
     */
    private ChallengeStep verifyChallengeStep;
    private TextView tvInstantReward;
    private TextView tvChallengeCoinAmount;
    private ImageView ivCoinIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String newsFeedItemJson = getArgument(EXTRA_NEWS_FEED_ITEM_CHALLENGE);
        // Every later method reads getContent() from this item, so the argument must be present
        // and parse to a NewsFeedItem.
        this.newsFeedItem = ConversionHelper.objectFromJson(newsFeedItemJson, NewsFeedItem.class);
        // Built here rather than in onCreateView so onSaveInstanceState and onViewCreated always
        // find it, with its sub-item clicks routed to this fragment's onClick.
        this.challengeStepsAdapter = new ChallengeStepsAdapter(getActivity());
        this.challengeStepsAdapter.setOnSubItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view_static, null, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(this.challengeStepsAdapter);
        listView.setFocusable(false);
        tvInstantReward = (TextView) view.findViewById(R.id.tvInstantReward);
        tvChallengeCoinAmount = (TextView) view.findViewById(R.id.tvChallengeCoinAmount);
        ivCoinIcon = (ImageView) view.findViewById(R.id.ivCoinIcon);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to an already unlocked challenge that has an instant
        // reward shows the dialog again; its buttons finish the activity.
        boolean completed = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
        if (completed && newsFeedItem.getContent().getInstantReward() != null) {
            showChallengeCompletedDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.challengeStepsAdapter != null) {
            // Saving the steps lets a recreated fragment restore progress without asking the
            // server again.
            outState.putString(KEY_STEPS_ARRAY_JSON, ConversionHelper.objectToJson(this.challengeStepsAdapter.getAll()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored steps skip the network request; only a fresh start calls request().
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_STEPS_ARRAY_JSON)) {
            String challengeStepsJSON = savedInstanceState.getString(KEY_STEPS_ARRAY_JSON);
            List<ChallengeStep> steps = ConversionHelper.objectFromJson(challengeStepsJSON, new TypeToken<List<ChallengeStep>>(){}.getType());
            this.challengeStepsAdapter.addAll(steps);
            this.challengeStepsAdapter.notifyDataSetChanged();
        } else {
            request();
        }
    }

    private void request() {
        RestContext.getChallengeStepsAsync(newsFeedItem.getContent().getChallengeId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The response can arrive after the fragment is gone; in that case nothing is
                // touched.
                if (!isAlive())
                    return;

                if (!result.isSuccess()) {
                    getBaseActivity().showResponseError(result);
                } else {
                    // A successful result for this call is assumed to be a ChallengeStepsResponse.
                    ChallengeStepsResponse challengeStepsResponse = (ChallengeStepsResponse) result;

                    boolean completed = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                    // Content the user has already unlocked shows every step as completed,
                    // whatever state the server reports for each step.
                    if (completed) {
                        for (ChallengeStep step : challengeStepsResponse.getChallengeSteps()) {
                            step.setCompleted(true);
                        }
                    }

                    challengeStepsAdapter.addAll(challengeStepsResponse.getChallengeSteps());
                    challengeStepsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a scan, the step id comes back in the extra that handleChallengeAction put on the
        // scanner intent, defaulting to 0 when absent; the scanned value is then verified exactly
        // like a typed code.
        if (requestCode == BARCODE_SCANNER_REQUEST_CODE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String barCodeValue = data.getStringExtra("barcodescanner_value");
                int challengeStepId = data.getIntExtra(EXTRA_CHALLENGE_STEP_ID, 0);
                ChallengeStep challengeStep = challengeStepsAdapter.getChallengeStepById(challengeStepId);
                challengeStep.setProvidedChallengeCode(barCodeValue);
                verifyChallengeCode(challengeStep);
            }
        } else if (requestCode == 345 && resultCode == 345) {

            Log.d("RobinAfter target detec", "");
                // For augmented reality, the step id is read from SharedPref, where
                // handleChallengeAction stored it before launching the camera; the step is
                // completed locally with no server check, and the dialog can show.
                int challengeStepId = SharedPref.getInstance(getActivity()).getChallengeStepId();
                ChallengeStep challengeStep = challengeStepsAdapter.getChallengeStepById(challengeStepId);
                onChallengeComplete(challengeStep, false);
        }
    }

    @Override
    public void onClick(View v, ChallengeStep challengeStep, int position) {
        switch (v.getId()) {
            case R.id.btnCallToAction:
                if (!StringUtils.isBlank(challengeStep.getUrl())) {
                    ApplicationPager.openLink(getBaseActivity(), challengeStep.getUrl());
                }
                // Any type outside these five counts as a web page step: opening its link
                // completes it without a server check, and passing true keeps the completed dialog
                // from showing.
                if (!challengeStep.getType().equals("Geolocation") && !challengeStep.getType().equals("Scan") && !challengeStep.getType().equals("MultipleUseCode") && !challengeStep.getType().equals("SingleUseCode") && !challengeStep.getType().equals("AugmentedReality")) {
                    // This is a Web Page challenge step
                    onChallengeComplete(challengeStep, true);
                }
                break;

            case R.id.btnAction:
                handleChallengeAction(challengeStep);
                break;

            case R.id.btnSubmitChallengeCode:
                // Hides the keyboard before the typed code held by the step is sent for
                // verification.
                KeyBoard.hide(getActivity());
                verifyChallengeCode(challengeStep);
                break;
        }
    }

    private void verifyChallengeCode(final ChallengeStep challengeStep) {
        final String code = challengeStep.getProvidedChallengeCode();
        // A blank code only shows a warning; no request is made and no progress dialog appears.
        if (StringUtils.isBlank(code)) {
            getBaseActivity().showWarningDialog(R.string.error_message_enter_code);
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.verifyChallengeCodeAsync(challengeStep.getId(), code, new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    if (!isAlive())
                        return;

                    // The progress dialog shown before the request is closed before either outcome
                    // is handled.
                    dismissProgressDialog();

                    if (!result.isSuccess()) {
                        // The failure message depends on the step type; any type not listed here
                        // gets the generic unsuccessful-step message.
                        if (challengeStep.getType().equals("MultipleUseCode") || challengeStep.getType().equals("SingleUseCode")) {
                            getBaseActivity().showWarningDialog(R.string.code_challenge_unsuccessful_message);
                        } else if (challengeStep.getType().equals("Scan")) {
                            getBaseActivity().showWarningDialog(R.string.scan_challenge_unsuccessful_message);
                        } else if (challengeStep.getType().equals("Geolocation")) {
                            getBaseActivity().showWarningDialog(R.string.check_in_challenge_unsuccessful_message);
                        } else {
                            getBaseActivity().showWarningDialog(R.string.error_message_step_unsuccessful);
                        }
                    } else {
                        onChallengeComplete(challengeStep, false);
                    }
                }
            });
        }
    }

    private void onChallengeComplete(ChallengeStep challengeStep, boolean isFromWebPage) {
        // The completed flag lives only in the adapter's items, so it survives recreation only
        // through onSaveInstanceState.
        challengeStep.setCompleted(true);
        challengeStepsAdapter.notifyDataSetChanged();
        // Each single completion triggers a check of the whole challenge.
        ensureAllStepsComplete(isFromWebPage);
    }

    private void ensureAllStepsComplete(boolean isFromWebPage) {
        // Loop through all steps in challenge and see if all completed
        for (int i = 0; i < challengeStepsAdapter.getCount(); i ++) {
            // Any step still open ends the method, so nothing is unlocked or paid. With zero steps
            // the loop finds nothing open, and the challenge counts as complete.
            ChallengeStep challengeStep = challengeStepsAdapter.getItem(i);
            if (!challengeStep.isCompleted()) {
                // Return as a step has not been completed
                return;
            }
        }

        // All were complete if this code was reached
        MainUser user = AppSession.getInstance().getMainUser();
        // Recording the unlock locally first makes onResume and request() treat the challenge as
        // done; the server call gets a null listener, so its result is not handled.
        user.addUnlockedContent(String.valueOf(newsFeedItem.getId()));
        RestContext.addUserUnlockedContentAsync(String.valueOf(newsFeedItem.getId()), null);
        // Coins are granted only for a positive point value, e.g. 50 gives
        // incrementUserBalanceAsync(50, false, ...). A failure only shows an error; the unlock
        // above is not undone.
        if (newsFeedItem.getContent().getPointValue() > 0) {
            CoinManager.incrementUserBalanceAsync(newsFeedItem.getContent().getPointValue(), false, new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    if (!isAlive())
                        return;

                    if (!result.isSuccess()) {
                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            });
        }

        // Web page completions finish without the congratulations dialog.
        if (!isFromWebPage)
            showChallengeCompletedDialog();
    }

    private void showChallengeCompletedDialog() {
        // Used as the currency name when no client is available in the session.
        String coinsStr = "coins";
        if(AppSession.getInstance().getObvoMexClient() != null)
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();

        String message;
        String buttontTitle;
        // Three cases: the challenge pays coins; it pays no coins but has an instant reward; or it
        // has neither. In the first two cases, a non-empty alert description or button title from
        // the content replaces the default text.
        if (newsFeedItem.getContent().getPointValue() > 0) {
            // When a reward URL exists, the coin message also mentions the unlocked reward.
            if(newsFeedItem.getContent().getInstantReward() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInstantReward().getInstantRewardUrl()))
                message = getString(R.string.message_coin_received_instant_reward_unlocked, NumberFormat.getInstance().format(newsFeedItem.getContent().getPointValue()), coinsStr);
            else
                message = getString(R.string.message_challenge_coin_received, NumberFormat.getInstance().format(newsFeedItem.getContent().getPointValue()), coinsStr);

            buttontTitle = getString(R.string.button_view_reward);

            if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0)
                message = newsFeedItem.getContent().getAlert_description();

            if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0)
                buttontTitle = newsFeedItem.getContent().getAlert_button_title();

            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("Community", AppSession.getInstance().getCommunity().getName());
            // The points are formatted with the default locale's grouping, e.g. 1500 becomes
            // "1,500" in a US locale.
            props.put("Points", NumberFormat.getInstance().format(newsFeedItem.getContent().getPointValue()));
            props.put("Post Name", newsFeedItem.getContent().getTitle());
            // The analytics event is recorded only in the coins branch.
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Challenge", props);
        } else if (newsFeedItem.getContent().getInstantReward() != null ) {
            message = getString(R.string.message_instant_reward_unlocked);
            buttontTitle = getString(R.string.button_view_reward);

            if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0)
                message = newsFeedItem.getContent().getAlert_description();

            if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0)
                buttontTitle = newsFeedItem.getContent().getAlert_button_title();
        } else {
            buttontTitle = getString(R.string.button_view_reward);
            message = getString(R.string.message_challenge_completed);
        }
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.title_congrats), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok));

        // The view_reward button is added only when a reward URL exists; otherwise buttontTitle
        // goes unused and only ok is shown.
        if (newsFeedItem.getContent().getInstantReward() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInstantReward().getInstantRewardUrl())) {
            builder.addButton("view_reward", buttontTitle);
        }

        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String buttonTag) {
                // Both buttons finish the activity; view_reward opens the reward link first.
                if (buttonTag.equals("ok")) {
                    getBaseActivity().finish();
                } else if (buttonTag.equals("view_reward")) {
                    openInstantRewardUrl();
                    getBaseActivity().finish();
                }
            }
        }).showDialog(getBaseActivity());
    }

    private void openInstantRewardUrl() {
        // Checks again for the reward and a non-blank URL, so the method does nothing without
        // them.
        if (newsFeedItem.getContent().getInstantReward() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInstantReward().getInstantRewardUrl())) {
            ApplicationPager.openLink(getActivity(), newsFeedItem.getContent().getInstantReward().getInstantRewardUrl());
        }
    }

    private void handleChallengeAction(final ChallengeStep challengeStep) {
        // Remembered so onConnected knows which step the location belongs to.
        verifyChallengeStep = challengeStep;
        if (challengeStep.getType().equals("Scan")) {
            Intent barcodeScannerIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
            // The step id travels through the scanner activity and comes back in its result
            // intent.
            barcodeScannerIntent.putExtra(EXTRA_CHALLENGE_STEP_ID, challengeStep.getId());
            startActivityForResult(barcodeScannerIntent, BARCODE_SCANNER_REQUEST_CODE);
        } else if (challengeStep.getType().equals("Geolocation")) {
            requestUserLocation();
        }else if (challengeStep.getType().equals("AugmentedReality")) {
            // The step id is stored in SharedPref because onActivityResult reads it from there
            // when the camera returns request code 345.
            SharedPref.getInstance(getActivity()).setChallengeStepId(challengeStep.getId());
            startActivityForResult(new Intent(getBaseActivity(), VICameraActivity.class), 345);
        }else {
            // Other types only open the step's link; they are completed through btnCallToAction
            // instead.
            ApplicationPager.openLink(getActivity(), challengeStep.getUrl());
        }
    }

    private void requestUserLocation() {
        // This progress dialog is closed in onConnected or onConnectionFailed.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        if (googleApiClient != null && googleApiClientConnected) {
            // An already connected client is reused by calling onConnected directly; the bundle
            // argument is not read there.
            onConnected(null);
        } else {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
    }

    @Override public void onConnected(Bundle bundle) {
        dismissProgressDialog();
        googleApiClientConnected = true;
        // The last known location can be null when the device has none cached, which ends in a
        // warning.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location == null) {
            getBaseActivity().dismissProgressDialog();
            getBaseActivity().showWarning("Unable to retrieve location");
        } else if (verifyChallengeStep == null) {
            getBaseActivity().showWarning("challenge step null");
        } else {
            // The code sent for verification is "latitude,longitude" in plain double form, e.g.
            // 19.4326 and -99.1332 give "19.4326,-99.1332".
            String locationValue = location.getLatitude() + "," + location.getLongitude();
            verifyChallengeStep.setProvidedChallengeCode(locationValue);
            verifyChallengeCode(verifyChallengeStep);
        }
    }

    @Override public void onConnectionSuspended(int i) {
        // Clearing the flag makes the next location request build and connect a new client.
        googleApiClientConnected = false;
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        googleApiClientConnected = false;
        // Closes the progress dialog from requestUserLocation and shows the connection result's
        // text as the warning.
        getBaseActivity().dismissProgressDialog();
        getBaseActivity().showWarning(connectionResult.toString());
    }
}
