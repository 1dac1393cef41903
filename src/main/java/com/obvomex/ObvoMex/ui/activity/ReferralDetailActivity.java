/*
 * Builds the referral invitation screen and sends the invite through Facebook, Twitter, e-mail or
 * phone contacts. onCreate fills in the two messages and wires the four image buttons through a
 * touch listener that passes releases to onClick. It also registers the Facebook login callback
 * and starts a background download of the post image. A Facebook photo post needs both an access
 * token and that bitmap. If the bitmap is missing, postOnFacebook sets a flag and returns, and the
 * download task calls it again when it finishes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.dialog.CustomFacebookDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.ReferralInvitationPhoneContactActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FacebookPostListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class ReferralDetailActivity extends BaseActivity {

    public static final String EXTRA_NEWS_FEED_ITEM_REFERRAL = "referral_feed_item";

    private static final String TAG = "Facebook";
    private static final int REQUEST_CODE_TWITTER = 10101;

    /**
     * Static fields are shared by all instances; body and link keep the values from the most
     * recent initView and are read later by the share paths.
     */
    private static Typeface mediumTypface;
    public static String body;
    public static String link;
    /**
     * Comes from the Facebook dialog in showFacebookDialog and stays null until that dialog has
     * been shown. It is told when a post starts and when a response arrives.
     */
    private FacebookPostListener listener;
    /**
     * Stays null until DownloadBitmapTask finishes, and stays null for good if that download
     * failed.
     */
    private Bitmap downloadedBitmap;
    /**
     * Records that a post was requested before the bitmap arrived, so onPostExecute can resume it.
     */
    private boolean hasAskedForBitmap;

    // Facebook code.
    private CallbackManager callbackManager;
    /**
     * After a successful login, the returned token is made current so postOnFacebook finds it, and
     * the post then proceeds. A cancelled login does nothing and an error is only logged.
     */
    FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            postOnFacebook();
        }

        @Override
        public void onCancel() {}

        @Override
        public void onError(FacebookException e) {
            Log.e(TAG, e.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_referral_invite_layout);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        initView();
        // Starts the image download right away, so the bitmap is usually ready by the time the
        // user shares.
        new DownloadBitmapTask().execute();
    }

    private void initView() {
        // Any exception while building texts or views is logged and the activity is closed.
        try {
            // Produces text such as: Join me on the <community>, and register using "<username>"
            // for <formatted coin count> free reward <coin name>.
            body = "Join me on the " + AppDelegate.getInstance().getReferralCommunityName() + ", "
                    + "and register using \"" + AppDelegate.getUserManager().getUser().getUsername() + "\" for "
                    + AppUtils.getFormattedNumber(AppDelegate.getInstance().getReferralCoin())
                    + " free reward " + AppDelegate.getInstance().getReferralCoinName() + ".";
            link = AppDelegate.getInstance().getAppHeroLink();

            TextView referFriend = (TextView) findViewById(R.id.f_referral_invite_friend_message);
            mediumTypface = Typeface.createFromAsset(getAssets(), "font/Helvetica_medium.ttf");
            referFriend.setTypeface(mediumTypface);
            // The resource is a format string whose single placeholder takes the username; the
            // result is rendered as HTML.
            String formatEarnText = getResources().getString(R.string.message_referral_invite_friend);
            String referMessage = String.format(formatEarnText, AppDelegate.getUserManager().getUser().getUsername());
            referFriend.setText(Html.fromHtml(referMessage));

            TextView refMessage = (TextView) findViewById(R.id.f_referral_invite_friend_screen_message);
            Typeface condensedTypface = Typeface.createFromAsset(getAssets(), "font/Helvetica-Condensed-Bold.otf");
            refMessage.setTypeface(condensedTypface);
            String earnText = getResources().getString(R.string.message_referral_invite_screen);
            // Placeholders are filled in this order: community name, formatted coin count, coin
            // name.
            String rewardMessage = String.format(earnText, AppDelegate.getInstance().getReferralCommunityName(), AppUtils.getFormattedNumber(AppDelegate.getInstance().getReferralCoin()),
                    AppDelegate.getInstance().getReferralCoinName());
            refMessage.setText(Html.fromHtml(rewardMessage));

            setClickEffect((ImageView) findViewById(R.id.f_btn_refer_facebook));
            setClickEffect((ImageView) findViewById(R.id.f_btn_refer_twitter));
            setClickEffect((ImageView) findViewById(R.id.f_btn_refer_emails));
            setClickEffect((ImageView) findViewById(R.id.f_btn_refer_contacts));

            // Initialize Facebook SDK.
            FacebookSdk.sdkInitialize(this);
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            finish();
        }

    }

    private void showHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.obvomex.ObvoMex.EighteenSqueeler",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.e("hash key", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    private void setClickEffect(ImageView btn) {
        // On press, the drawable gets a translucent tint. When the touch ends, the tint is removed
        // and onClick dispatches by view id. Returning true consumes every event, so any click
        // listener on the view does not fire.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        onClick(view);
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void onClick(View view) {
        // Contact type 1 is sent for the contacts button and 2 for the emails button; the picker
        // activity interprets it.
        switch (view.getId()) {
            case R.id.f_btn_refer_facebook:
                showFacebookDialog();
                break;
            case R.id.f_btn_refer_twitter:
                postOnTwitter();
                break;
            case R.id.f_btn_refer_emails:
                fetchPhoneContacts(2);
                break;
            case R.id.f_btn_refer_contacts:
                fetchPhoneContacts(1);
                break;
        }
    }

    private void fetchPhoneContacts(int contactType) {
        Intent intent = new Intent(this, ReferralInvitationPhoneContactActivity.class);
        intent.putExtra("contactType", contactType);
        // The shared message is body, two spaces, then link, for example "Join me ... coin name.
        // <link>".
        intent.putExtra("messageToShare", body + "  " + link);
        startActivity(intent);
    }

    private void postOnTwitter() {
        // The Twitter text is rebuilt here without the link and sent with the post image URL. The
        // request code makes onActivityResult show the Twitter toast.
        String body = "Join me on the " + AppDelegate.getInstance().getReferralCommunityName() + ", "
                + "and register using \"" + AppDelegate.getUserManager().getUser().getUsername() + "\" for "
                + AppUtils.getFormattedNumber(AppDelegate.getInstance().getReferralCoin())
                + " free reward " + AppDelegate.getInstance().getReferralCoinName() + ".";
        SharingUtils.shareReferralViaTwitterMessage(body, AppDelegate.getInstance().getFbPostImage(), this, REQUEST_CODE_TWITTER);
    }

    private void showFacebookDialog() {
        // Facebook sharing is refused with a warning when the link or the post image URL is null
        // or blank.
        if (link == null || (link != null && StringUtils.isBlank(link))) {
            showWarning(R.string.error_referral_facebook_not_enabled);
            return;
        }
        String facebookImage = AppDelegate.getInstance().getFbPostImage();
        if (facebookImage == null || (facebookImage != null && StringUtils.isBlank(facebookImage))) {
            showWarning(R.string.error_referral_facebook_not_enabled);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        final CustomFacebookDialog dfacebook = new CustomFacebookDialog();
        // The dialog gets this activity as its listener, and the activity takes the dialog's
        // FacebookPostListener to report post progress back to it.
        dfacebook.setListener(this);
        setFacebookPostListener(dfacebook.facebookPostListener);
        dfacebook.show(fragmentManager, "facebookShare");
    }


    /***
     * Facebook handling code
     ***/

    public void postOnFacebook() {

        // This runs before the bitmap check, so a post resumed by the download task calls
        // sharePost a second time.
        if (listener != null) {
            listener.sharePost();
        }

        if (downloadedBitmap == null) {
            // Bitmap hasn't downloaded. Ask to post after it's downloaded.
            hasAskedForBitmap = true;
            return;
        }
        AccessToken acessToken = AccessToken.getCurrentAccessToken();
        // Without a token nothing is posted; the login callback calls this method again once a
        // token exists.
        if (acessToken == null) return;
        // Uploads the bitmap to the user's photos edge. The caption is body immediately followed
        // by link, with no separator.
        final GraphRequest request = new GraphRequest(acessToken, "/" + acessToken.getUserId() + "/photos");
        request.setHttpMethod(HttpMethod.POST);
        Bundle bundle = new Bundle();
        bundle.putString("caption", body + link);
        bundle.putString("access_token", acessToken.getToken());
        byte[] data = getFacebookPhoto();
        bundle.putByteArray("source", data);
        request.setParameters(bundle);
        // The id of the new post is saved so that the next share can delete it first.
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                handleResponse(response);
                JSONObject result = response.getJSONObject();
                if (result != null) {
                    SharedPref.getInstance(ReferralDetailActivity.this)
                            .setLastPostId(result.optString("id"));
                }
            }
        });
        // Cancel the last post (if any) and request a new post.
        String lastPostId = SharedPref.getInstance(this).getLastPostId();
        // When an earlier post id is stored, it is deleted first. The upload starts in the delete
        // callback whatever the delete response, so the new post always follows the delete
        // attempt.
        if (lastPostId != null) {
            GraphRequest cancelRequest = new GraphRequest(acessToken, "/" + lastPostId);
            cancelRequest.setHttpMethod(HttpMethod.DELETE);
            cancelRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    request.executeAsync();
                }
            });
            cancelRequest.executeAsync();
        } else {
            request.executeAsync();
        }
    }

    /**
     * Encodes the downloaded image as PNG bytes, or returns null when there is no bitmap yet.
     */
    private byte[] getFacebookPhoto() {
        if (downloadedBitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private boolean isFacebookLogin() {
        AccessToken acessToken = AccessToken.getCurrentAccessToken();
        return !(acessToken == null);
    }

    private void handleResponse(GraphResponse response) {
        // A null response is ignored entirely, including the listener notification.
        if (response == null) return;

        JSONObject jObject = response.getJSONObject();

        // A response that carries a JSON body counts as success; anything else shows the failure
        // toast. The listener's onPostSuccessfull is called in both cases.
        if (jObject != null) {
            Log.e(TAG, "Share success");
            showToast(ReferralDetailActivity.this, "Your Facebook post was successful.");
        } else {
            showToast(ReferralDetailActivity.this, "Post unsuccessful.");
        }
        if (listener != null) {
            listener.onPostSuccessfull();
        }
    }

    private void showToast(Context c, String text) {
        if (c != null) {
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts at once when a token is present; otherwise starts the publish-permission login, whose
     * callback then posts.
     */
    public void onFacebookShareClick() {
        if (isFacebookLogin()) {
            postOnFacebook();
        } else {
            loginWithPublishPermission();
        }
    }

    public void loginWithPublishPermission() {
        // Login is started only when there is no current token. Its result returns through
        // onActivityResult to callbackManager.
        AccessToken acessToken = AccessToken.getCurrentAccessToken();
        if (acessToken == null) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        }
    }

    private void setFacebookPostListener(FacebookPostListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads and decodes the image at the app's post image URL off the main thread.
     */
    private class DownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                URL fbImageUrl = new URL(AppDelegate.getInstance().getFbPostImage());
                bitmap = BitmapFactory.decodeStream(fbImageUrl.openConnection().getInputStream());
            } catch (IOException e) {
                // We have tried. Move on.
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            downloadedBitmap = bitmap;
            if (hasAskedForBitmap) {
                postOnFacebook();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Twitter request code always shows the success toast, whatever the result code; every
        // other result goes to the Facebook callback manager.
        if (requestCode == REQUEST_CODE_TWITTER) {
            try {
                Toast.makeText(this, "Your Twitter post was successful.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d("TAG", e.getMessage());
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
