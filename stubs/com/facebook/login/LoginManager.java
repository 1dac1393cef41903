// Stand-in for the Facebook SDK (sign-in service, not rebuilt here): log-in and log-out; no one can sign in with Facebook here, so each log-in reports a cancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        reportCancel();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        reportCancel();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The log-in screen can't be shown: the registered callback hears a cancel, on the main thread as after a screen. */
    private void reportCancel() {
        final FacebookCallback<LoginResult> registered = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registered != null) {
                    registered.onCancel();
                }
            }
        });
    }
}
