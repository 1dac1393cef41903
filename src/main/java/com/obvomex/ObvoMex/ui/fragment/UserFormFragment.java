/*
 * Shows either a registration form or a login form, chosen by the EXTRA_STATE argument, and sends
 * what is entered to the backend through RestContext or the shared API client. Registration fields
 * can be prefilled from arguments or from a Facebook Graph "me" request. The location field gets
 * place suggestions once the Google API client, connected in onStart, reports onConnected. Login,
 * registration and guest update all end in onResponseRegister, which stores the returned MainUser,
 * sets new-user and referral flags, and hands the user to a UserFormDelegate resolved in onAttach.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ArrayUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements the click, editor, Facebook login, Graph and Google client callbacks itself, so the
 * fragment passes itself as the listener to each of those APIs.
 */
public class UserFormFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag attached to UpdateUser requests; mApiListaner subscribes to it, so only replies sent
     * with this tag reach its onAPIResult.
     */
    private static final String TAG_ADD_NEW_USER = "user_form_new_user";

    /**
     * Fixed bounds handed to PlaceAutocompleteAdapter in onConnected.
     */
    private static final LatLngBounds BOUNDS = new LatLngBounds(new LatLng(-34.041458, 150.790100),
            new LatLng(-33.682247, 151.383362));

    private static final String TAG = UserFormFragment.class.getSimpleName();
    /**
     * Argument keys. Email, birthday, gender and location prefill the register form, and
     * EXTRA_IS_FACEBOOK is copied to the user manager after a successful result.
     */
    public static final String EXTRA_EMAIL = "userform_email";
    public static final String EXTRA_BIRTHDAY = "userform_birthday";
    public static final String EXTRA_GENDER = "userform_gender";
    public static final String EXTRA_LOCATION = "userform_location";
    public static final String EXTRA_IS_FACEBOOK = "userform_is_facebook";
    public static final String EXTRA_STATE = "userform_state";
    /**
     * Values of EXTRA_STATE; when the argument is absent the code defaults to STATE_REGISTER_FORM.
     */
    public static final int STATE_LOGIN_FORM = 0;
    public static final int STATE_REGISTER_FORM = 1;

    private RelativeLayout layRegister;
    private RelativeLayout layLogin;
    private UserFormDelegate mDelegate;
    private TextView btnBirthdate;
    private TextView btnGender;
    private AutoCompleteTextView etRegisterLocation;
    private EditText etRegisterPassword;
    private EditText etRegisterUsername;
    private EditText etRegisterEmail;
    private EditText etLoginPassword;
    private EditText etLoginUserNameOrEmail;
    private TextView tvTerms;
    private TextView tvPrivacy;
    private TextView btnFacebookConnect;
    private TextView btnRegister;
    /**
     * Set from the arguments in setTitle during onCreateView. onResponseRegister reads it to
     * decide whether the signed-in user counts as new, so it must be set before any request result
     * is handled.
     */
    private int formState;
    private LinearLayout registerLayout;
    private LinearLayout loginLayout;
    /**
     * Created in onCreate and fed by onActivityResult; that forwarding is what lets the Facebook
     * login callbacks on this fragment fire.
     */
    private CallbackManager facebookCallBackManager;
    private TextView btnLogin;
    private TextView tvForgotPassword;
    private TextView tvRegisterNow;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; onConnected attaches the
     * autocomplete adapter.
     */
    private GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
    /**
     * Created in onCreateView, so delayed runnables are posted to the thread that builds the view.
     */
    private Handler mHandler;
    /**
     * Sends a local broadcast that a new user registered. onResponseRegister posts it with a 1500
     * ms delay, so it runs after that method has returned and the delegate has been called.
     */
    private Runnable boradcastNewUser = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("com.obvomex.Obvomex.newUserRegistered");
            LocalBroadcastManager.getInstance(AppDelegate.getInstance().getContext()).sendBroadcast(intent);
        }
    };

    /**
     * Called by the Facebook LoginManager after a successful login. It shows a wait dialog and
     * asks the Graph API for birthday, location, email and gender, and the reply comes back to
     * onCompleted. A null result does nothing and shows no dialog.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult != null) {
            showProgressDialog(R.string.dialog_msg_wait);
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);

            Bundle parameters = new Bundle();
            parameters.putString("fields", "birthday,location,email, gender");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    @Override
    public void onCancel() {
        L.i(TAG, "user canceled facebook integration");
    }

    @Override
    public void onError(FacebookException e) {
        L.e(TAG, e);
    }

    /**
     * Graph reply handler. It dismisses the wait dialog opened in onSuccess, then either shows the
     * error message or copies the profile values into the register fields. Missing keys give empty
     * text, and location stays null when there is no location object.
     */
    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

        dismissProgressDialog();

        if (response.getError() != null) {
            showWarning(response.getError().getErrorMessage());
        } else {
            String location = null;
            String birthday = jsonObject.optString("birthday");
            String email = jsonObject.optString("email");
            String gender = jsonObject.optString("gender");
            JSONObject locationObject = jsonObject.optJSONObject("location");
            if (locationObject != null)
                location = locationObject.optString("name");

            if (!StringUtils.isBlank(email)) {
            }

            // Replaces every occurrence of the first character with its uppercase form, so "male"
            // becomes "Male"; registerUser lowercases it again before sending.
            if (!StringUtils.isBlank(gender)) {
                gender = gender.replace(gender.charAt(0), Character.toUpperCase(gender.charAt(0)));
            }
            etRegisterEmail.setText(email);
            btnGender.setText(gender);
            btnBirthdate.setText(birthday);
            etRegisterLocation.setText(location);

            // Moves focus to the username, which the Graph reply does not supply.
            etRegisterUsername.requestFocus();
        }
    }


    /**
     * Picks the delegate. A parent fragment that implements UserFormDelegate takes precedence over
     * the host activity; if neither does, the no-op NULL delegate is used, so later calls never
     * need a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof UserFormDelegate)
            mDelegate = (UserFormDelegate) getParentFragment();
        else if (getActivity() instanceof UserFormDelegate)
            mDelegate = (UserFormDelegate) getActivity();
        else
            mDelegate = UserFormDelegate.NULL;
    }


    /**
     * Inflates the layout, binds every view and tints the edit-text backgrounds with the primary
     * color, then applies the form state before wiring click listeners. Both the outer layouts and
     * their inner text views route to the same onClick cases.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userform, container, false);

        ActionBarUtils.show(getBaseActivity());
        mHandler = new Handler();

        etRegisterUsername = (EditText) rootView.findViewById(R.id.etRegisterUsername);
        etRegisterUsername.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        etRegisterEmail = (EditText) rootView.findViewById(R.id.etRegisterEmail);
        etRegisterEmail.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        btnBirthdate = (TextView) rootView.findViewById(R.id.btnBirthdate);
        btnGender = (TextView) rootView.findViewById(R.id.btnGender);
        // Gives the two picker labels the same hint color as the edit texts, so unset pickers show
        // their hints in that color.
        btnBirthdate.setHintTextColor(etRegisterEmail.getHintTextColors());
        btnGender.setHintTextColor(etRegisterEmail.getHintTextColors());
        etRegisterLocation = (AutoCompleteTextView) rootView.findViewById(R.id.etRegisterLocation);
        etRegisterLocation.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        etRegisterPassword = (EditText) rootView.findViewById(R.id.etRegisterPassword);
        etRegisterPassword.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        layRegister = (RelativeLayout) rootView.findViewById(R.id.btnRegister);
        btnRegister = (TextView) rootView.findViewById(R.id.register);
        tvTerms = (TextView) rootView.findViewById(R.id.tvTerms1);
        tvPrivacy = (TextView) rootView.findViewById(R.id.tvPrivacy);
        btnFacebookConnect = (TextView) rootView.findViewById(R.id.btnFacebookConnect);

        etLoginUserNameOrEmail = (EditText) rootView.findViewById(R.id.etLoginUserNameOrEmail);
        etLoginUserNameOrEmail.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        etLoginPassword = (EditText) rootView.findViewById(R.id.etLoginPassword);
        etLoginPassword.getBackground().setColorFilter(
                getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP);
        btnLogin = (TextView) rootView.findViewById(R.id.login);
        layLogin = (RelativeLayout) rootView.findViewById(R.id.btnLogin);
        tvForgotPassword = (TextView) rootView.findViewById(R.id.tvForgotPassword);

        registerLayout = (LinearLayout) rootView.findViewById(R.id.registerLayout);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLayout);
        tvRegisterNow = (TextView) rootView.findViewById(R.id.tvRegisterNow);

        // setFormLayout must run after every view is bound because it writes into them. setTitle
        // then stores formState in the field that later results read.
        setFormLayout();
        setTitle();

        btnBirthdate.setOnClickListener(this);
        btnGender.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        layRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvRegisterNow.setOnClickListener(this);
        btnFacebookConnect.setOnClickListener(this);
        return rootView;
    }

    /**
     * Shows the up arrow and title while the fragment is resumed; onPause turns both off again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), false);
    }

    /**
     * Hides every menu item present at this point, so the form shows no options. setHasOptionsMenu
     * in onCreate makes this method run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
    }

    /**
     * Initialises the Facebook SDK and registers this fragment as the login callback, then builds
     * a Google API client with the Places geo-data API. The client is connected only later, in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getActivity());
        facebookCallBackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallBackManager, this);
        setHasOptionsMenu(true);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    /**
     * Re-reads EXTRA_STATE, defaulting to register, into the formState field and picks the title.
     * Any state other than register gets the login title.
     */
    private void setTitle() {
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        this.formState = (int) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);

        if (formState == STATE_REGISTER_FORM) {
            ActionBarUtils.setTitle(getBaseActivity(), R.string.title_register);
        } else {
            ActionBarUtils.setTitle(getBaseActivity(), R.string.title_login);
        }
    }

    /**
     * Register is visible only when the state equals STATE_REGISTER_FORM, and login only when it
     * equals STATE_LOGIN_FORM, so any other value hides both forms.
     */
    private void setFormLayout() {
        int formState = (int) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);
        registerLayout.setVisibility(formState == STATE_REGISTER_FORM ? View.VISIBLE : View.GONE);
        loginLayout.setVisibility(formState != STATE_LOGIN_FORM ? View.GONE : View.VISIBLE);
        if (formState == STATE_REGISTER_FORM) {
            // Prefill values come from the fragment arguments under the EXTRA_* keys and go
            // straight into the views.
            String email = (String) getArgument(EXTRA_EMAIL);
            String gender = (String) getArgument(EXTRA_GENDER);
            String birthday = (String) getArgument(EXTRA_BIRTHDAY);
            String location = (String) getArgument(EXTRA_LOCATION);

            etRegisterEmail.setText(email);
            btnGender.setText(gender);
            btnBirthdate.setText(birthday);
            etRegisterLocation.setText(location);

            etRegisterUsername.requestFocus();

            // On every layout pass, converts the username text size from pixels to a
            // density-independent number and applies it in sp to the two picker labels. For
            // example, 48 px at density 3.0 gives 16, set as 16 sp. The listener is never removed,
            // so this repeats on each layout.
            etRegisterUsername.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                float size = etRegisterUsername.getTextSize() / getResources().getDisplayMetrics().density;
                                btnBirthdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                                btnGender.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                            } catch (Exception e) {
                            }

                        }
                    }
            );
        } else {
            etLoginUserNameOrEmail.requestFocus();
        }
    }

    /**
     * Pairs with onStop. It connects the Places client and registers mApiListaner, so UpdateUser
     * replies are delivered only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
    }

    /**
     * Routes every click. Register and login each have two ids, the outer layout and its inner
     * text, mapped to the same action. Terms, privacy and forgot-password open fixed URLs from
     * resources.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBirthdate:
                showBirthdateDialog();
                break;

            case R.id.btnGender:
                showGenderDialog();
                break;

            case R.id.btnFacebookConnect:
                onFacebookConnectRequested();
                break;
            case R.id.btnRegister:
            case R.id.register:
                registerUser();
                break;
            case R.id.tvPrivacy:
                ApplicationPager.openLink(getActivity(), getString(R.string.PRIVACY_POLICY_URL));
                break;
            case R.id.tvTerms1:
                ApplicationPager.openLink(getActivity(), getString(R.string.TERM_OF_USE_URL));
                break;

            case R.id.btnLogin:
            case R.id.login:
                login();
                break;
            case R.id.tvRegisterNow:
                mDelegate.onRegisterRequested();
                break;

            case R.id.tvForgotPassword:
                ApplicationPager.openLink(getActivity(), getString(R.string.FORGOT_PASSWORD_URL));
                break;
            default:
                break;
        }
    }

    /**
     * Starts Facebook login with the read permissions listed in resources. The outcome returns
     * through onActivityResult into the callback manager.
     */
    public void onFacebookConnectRequested() {
        String[] permissions = getResources().getStringArray(R.array.facebook_requested_permissions);
        LoginManager.getInstance().logInWithReadPermissions(this, ArrayUtils.from(permissions));
    }

    /**
     * Consumes key-down events whose action is IME_NULL or DONE by returning true. Every other
     * case returns false, so default handling proceeds.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (actionId) {
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_DONE:
                    return true;

            }
        }
        return false;
    }

    /**
     * Undoes onStart in reverse order and hides the keyboard.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        mGoogleApiClient.disconnect();
        KeyBoard.hide(getActivity());
    }

    /**
     * Resets the delegate to the no-op NULL, so results arriving after detach reach no host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = UserFormDelegate.NULL;
    }

    /**
     * Opens a date picker that starts at today's date.
     */
    private void showBirthdateDialog() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, so it is shifted before formatting:
                        // choosing March gives 2, which is passed as 3.
                        String text = DateUtils.formatBirthDate(year, month + 1, day);
                        btnBirthdate.setText(text);
                    }
                }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Lists the gender labels from resources and writes the chosen label into the gender field.
     */
    private void showGenderDialog() {
        final CharSequence[] items = getResources().getStringArray(R.array.genders);
        (new AlertDialog.Builder(getActivity())).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                btnGender.setText(items[i]);
            }
        }).show();
    }

    /**
     * Builds a user request from the register fields. A guest session is updated through an
     * UpdateUser call on the shared API client. Otherwise a new user is registered through
     * RestContext with the device id, device type and, when GCM is enabled, the registration
     * token. Both paths end in onResponseRegister.
     */
    private void registerUser() {

        try {
            RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();

            reqstBuilder.setUsername(etRegisterUsername.getText().toString());
            reqstBuilder.setPassword(etRegisterPassword.getText().toString());
            reqstBuilder.setEmail(etRegisterEmail.getText().toString());
            reqstBuilder.setLocation(etRegisterLocation.getText().toString());
            // Gender is sent lowercased, e.g. "Female" as "female".
            reqstBuilder.setGender(btnGender.getText().toString().toLowerCase());
            reqstBuilder.setBirthdate(btnBirthdate.getText().toString());

            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
            MainUser user = null;
            try {
                user = AppSession.getInstance().getMainUser();
            } catch (RuntimeException e) {
                // no user available, this is the first login
            }

            // Only a guest is updated in place, with the user manager's id as the path id. Its
            // reply arrives in mApiListaner because the request carries TAG_ADD_NEW_USER.
            if (user != null && user.isGuest()) {
                // update current guest
                MainUser mUser = AppDelegate.getUserManager().getUser();
                reqstBuilder.setPathIds(mUser.getId());
                AppDelegate.getAPIClient().request(RequestType.UpdateUser, reqstBuilder.build(), UserFormFragment.TAG_ADD_NEW_USER);
            } else {
                reqstBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
                reqstBuilder.setDeviceType("android");
                if (AppDelegate.getInstance().isGCMEnabled()) {
                    reqstBuilder.setNotificationToken(GCMUtils.getRegistrationId(AppDelegate.getInstance().getContext()));
                }
                APIRequest req = reqstBuilder.build(); // build request
                RestContext.registerUserAsync(req, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        // The result is passed on only while isAlive() reports true.
                        if (isAlive())
                            onResponseRegister(response);
                    }
                });
            }

        } catch (ErrorFilling ex) {
            // A request-building error may come after the progress dialog was shown, so the dialog
            // is dismissed before the error is displayed.
            dismissProgressDialog();
            getBaseActivity().showErrorMessage(ex);
        }
    }

    /**
     * Logs in with an email or a username taken from one field, plus the password, device id,
     * device type and, when enabled, the GCM token. The result goes through the same handler as
     * registration.
     */
    private void login() {
        Log.d("TAG", "call attemptLoginUser");
        try {
            String emailOrUsername = etLoginUserNameOrEmail.getText().toString();

            RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();

            if (emailOrUsername.contains("@")) {
                reqstBuilder.setEmail(emailOrUsername);
            } else {
                reqstBuilder.setUsername(emailOrUsername);
            }

            reqstBuilder.setPassword(etLoginPassword.getText());
            reqstBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            reqstBuilder.setDeviceType("android");

            if (AppDelegate.getInstance().isGCMEnabled()) {
                reqstBuilder.setNotificationToken(GCMUtils.getRegistrationId(AppDelegate.getInstance().getContext()));
            }

            final APIRequest req = reqstBuilder.build(); // build request

            // The progress dialog is shown only after the request builds, so an ErrorFilling
            // caught below finds no dialog to dismiss.
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());

            RestContext.loginUserAsync(req, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (isAlive())
                        onResponseRegister(response);
                }
            });
        } catch (ErrorFilling ex) {
            getBaseActivity().showErrorMessage(ex);
        }
    }

    /**
     * Central result handler for login, registration and guest update. Failures dismiss the dialog
     * and split three ways: a login rejected with HTTP 401 offers register, forgot-password and
     * try-again buttons; other login failures show a general warning; any other request type shows
     * the server error. On success the user is stored and the delegate is notified, with an extra
     * fetch for guest sessions.
     */
    private void onResponseRegister(Response response) {
        if (!response.isSuccess()) {
            dismissProgressDialog();
            if (response.getRequestType() == RequestType.UserLogin) {
                if (response.getRestError().getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                            getString(R.string.client_name),
                            getString(R.string.warning_msg_login_invalid_user_error),
                            ButtonDialogFragment.class.getSimpleName());
                    builder.addButton("register", getString(R.string.button_register_now));
                    builder.addButton("forgot_pwd", getString(R.string.button_forgot_password));
                    builder.addButton("try_again", getString(R.string.button_try_again));

                    // The tags given to addButton come back here as viewTag, so the two must be
                    // changed together.
                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String dialogTag, String viewTag) {
                            switch (viewTag) {
                                case "register":
                                    mDelegate.onRegisterRequested();
                                    break;
                                case "forgot_pwd":
                                    ApplicationPager.openLink(getActivity(), getString(R.string.FORGOT_PASSWORD_URL));
                                    break;
                                default:
                                    // on try_again no action is required
                            }
                        }
                    });

                    builder.showDialog(getBaseActivity());
                } else {
                    showWarningDialog(R.string.warning_msg_login_general_error);
                }
            } else {
                getBaseActivity().showResponseError(response);
            }
        } else { // success
            // For a guest session, the full user is fetched by the id in the response. It is then
            // saved to AppDelegate, the user manager and AppSession before the same flags are set
            // as in the other branch.
            if (AppDelegate.getInstance().getMainUser() != null && AppDelegate.getInstance().getMainUser().isGuest()) {
                // handle guest logins
                APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                MainUser mainUser = (MainUser) response;
                reqstBuilder.setPathIds(mainUser.getId());

                RestContext.getuserAsync(reqstBuilder.build(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (isAlive()) {
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showWarningDialog(R.string.warning_msg_login_general_error);
                                return;
                            }else{
                                AppDelegate.getInstance().setMainUser((MainUser) response);

                                MainUser mainUser = (MainUser) response;
                                AppDelegate.getUserManager().setUser(mainUser);
                                AppSession.getInstance().setMainUser((MainUser) response);

                                // New-user status comes from which form was shown, not from the
                                // server reply: the register form counts as new, login as
                                // returning.
                                boolean isNewUser = formState == STATE_REGISTER_FORM;
                                AppDelegate.getInstance().setThisAsNewUser(isNewUser);

                                if (isNewUser)
                                    mHandler.postDelayed(boradcastNewUser, 1500);

                                // The referral-launched flag is the inverse of new-user: false
                                // after registering, true after logging in.
                                SharedPref.getInstance(getActivity()).setReferrralProgramLaunched(!isNewUser);
                                SharedPref.getInstance(getActivity()).setFromLogin(true);

                                // Records whether the account came through Facebook, taken from
                                // the argument and defaulting to false.
                                boolean isFacebook = getArguments().getBoolean(EXTRA_IS_FACEBOOK, false);
                                AppDelegate.getUserManager().setFacebookConnected(isFacebook);
                                dismissProgressDialog();
                                mDelegate.onRetriveNewUser(mainUser);
                            }
                        }
                    }
                });
            } else {

                // Non-guest path. It stores the returned user only in the user manager, then
                // applies the same new-user, referral, Facebook and delegate steps as the guest
                // path.
                MainUser mainUser = (MainUser) response;
                AppDelegate.getUserManager().setUser(mainUser);

                boolean isNewUser = formState == STATE_REGISTER_FORM;
                AppDelegate.getInstance().setThisAsNewUser(isNewUser);

                if (isNewUser)
                    mHandler.postDelayed(boradcastNewUser, 1500);

                SharedPref.getInstance(getActivity()).setReferrralProgramLaunched(!isNewUser);
                SharedPref.getInstance(getActivity()).setFromLogin(true);

                boolean isFacebook = getArguments().getBoolean(EXTRA_IS_FACEBOOK, false);
                AppDelegate.getUserManager().setFacebookConnected(isFacebook);
                dismissProgressDialog();
                mDelegate.onRetriveNewUser(mainUser);
            }
        }
    }

    /**
     * Runs once the Places client connects. Only then does the location field get an autocomplete
     * adapter limited to BOUNDS, so it has no suggestions before that.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, mGoogleApiClient, BOUNDS);
        etRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is only logged, and the location field gets no adapter.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

    }

    /**
     * Forwards results to the Facebook callback manager, which dispatches them to onSuccess,
     * onCancel or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives responses from the shared API client for the TAG_ADD_NEW_USER subscription set up
     * in init. Only UpdateUser results are acted on, and only while the fragment is alive.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_ADD_NEW_USER);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            UserFormFragment.this.dismissProgressDialog();
            RequestType rType = response.getRequestType();
            switch (rType) {

                case UpdateUser:
                    if (UserFormFragment.this.isAlive()) {
                        UserFormFragment.this.dismissProgressDialog();
                        UserFormFragment.this.onResponseRegister(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receiver of the form's outcome. onRetriveNewUser gets the signed-in user;
     * onRegisterRequested is called when the user asks to register, from the login form's link or
     * from the 401 dialog.
     */
    public interface UserFormDelegate {

        /**
         * No-op implementation, used when no host implements the interface and after detach.
         */
        public static final UserFormDelegate NULL = new UserFormDelegate() {

            @Override
            public void onRetriveNewUser(MainUser pUser) {
            }

            @Override
            public void onRegisterRequested() {

            }
        };

        void onRetriveNewUser(MainUser pUser);

        void onRegisterRequested();
    }
}
