package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * The GCM registration token of this install: kept in preferences with the app version it was made for
 * (a new app version needs a new token), and asked from Play services by RegisterGCMTask.
 */
public final class GCMUtils {
    private static final String TAG = "GCMUtils: %s";
    private static final String PREFS_NAME = "ObvoMexGCMPref";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    // the GCM sender id (project number) the app registers with
    private static final String SENDER_ID = "730462817254";

    public interface RegisterGCMListener {
        void onGCMTokenReceived(String token);

        void onGCMTokenError(Exception err);
    }

    private GCMUtils() {
    }

    /**
     * @return true when Play services can be used on this device
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            L.w(TAG, "Play services are not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * @return the stored registration token, or "" when there is none for this app version
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            L.i(TAG, "registration not found");
            return "";
        }
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion(context)) {
            L.i(TAG, "app version changed");
            return "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, registrationId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers with GCM off the main thread and tells the listener the token or the error.
     */
    public static class RegisterGCMTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private RegisterGCMListener listener;
        private Exception error;

        public RegisterGCMTask(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setListener(RegisterGCMListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String token) {
            if (listener == null) {
                return;
            }
            if (token != null) {
                listener.onGCMTokenReceived(token);
            } else {
                L.w(TAG, error);
                listener.onGCMTokenError(error);
            }
        }
    }
}
