/*
 * Holds the signed-in user, a per-install device id, a Facebook flag and three notification
 * switches in memory, mirrored into one SharedPreferences file. load builds the instance from that
 * file and writes it straight back, so a newly made device id is stored at once. setUser and
 * setFacebookConnected save on each change. As the community API client's setting, it supplies the
 * core host from the configs and the device id.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.configs.ConfigsCreator;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Random;
import java.util.UUID;

/**
 * The signed-in user of this device and the settings kept with it, in preferences.
 * It is also the setting of the community API client (server url and device id).
 */
public class UserManager implements APIClient.APISetting {
    private static final String PREFS_NAME = "UserManagerPref";
    private static final String KEY_USER = "user";
    private static final String KEY_UDID = "udid";
    private static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";
    private static final String KEY_SHARE_VIA_COINS_PAGE = "share_via_coins_page";
    private static final String KEY_SHARE_VIA_GROUP_FB = "share_via_group_fb";
    private static final String KEY_SHARE_VIA_GROUP_TWITTER = "share_via_group_twitter";
    private static final String KEY_NOTIFICATION_STATUS_DMS = "notification_status_dms";
    private static final String KEY_NOTIFICATION_STATUS_GROUPS = "notification_status_groups";
    private static final String KEY_NOTIFICATION_STATUS_INTERACTIONS = "notification_status_interactions";

    private static final String GUEST_USERNAME_PREFIX = "guest_";

    private SharedPreferences mPrefs;
    /**
     * Stored as JSON under KEY_USER; when it is null, save removes that key.
     */
    private MainUser user;
    private String udid;
    private boolean facebookConnected;
    private boolean notificationStatusDms;
    private boolean notificationStatusGroups;
    private boolean notificationStatusInteractions;

    private UserManager(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.mPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Loads the user manager kept in preferences (the device id is made on the first load).
     */
    public static UserManager load() {
        UserManager manager = new UserManager(AppDelegate.getInstance().getContext());
        SharedPreferences prefs = manager.mPrefs;

        String userJson = prefs.getString(KEY_USER, null);
        if (!StringUtils.isBlank(userJson)) {
            // A blank or missing value leaves the user null, which hasUser reports as false.
            manager.user = ConversionHelper.objectFromJson(userJson, MainUser.class);
        }
        manager.udid = prefs.getString(KEY_UDID, null);
        if (StringUtils.isBlank(manager.udid)) {
            // Made only when none is stored; the save below keeps it, so later loads return the
            // same id.
            manager.udid = UUID.randomUUID().toString();
        }
        manager.facebookConnected = prefs.getBoolean(KEY_FACEBOOK_CONNECTED, false);
        // When nothing is stored, the notification switches default to on and the Facebook flag to
        // off.
        manager.notificationStatusDms = prefs.getBoolean(KEY_NOTIFICATION_STATUS_DMS, true);
        manager.notificationStatusGroups = prefs.getBoolean(KEY_NOTIFICATION_STATUS_GROUPS, true);
        manager.notificationStatusInteractions = prefs.getBoolean(KEY_NOTIFICATION_STATUS_INTERACTIONS, true);
        manager.save();
        return manager;
    }

    public void save() {
        Editor editor = mPrefs.edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, ConversionHelper.objectToJson(user));
        }
        editor.putString(KEY_UDID, udid);
        editor.putBoolean(KEY_FACEBOOK_CONNECTED, facebookConnected);
        editor.putBoolean(KEY_NOTIFICATION_STATUS_DMS, notificationStatusDms);
        editor.putBoolean(KEY_NOTIFICATION_STATUS_GROUPS, notificationStatusGroups);
        editor.putBoolean(KEY_NOTIFICATION_STATUS_INTERACTIONS, notificationStatusInteractions);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }

    /**
     * A username for a guest sign-in: "guest_" and digits, as MainUser.isGuest() reads it (valid for {@link com.obvomex.ObvoMex.utils.Validator#validateUsername}).
     */
    public static String generateGuestUsername() {
        // The random part is not padded, so the length varies: time 1234 with random 5 gives
        // "guest_12345", and with random 56 it gives "guest_123456".
        return GUEST_USERNAME_PREFIX + System.currentTimeMillis() + new Random().nextInt(1000);
    }

    public MainUser getUser() {
        return user;
    }

    public void setUser(MainUser user) {
        this.user = user;
        save();
    }

    public boolean hasUser() {
        return user != null;
    }

    @Override
    public String getWebServerUrl() {
        // Read from the configs on each call rather than kept in preferences.
        return ConfigsCreator.getConfigs().getCoreHost();
    }

    @Override
    public String getUDID() {
        return udid;
    }

    public boolean isFacebookConnected() {
        return facebookConnected;
    }

    public void setFacebookConnected(boolean facebookConnected) {
        this.facebookConnected = facebookConnected;
        save();
    }

    public boolean canShareViaCoinsPage() {
        // Read from preferences on each call, with a default of true; save does not write these
        // three keys.
        return mPrefs.getBoolean(KEY_SHARE_VIA_COINS_PAGE, true);
    }

    public boolean canShareViaGroupFB() {
        return mPrefs.getBoolean(KEY_SHARE_VIA_GROUP_FB, true);
    }

    public boolean canShareViaGroupTwitter() {
        return mPrefs.getBoolean(KEY_SHARE_VIA_GROUP_TWITTER, true);
    }

    public boolean isNotificationStatusDms() {
        return notificationStatusDms;
    }

    public void setNotificationStatusDms(boolean notificationStatusDms) {
        // Changes only the field; the value reaches preferences on the next save(), such as the
        // one setUser or setFacebookConnected makes.
        this.notificationStatusDms = notificationStatusDms;
    }

    public boolean isNotificationStatusGroups() {
        return notificationStatusGroups;
    }

    public void setNotificationStatusGroups(boolean notificationStatusGroups) {
        this.notificationStatusGroups = notificationStatusGroups;
    }

    public boolean isNotificationStatusInteractions() {
        return notificationStatusInteractions;
    }

    public void setNotificationStatusInteractions(boolean notificationStatusInteractions) {
        this.notificationStatusInteractions = notificationStatusInteractions;
    }
}
