/*
 * Gives activities shared user-facing helpers: a guest-user gate, one reusable progress dialog,
 * and dialogs or toasts for warnings and errors. showResponseError routes a failed Response. A
 * lost connection gets a warning whose OK button resets the loader views. User create or update
 * errors are mapped from HTTP 409/422 details. Any other error shows the server's status message.
 * Several helpers post to the UI thread themselves, so they can be called from background
 * callbacks.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParentBaseActivity extends AppCompatActivity {
    /**
     * Null means this activity has no progress dialog open. Both methods that touch it are
     * synchronized on the activity.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true for a signed-in user. For a guest it opens TransparentActivity with the guest
     * sign-in flag and returns false, so the caller should stop its action.
     */
    public boolean checkGuestUserWithWarning() {
        boolean proceed = true;
        if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(this, TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            startActivity(intent);

            proceed = false;
        }
        return proceed;
    }

    /**
     * The first call creates the dialog. While the reference is held, later calls change its
     * message instead of stacking a second dialog.
     */
    public final synchronized void showProgressDialog(int msgRes)
    {

        if (mProgressDialogFragment == null)
        {
            mProgressDialogFragment = ProgressDialogFragment.show(this, msgRes);
        }
        else
            {
            mProgressDialogFragment.showUpdate(msgRes);
        }
    }

    public final synchronized void dismissProgressDialog()
    {
        // The reference is cleared only when attemptDismiss reports success. Otherwise it is kept,
        // and the next showProgressDialog updates that same fragment.
        if (this.mProgressDialogFragment != null && this.mProgressDialogFragment.attemptDismiss()) {
            this.mProgressDialogFragment = null;
        }
    }

    /**
     * The whole check runs inside runOnUiThread, so this can be called from network callbacks. A
     * null response shows nothing.
     */
    public final void showResponseError(final Response response )
    {
        ParentBaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(response!=null)
                {
                    // Pressing OK hides the loaderview and shows tvNoContent when the current
                    // layout has them, then closes any progress dialog still open.
                    if (response.hasNoConnection()) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder("Warning", getString(R.string.warning_msg_no_reception), ButtonDialogFragment.class.getSimpleName());
                        builder.addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {

                            @Override
                            public void onDialogAction(String tag, String key) {
                                View progressbar = ParentBaseActivity.this.findViewById(R.id.loaderview);
                                View lblNoContent = ParentBaseActivity.this.findViewById(R.id.tvNoContent);
                                if (progressbar != null)
                                {
                                    progressbar.setVisibility(View.GONE);
                                }
                                if (lblNoContent != null)
                                {
                                    lblNoContent.setVisibility(View.VISIBLE);
                                }
                                dismissProgressDialog();
                            }
                        })
                                .showDialog(ParentBaseActivity.this);
                    }
                    else
                    {
                        // User create or update failures get messages specific to their status
                        // code instead of the plain HTTP status text.
                        if (response.getRequestType() == RequestType.PutUser || response.getRequestType() == RequestType.UpdateUser)
                        {
                            handlePutUserResponseError(response);
                        }
                        else
                        {
                            String msgError = response.getHttpStatusMsg();

                            // A blank server message is replaced by the generic undefined-error
                            // string. Only if that resource is itself empty does the
                            // unidentified-error dialog appear.
                            if (StringUtils.isBlank(msgError))
                            {
                                msgError = getString(R.string.warning_msg_undefined_error);
                            }

                            if (!TextUtils.isEmpty(msgError))
                            {
                                showMsgServerError(msgError);
                            }
                            else
                            {
                                showUnidentifiedServerError();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each message is followed by "\r", and a blank line goes between consecutive entries. For
     * example, messages A and B give "A\r\n\nB\r". An empty error list shows nothing.
     */
    public final void showErrorMessage(final ErrorFilling error )
    {
    	if(error.getErrors().size() > 0)
    	{
    		StringBuilder builder = new StringBuilder();
    		int i=0;
    		for (InvalidData invalidData : error.getErrors())
    		{
    			builder.append(invalidData.getMessage());
    			builder.append("\r");
    			if(i != error.getErrors().size()-1)
    			{
    				builder.append("\n\n");
    			}
    			i++;
    		}
    		showWarningDialog(builder.toString());
    	}
    }

    final private void handlePutUserResponseError(final Response response)
    {
        // For 409, a help dialog offers to contact support. For 422, the error message is parsed
        // as JSON keyed by field name.
        if (response.getRestError().getErrorCode() == 409)
        {
            notifyHelp(getString(R.string.warning_msg_user_user_device_exists_error));

        }
        else if (response.getRestError().getErrorCode() == 422)
        {

            try
            {
                JSONObject jsonError = new JSONObject(response.getRestError().getErrorMsg());
                try
                {
                    // A missing "username" object or "name" key throws, and control moves to the
                    // email check. If username is present but not a ValidatorError, email is never
                    // checked.
                    if (jsonError.getJSONObject("username").getString("name").equals("ValidatorError"))
                    {
                        showWarningDialog(R.string.warning_msg_user_user_exists_error);
                        return;
                    }
                }
                catch (JSONException ex)
                {

                    // This lookup can also throw. The outer catch swallows that, and the general
                    // warning below is shown.
                    if (jsonError.getJSONObject("email").getString("name").equals("ValidatorError"))
                    {
                        showWarningDialog(R.string.warning_msg_user_email_exists_error);
                        return;
                    }
                }
            }
            catch(JSONException ex)
            {

            }
            // Reached for a 422 whose body is not JSON or whose named fields carry no
            // ValidatorError.
            showWarningDialog(R.string.warning_msg_user_general_error);
        }
        else
        {
            showWarningDialog(R.string.warning_msg_user_general_error);
        }
    }

    public final void showWarningDialog(final int msg)
    {
        showWarningDialog(this.getString(msg));
    }

    /**
     * Titled with the app name and posted to the UI thread, so it is callable from any thread.
     */
    public final void showWarningDialog(final String msg) {
        ParentBaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(ParentBaseActivity.this.getString(R.string.client_name), msg, ButtonDialogFragment.class.getSimpleName());
                builder.addButton("ok", getString(R.string.button_ok));
                builder.showDialog(ParentBaseActivity.this);
            }
        });
    }

    /**
     * Same as showWarningDialog, except that the caller supplies the title.
     */
    public final void showWarningChallengeDialog(final String msg,final String title)
    {
    	ParentBaseActivity.this.runOnUiThread(new Runnable() {
    		@Override
    		public void run()
    		{
    			ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, msg, ButtonDialogFragment.class.getSimpleName());
    			builder.addButton("ok", getString(R.string.button_ok));
    			builder.showDialog(ParentBaseActivity.this);
    		}
    	});
    }

    /**
     * Unlike showWarningDialog, this does not post to the UI thread itself. Any exception thrown
     * while showing the dialog is printed and swallowed.
     */
    public void showMsgServerError(String msg)
    {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg,
                ButtonDialogFragment.class.getSimpleName());
        try
        {
            builder.addButton("ok", getString(R.string.button_ok)).showDialog(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void showInfoDialog(final int msgTitle, final int msg)
    {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(msgTitle), getString(msg), ButtonDialogFragment.class.getSimpleName());
        builder.addButton("ok", getString(R.string.button_ok)).showDialog(this);
    }

    /**
     * This overload takes a title and, unlike the others, offers only a cancel button.
     */
    public final void showWarningDialog(final int msgTitle, final int msg)
    {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(msgTitle), getString(msg), ButtonDialogFragment.class.getSimpleName());
        builder.addButton("cancel", getString(R.string.button_cancel)).showDialog(this);
    }

    /**
     * Uses a platform AlertDialog instead of ButtonDialogFragment. "Contact" closes it and opens
     * the support email with a null second argument.
     */
    public void notifyHelp(final String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.client_name).setMessage(msg);
        dialog.setPositiveButton("Contact", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                AppUtils.sendSupportEmail(ParentBaseActivity.this,null);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void showUnidentifiedServerError()
    {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                getString(R.string.warning_msg_unidentified_server_error), ButtonDialogFragment.class.getSimpleName());
        builder.addButton("ok", getString(R.string.button_ok)).showDialog(this);
    }

    /**
     * Shown directly as a long toast, not posted to the UI thread like the dialog helpers.
     */
    public final void showWarning(final int msg) {

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public final void showWarning(final String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


}
