/*
 * Lets the signed-in user edit their profile and sends the changes to the server as an update
 * request. The form is filled from the user manager in onUpdateUI. Birth date and gender come from
 * dialogs, and the location field gets place suggestions once the Google API client connects.
 * Submitting, by the OK button or the done/enter action on the bio field, builds a request with
 * the user builder and posts it under a subscription tag. The API listener is registered only
 * between onStart and onStop and sends the UpdateUser result to receiveUser, which runs a second
 * asynchronous call before leaving the screen if the username changed.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    public static final String TAG = "ProfileEditFragment";

	/* keys */

    private static final String TAG_ADD_NEW_USER = "edit_user_form";
    /* widgets */
    private EditText mFirstNameText;
    private EditText mLastNameText;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private EditText mEmailText;
    private TextView mBirthDateText;
    private TextView mGenderText;
    private AutoCompleteTextView metRegisterLocation;
    private EditText mBioText;
    /**
     * Username as it was when the view was created; receiveUser compares it with the username the
     * server returns to decide whether updateUserName must run.
     */
    private String mOldUserName;


    /* variables */
    private GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
    /**
     * Fixed bounding box handed to the place autocomplete adapter in onConnected.
     */
    private static final LatLngBounds BOUNDS = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    /* APIs */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_ADD_NEW_USER);
            addSubscription("profile");
        }

        @Override
        protected void onAPIResult(String subscriptionTag, Response response) {
            RequestType type = response.getRequestType();
            switch (type) {
                case UpdateUser:
                    receiveUser((MainUser) response);
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Construct a GoogleApiClient with access to the Google Places API for Android Services.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }
    /**
     * Only the bio field gets the editor-action listener, so the keyboard's done action submits
     * the form only from there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        // get views
        mFirstNameText = (EditText) rootView.findViewById(R.id.user_firstname);
        mLastNameText = (EditText) rootView.findViewById(R.id.user_lastname);
        mUsernameText = (EditText) rootView.findViewById(R.id.user_username);
        mPasswordText = (EditText) rootView.findViewById(R.id.user_password);
        mEmailText = (EditText) rootView.findViewById(R.id.user_email);
        mBirthDateText = (TextView) rootView.findViewById(R.id.btnBirthdate);
        mGenderText = (TextView) rootView.findViewById(R.id.btnGender);
        metRegisterLocation = (AutoCompleteTextView) rootView.findViewById(R.id.etRegisterLocation);
        mBioText = (EditText) rootView.findViewById(R.id.user_bio);
        mBioText.setOnEditorActionListener(this);

        // set listeners
        mBirthDateText.setOnClickListener(this);
        mGenderText.setOnClickListener(this);
        View button = rootView.findViewById(R.id.user_profile_ok);
        button.setOnClickListener(this);

        // logic
        MainUser user = AppDelegate.getUserManager().getUser();
        // Captured once per view creation; filling or editing the username field later does not
        // change it, so it keeps the pre-edit value for the comparison in receiveUser.
        mOldUserName = user.getUsername();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // register to apis
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        // The connection is asynchronous; the location autocomplete adapter is attached only in
        // onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_page_profile_edit);
    }

    /**
     * Birth date, gender and bio are overwritten only when the stored value is non-blank, so
     * otherwise those views keep whatever text the layout gives them. Location, username and email
     * are set unconditionally.
     */
    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // fill text fields
        MainUser user = AppDelegate.getUserManager().getUser();
        mFirstNameText.setText(user.getFirstName());
        mLastNameText.setText(user.getLastName());
        if (!StringUtils.isBlank(user.getBirthDate()))
            mBirthDateText.setText(DateUtils.formatBirthDate(user.getBirthDate()));
        if (!StringUtils.isBlank(user.getGender()))
            mGenderText.setText(StringUtils.capitalizeFirstLetter(user.getGender()));
        metRegisterLocation.setText(user.getLocation());
        mUsernameText.setText(user.getUsername());
        mEmailText.setText(user.getEmail());
        if (!StringUtils.isBlank(user.getBio()))
            mBioText.setText(user.getBio());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_profile_ok) {
            attemptUpdateUser();
        } else if (id == R.id.btnBirthdate) {
            showBirthdateDialog();
        } else if (id == R.id.btnGender) {
            showGenderDialog();
        }
    }

    /**
     * The chosen label is written into mGenderText exactly as it appears in the array, and that
     * text is what attemptUpdateUser sends as the gender.
     */
    private void showGenderDialog() {
        final CharSequence[] items = getResources().getStringArray(R.array.genders);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mGenderText.setText(items[item]);
            }
        }).show();
    }

    /**
     * IME_NULL, which comes with the hardware enter key, and IME_ACTION_DONE both submit.
     * Returning false for other actions leaves them to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        switch (actionId) {
            case EditorInfo.IME_NULL:
            case EditorInfo.IME_ACTION_DONE:
                attemptUpdateUser();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        // un-register apis
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBioText = null;
    }

    /**
     * Opens on today's date, not on the stored birth date.
     */
    private void showBirthdateDialog() {
        // set current date
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar months are zero-based and Joda months one-based, hence month+1.
                        // For example, picking 5 March 1990 gives month 2, builds DateTime(1990,
                        // 3, 5) and shows "03/05/1990".
                        String date = new DateTime(year, month+1 ,dayOfMonth, 0, 0).toString(
                                DateTimeFormat.forPattern("MM/dd/yyyy"));
                        mBirthDateText.setText(date);
                    }
                }, year, month, day);
        dialog.show();
    }

    /**
     * Reads every field and sends a single update for the current user id. First name, last name
     * and password are added only when non-empty, so a blank password field sends no password. The
     * other fields are sent even when empty. The progress dialog and keyboard hiding come only
     * after the request is issued; an ErrorFilling thrown while filling or building skips them and
     * is shown by the activity.
     */
    private void attemptUpdateUser() {
        try {
            MainUser user = AppDelegate.getUserManager().getUser();
            RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();
            reqstBuilder.setPathIds(user.getId());
            if (mFirstNameText.getText().length() > 0)
                reqstBuilder.setFirstName(mFirstNameText.getText());
            if (mLastNameText.getText().length() > 0)
                reqstBuilder.setLastName(mLastNameText.getText());
            reqstBuilder.setUsername(mUsernameText.getText());
            reqstBuilder.setEmail(mEmailText.getText());
            // Sends the birth date as displayed: either the stored date after DateUtils
            // formatting, or MM/dd/yyyy from the picker.
            reqstBuilder.setBirthdate(mBirthDateText.getText().toString());
            reqstBuilder.setGender(mGenderText.getText().toString());
            reqstBuilder.setLocation(metRegisterLocation.getText().toString());
            if (mPasswordText.getText().length() > 0)
                reqstBuilder.setPassword(mPasswordText.getText());
            reqstBuilder.setBio(mBioText.getText());

            AppDelegate.getAPIClient().request(RequestType.UpdateUser, reqstBuilder.build(),
                    TAG_ADD_NEW_USER);
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
        } catch (ErrorFilling error) {
            getBaseActivity().showErrorMessage(error);
        }
    }

    /**
     * On success the returned user replaces the stored one in both the user manager and the
     * session. If the username changed, the progress dialog stays open until updateUserName's
     * callback closes it and pops the screen; otherwise both happen here. On failure the dialog is
     * closed and a warning chosen.
     */
    protected void receiveUser(MainUser response) {
        if (response.isSuccess()) {
            AppDelegate.getUserManager().setUser(response);
            AppSession.getInstance().setMainUser(response);
            if (!mOldUserName.equals(response.getUsername())) {
                updateUserName(mOldUserName, response.getUsername());
            } else {
                dismissProgressDialog();
                popBackStack();
            }

        } else {
            dismissProgressDialog();
            // For status 422 the error message is parsed as a JSON object keyed by field name. For
            // example, {"username":{"name":"ValidatorError"}} shows the user-exists warning.
            if (response.getRestError().getErrorCode() == 422) {
                try {
                    JSONObject errors = new JSONObject(response.getRestError().getErrorMsg());
                    try {
                        JSONObject username = errors.getJSONObject("username");
                        if (username.getString("name").equals("ValidatorError")) {
                            showWarningDialog(R.string.warning_msg_user_user_exists_error);
                            return;
                        }
                    } catch (JSONException error) {
                        // no username error entry, check the email one
                        try {
                            JSONObject email = errors.getJSONObject("email");
                            if (email.getString("name").equals("ValidatorError")) {
                                showWarningDialog(R.string.warning_msg_user_email_exists_error);
                                return;
                            }
                        } catch (JSONException emailError) { }
                    }
                } catch (JSONException error) {}
                // Reached when the message isn't JSON or neither field reports a ValidatorError.
                showWarningDialog(R.string.warning_msg_user_general_error);
            } else {
                showWarningDialog(R.string.warning_msg_user_general_error);
            }
        }
    }


    /**
     * The adapter is created and attached only after connection, so until then the location field
     * gives no suggestions.
     */
    @Override
    public void onConnected(Bundle savedInstanceState) {
        // Successfully connected to the API client. Pass it to the adapter to enable API access.
        mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mGoogleApiClient, BOUNDS);
        metRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // TODO: Handle the error.
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs and shows the error code; the location field stays a plain text field with no
        // adapter.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        Toast.makeText(getActivity(),
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the old and new usernames to RestContext. The callback closes the progress dialog and
     * pops the back stack whether or not the result succeeded.
     */
    private void updateUserName(String oldUserName, String newUserName){
        RestContext.updateUserNamePOIAsync(oldUserName, newUserName, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                popBackStack();
                if (!result.isSuccess()) {
                }
            }
        });
    }

}
