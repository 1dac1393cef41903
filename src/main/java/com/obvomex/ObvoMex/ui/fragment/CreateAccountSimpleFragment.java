/*
 * Sends the username, password, email and bio entered for the user held by the user manager as an
 * UpdateUser request. The response comes back through mApiListener, which is subscribed to
 * TAG_UPDATE_USER and registered only between onStart and onStop. On success, the returned user
 * replaces the current one and a new session starts with this fragment as its listener;
 * sessionReady then closes the activity. Validation errors thrown while the request is being built
 * show a warning instead.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;

import java.util.List;

public class CreateAccountSimpleFragment extends BaseFragment implements View.OnClickListener, AppDelegate.SessionListener {
    private static final String TAG_UPDATE_USER = "CreateAccountSimpleFragment_UPDATE_USER";

    private EditText username;
    private EditText password;
    private EditText email;
    private EditText profile;
    private Button create_account;
    private TextView signIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so the home arrow reaches onOptionsItemSelected, which finishes
        // the activity.
        setHasOptionsMenu(true);
        ActionBarUtils.setTitle(getBaseActivity(), R.string.create_account);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_createaccount_simple, container, false);

        username = (EditText) rootView.findViewById(R.id.username);

        password = (EditText) rootView.findViewById(R.id.password);

        email = (EditText) rootView.findViewById(R.id.email);

        profile = (EditText) rootView.findViewById(R.id.profile);

        create_account = (Button) rootView.findViewById(R.id.create_account);

        signIn = (TextView) rootView.findViewById(R.id.link_sign_in);

        create_account.setOnClickListener(this);
        signIn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means responses that arrive while the
        // fragment is stopped are not delivered to this listener.
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home: {
                getBaseActivity().finish();
                val = true;
                break;
            }
            default: {
                val = super.onOptionsItemSelected(item);
            }

        }
        return val;
    }

    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_UPDATE_USER);

        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The progress dialog is closed for every result type, matched or not.
            dismissProgressDialog();
            RequestType type = response.getRequestType();
            switch (type) {
                case UpdateUser: {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        // A successful UpdateUser response is assumed to be a MainUser.
                        onUpdateUser((MainUser) response);
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                }
                default: {
                    dismissProgressDialog();
                    break;
                }
            }
        }

    };

    private void onUpdateUser(MainUser newUser){
        showProgressDialog(R.string.dialog_msg_wait);
        // The current user is cleared before the new one is set and a session starts; the progress
        // dialog stays up until sessionReady closes it.
        AppDelegate.getInstance().invalidateCurrentUser();
        AppDelegate.getUserManager().setUser(newUser);
        AppDelegate.getInstance().startSession(this);
    }

/// AppDelegate.SessionListener ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void loginRequired() {
    }

    @Override
    public void userBlocked(MainUser user) {
    }

    @Override
    public void communityReady(Community community) {
    }

    @Override
    public void userReady(MainUser user) {
    }

    @Override
    public void onApiError(Response errorResponse) {
        getBaseActivity().showResponseError(errorResponse);
    }

    @Override
    public void onGCMTokenError(Exception err) {
    }

    @Override
    public void sessionReady() {
        // Called once the session started in onUpdateUser is ready; closing the activity ends the
        // form.
        dismissProgressDialog();
        getBaseActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_sign_in: {
                // Reopens SplashActivity with an extra asking it to show the login form, and
                // finishes this activity so it is not left behind.
                startActivity(new Intent(getActivity(),SplashActivity.class).putExtra
                        ("SplashContainerFragmentShowLoginForm",true));
                getActivity().finish();
                break;
            }
            case R.id.create_account: {
                updateAccount();
                break;
            }
        }
    }

    private void updateAccount() {
        try {
            MainUser user = AppDelegate.getUserManager().getUser();
            RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();
            // The path id comes from the current user, so the update targets that account.
            reqstBuilder.setPathIds(user.getId());
            reqstBuilder.setUsername(username.getText());
            reqstBuilder.setEmail(email.getText());
            reqstBuilder.setPassword(password.getText());
            reqstBuilder.setBio(profile.getText());
            // An ErrorFilling thrown by the builder calls comes before this line, so no request is
            // sent and no progress dialog is shown.
            AppDelegate.getAPIClient().request(RequestType.UpdateUser, reqstBuilder.build(), TAG_UPDATE_USER);
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
        } catch (ErrorFilling error) {
            handleErrorFilling(error);
        }
    }
    private void handleErrorFilling(final ErrorFilling error) {
        // A single error that is the password error gets its own message; any other count or mix
        // of errors gets the general form message.
        List<InvalidData> invalidDataList = error.getErrors();
        // error id 50 marks an invalid password
        if (invalidDataList.size() == 1 && invalidDataList.get(0).getErrorId() == InvalidData.ERROR_PASSWORD) {
            showWarningDialog(R.string.warning_msg_user_form_password_error);
        } else {
            showWarningDialog(R.string.warning_msg_user_form_filling_error);
        }
    }


}
