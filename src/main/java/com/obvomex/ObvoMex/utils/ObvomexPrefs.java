/*
 * Keeps app flags and per-user poll and reward data in one private SharedPreferences file, reached
 * through a single shared instance. Simple flags are stored under fixed keys. Each user's poll
 * choices and reward-card data are stored as one JSON string, with the user's id as the key. The
 * per-user methods share one cycle: read the string, parse it with Gson, change it, serialize it
 * and write it back, starting a fresh record when nothing is stored. Every write calls commit, so
 * the value reaches storage before the method returns.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.UserSpecificPollAndRewardData;

public class ObvomexPrefs {

    private static final String MAKE_MOJI_HELP = "MakeMojiHelp";

    /**
     * Lazily created singleton: the context passed on the first getAppPrefs call is the one kept,
     * and contexts passed on later calls are ignored.
     */
    private static ObvomexPrefs prefs;
    private Context mContext;
    private SharedPreferences preferences;

    private ObvomexPrefs(Context context) {
        mContext = context;
        final String APP_PREFERENCE_NAME = context.getPackageName();
        // The file name is the package name plus ".poll_id", so a package "com.example" stores its
        // values in "com.example.poll_id".
        preferences = context.getSharedPreferences(APP_PREFERENCE_NAME + ".poll_id", Context
                .MODE_PRIVATE);
    }

    public static ObvomexPrefs getAppPrefs(Context context) {
        if (prefs == null) {
            prefs = new ObvomexPrefs(context);
        }
        return prefs;
    }

    /**
     * Clears the entire file, not just poll choices: the MakeMoji, version, search and
     * setting-alert flags and every user's JSON record are all removed.
     */
    public void clearSavedPollOptionId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public boolean isMakeMojiKeyboardShown() {
        return preferences.getBoolean(MAKE_MOJI_HELP, false);
    }

    public void setMakeMojiHelpShown(boolean isShown) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(MAKE_MOJI_HELP, isShown);
        edit.commit();
    }

    private static final String VERSION_NAME = "version_name";
    public void setAppVersionNameFromCMS(String versionName){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(VERSION_NAME, versionName);
        edit.commit();
    }

    public String getAppVersionNameFromCMS(){
        // Returns an empty string until a version name has been stored.
        return preferences.getString(VERSION_NAME,"");
    }

    private static final String IS_FROM_OUTSIDE_SEARCH = "IS_FROM_OUTSIDE_SEARCH";
    public void setIsFromOutside(boolean isFrom){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(IS_FROM_OUTSIDE_SEARCH, isFrom);
        edit.commit();
    }

    public boolean isFromOutsideSearch(){
        return preferences.getBoolean(IS_FROM_OUTSIDE_SEARCH,false);
    }

    /**
     * Removing the key, rather than writing false, makes isFromOutsideSearch fall back to its
     * false default.
     */
    public void removeKeyIsFromOutsideSearch(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(IS_FROM_OUTSIDE_SEARCH);
        edit.commit();
    }

    /**
     * Passes rewardCardId to the user's record and writes the whole record back as JSON, so the
     * rest of the parsed record is serialized along with the change.
     */
    public void setNoOfRedumptionPerUserPerRewardCard(String user_id, String rewardCardId) {

        String object = getValueByKey(user_id, null);
        UserSpecificPollAndRewardData userObject;
        Gson g;

        // A missing or blank stored string starts from a new empty record instead of being parsed.
        if (!StringUtils.isBlank(object)) {
            g = new Gson();
            userObject = g.fromJson(object, UserSpecificPollAndRewardData.class);
            userObject.setNoOfRedumptionPerUserPerRewardCard(rewardCardId);
            setValueByKey(user_id, g.toJson(userObject));
        } else {
            g = new Gson();
            userObject = new UserSpecificPollAndRewardData();
            userObject.setNoOfRedumptionPerUserPerRewardCard(rewardCardId);
            setValueByKey(user_id, g.toJson(userObject));
        }


    }


    /**
     * Returns 0 when the user has no stored record; otherwise the value comes from the parsed
     * record.
     */
    public long getNoOfRedumptionPerUserPerRewardCard(String user_id, String rewardCardId) {


        String object = getValueByKey(user_id, null);
        UserSpecificPollAndRewardData userObject;
        Gson g;

        if (!StringUtils.isBlank(object)) {
            g = new Gson();
            userObject = g.fromJson(object, UserSpecificPollAndRewardData.class);
            return userObject.getNoOfRedumptionPerUserPerRewardCard(rewardCardId);
        }

        return 0;
    }


    public void setChoosenPollOptionId(String user_id, String pollCardId, long optionId) {

        String object = getValueByKey(user_id, null);
        UserSpecificPollAndRewardData userObject;
        Gson g;

        if (!StringUtils.isBlank(object)) {
            g = new Gson();
            userObject = g.fromJson(object, UserSpecificPollAndRewardData.class);
            userObject.setChoosenPollOptionId(pollCardId, optionId);
            setValueByKey(user_id, g.toJson(userObject));
        } else {
            g = new Gson();
            userObject = new UserSpecificPollAndRewardData();
            userObject.setChoosenPollOptionId(pollCardId, optionId);
            setValueByKey(user_id, g.toJson(userObject));
        }

    }


    public long getChoosenPollOptionId(String user_id, String pollCardId) {

        String object = getValueByKey(user_id, null);
        UserSpecificPollAndRewardData userObject;
        Gson g;
        // -1 means no choice is recorded; it is what the caller gets when the user has no stored
        // record.
        long choosenPollOptionId = (-1);//initially there is no chosen poll option

        if (!StringUtils.isBlank(object)) {
            g = new Gson();
            userObject = g.fromJson(object, UserSpecificPollAndRewardData.class);
            choosenPollOptionId = userObject.getChoosenPollOptionId(pollCardId);
        }

        return choosenPollOptionId;
    }

    /**
     * Here the keys are raw user ids, which share one namespace with the fixed flag keys in the
     * same file.
     */
    public void setValueByKey(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getValueByKey(String key, String defvalue) {
        return preferences.getString(key, defvalue);
    }

    public void setSettingAlertShown(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isSettingAlertShown", value);
        editor.commit();
    }

    public boolean isSettingAlertShown() {
        return preferences.getBoolean("isSettingAlertShown", false);
    }
}
