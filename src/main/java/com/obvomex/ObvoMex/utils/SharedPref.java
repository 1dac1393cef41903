/*
 * Wraps one private SharedPreferences file, "ObvoMexPref", as a lazily created singleton. Each
 * setter opens an editor, writes one key and commits it. Getters fall back to a default when a key
 * is missing: null for most strings, 0 for numbers, false for flags and an empty string for the
 * header color. NewsFeedItem and FeaturedFeeds objects are stored as Gson JSON and decoded back,
 * with a blank entry read as null. The generic key methods write into the same file as the named
 * keys.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

public class SharedPref {
    private SharedPreferences mPrefs;
    /**
     * Context from the first getInstance call, kept for the life of the singleton.
     */
    private Context mContext;
    private static final String KEY_CURRENT_DATE = "currentdate";
    private static final String KEY_PRODUCT_COUNT = "product_count";
    private static final String KEY_ARTICLE_COUNT = "article_count";
    private static final String KEY_REFERER_NAME = "refererName";
    private static final String KEY_REFERRAL_PROGRAM_LAUNCHED = "referral_program_launched";

    private static SharedPref sInstance;

    private SharedPref(Context ctx) {
        this.mContext = ctx;
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        this.mPrefs = mContext.getSharedPreferences(
                "ObvoMexPref", 0);
    }

    /**
     * The context only matters on the first call; contexts passed later are ignored.
     */
    public static SharedPref getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new SharedPref(ctx);
        return sInstance;
    }

    /**
     * Parses the stored string, for example "#FF0000" gives 0xFFFF0000. defValue is used when the
     * key is missing, so it must also be a parseable color; an unparseable string makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public int getColor(String key, String defValue) {
        String colorStr = getValueByKey(key, defValue);
        int color = Color.parseColor(colorStr);
        return color;
    }

    // To set current Date into Shared preferences
    public void setCurrentDate(String date) {
        Editor editor = mPrefs.edit();
        editor.putString(KEY_CURRENT_DATE, date);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    // To get current Date from Shared preferences
    public String getCurrentDate() {

        // Null until a date has been saved.
        return mPrefs.getString(KEY_CURRENT_DATE, null);
    }

    public void setProductCount(int count) {
        Editor editor = mPrefs.edit();
        editor.putInt(KEY_PRODUCT_COUNT, count);
        editor.commit();
    }

    public int getProductCount() {

        return mPrefs.getInt(KEY_PRODUCT_COUNT, 0);
    }

    public void setArticleCount(int count) {
        Editor editor = mPrefs.edit();
        editor.putInt(KEY_ARTICLE_COUNT, count);
        editor.commit();
    }

    public int getArticleCount() {

        return mPrefs.getInt(KEY_ARTICLE_COUNT, 0);
    }

    /**
     * Writes a caller-chosen key into the same file as the named keys above and below.
     */
    public void setValueByKey(String key, String value) {
        Editor editor = mPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setValueByKey(String key, boolean value) {
        Editor editor = mPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The stored value must be a string; SharedPreferences throws ClassCastException when the key
     * holds another type.
     */
    public String getValueByKey(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getValueByKey(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setReferrralProgramLaunched(boolean bValue) {
        Editor editor = mPrefs.edit();
        editor.putBoolean(KEY_REFERRAL_PROGRAM_LAUNCHED, bValue);
        editor.commit();
    }

    public boolean isReferralProgramLaunched() {
        return mPrefs.getBoolean(KEY_REFERRAL_PROGRAM_LAUNCHED, false);
    }

    public void saveRefererName(String refererName) {
        Editor editor = mPrefs.edit();
        editor.putString(KEY_REFERER_NAME, refererName);
        editor.commit();
    }

    public String getRefererName() {
        return mPrefs.getString(KEY_REFERER_NAME, null);
    }

    private static final String SAVED_NEWSFEED_ITEM_OBJECT = "NewsFeedObject";

    /**
     * The whole item is serialized to JSON with Gson and kept under one key, replacing any earlier
     * item.
     */
    public void saveNewsFeedItemObject(NewsFeedItem item) {
        final Editor editor = mPrefs.edit();
        final Gson gson = new Gson();
        final String json = gson.toJson(item);
        editor.putString(SAVED_NEWSFEED_ITEM_OBJECT, json);
        editor.commit();
    }

    public NewsFeedItem getSavedNewsFeedItem() {
        final Gson gson = new Gson();
        final String json = mPrefs.getString(SAVED_NEWSFEED_ITEM_OBJECT, "");
        // A missing key reads as "", which is blank, so the method returns null instead of
        // parsing.
        return !StringUtils.isBlank(json) ? gson.fromJson(json, NewsFeedItem.class) : null;
    }

    public void removeSavedNewsFeedItem() {
        final Editor editor = mPrefs.edit();
        // The commit only runs when the key exists, so removing an absent item writes nothing.
        if (mPrefs.contains(SAVED_NEWSFEED_ITEM_OBJECT)) {
            editor.remove(SAVED_NEWSFEED_ITEM_OBJECT);
            editor.commit();
        }
    }

    private static final String SAVED_VEDIO_REWARD_TIME = "VEDIO_REWARD_TIME";

    public void saveTimeofVedioReward(long timeInMillis) {
        final Editor editor = mPrefs.edit();
        editor.putLong(SAVED_VEDIO_REWARD_TIME, timeInMillis);
        editor.commit();
    }

    public long getTimeofVedioReward() {
        // 0 means no reward time has been saved.
        return mPrefs.getLong(SAVED_VEDIO_REWARD_TIME, 0);
    }

    public void removeTimeofVedioReward() {
        final Editor editor = mPrefs.edit();
        if (mPrefs.contains(SAVED_VEDIO_REWARD_TIME)) {
            editor.remove(SAVED_VEDIO_REWARD_TIME);
            editor.commit();
        }
    }

    private static final String SET_FROM_LOGIN = "SET_FROM_LOGIN";

    public void setFromLogin(boolean value) {
        final Editor editor = mPrefs.edit();
        editor.putBoolean(SET_FROM_LOGIN, value);
        editor.commit();
    }

    public boolean isFromLogin() {
        return mPrefs.getBoolean(SET_FROM_LOGIN, false);
    }

    private static final String TABHOST_CALLED_ON_FORUM = "TABHOST_CALLED_ON_FORUM";

    /**
     * Stores under the TABHOST_CALLED_ON_FORUM key, despite the generic method name.
     */
    public void setIntValue(int value) {
        final Editor editor = mPrefs.edit();
        editor.putInt(TABHOST_CALLED_ON_FORUM, value);
        editor.commit();
    }

    public int getIntValue() {
        return mPrefs.getInt(TABHOST_CALLED_ON_FORUM, 0);
    }

    private static final String SAVED_MAIN_FEED_THEME_OBJECT = "MainFeedThemeObject";
    private static final String MAIN_FEED_THEME_HEADER_COLOR_STRING = "MainFeedThemeHeaderColor";

    public void saveMainThemeInfoObject(FeaturedFeeds item) {
        final Editor editor = mPrefs.edit();
        final Gson gson = new Gson();
        final String json = gson.toJson(item);
        editor.putString(SAVED_MAIN_FEED_THEME_OBJECT, json);
        editor.commit();
    }

    public FeaturedFeeds getMainThemeInfoObject() {
        final Gson gson = new Gson();
        final String json = mPrefs.getString(SAVED_MAIN_FEED_THEME_OBJECT, "");
        // Same rule as the news feed item: a missing or blank entry returns null.
        return !StringUtils.isBlank(json) ? gson.fromJson(json, FeaturedFeeds.class) : null;
    }

    public void saveMainThemeHeaderColor(String color) {
        final Editor editor = mPrefs.edit();
        editor.putString(MAIN_FEED_THEME_HEADER_COLOR_STRING, color);
        editor.commit();
    }

    public String getMainThemeHeaderColor() {
        // Returns an empty string when unset, unlike the other string getters here, which return
        // null.
        String color = mPrefs.getString(MAIN_FEED_THEME_HEADER_COLOR_STRING, "");
        return color;
    }

    private static final String CHALLENGE_STEP_KEY = "ChallengeStepId";

    public void setChallengeStepId(int id) {
        Editor editor = mPrefs.edit();
        editor.putInt(CHALLENGE_STEP_KEY, id);
        editor.commit();
    }

    public int getChallengeStepId() {
        // 0 when no challenge step has been stored.
        int id = mPrefs.getInt(CHALLENGE_STEP_KEY, 0);
        return id;
    }

    private static final String LAST_POST_ID_KEY = "FbLastPostId";

    public void setLastPostId(String id) {
        Editor editor = mPrefs.edit();
        editor.putString(LAST_POST_ID_KEY, id);
        editor.commit();
    }

    public String getLastPostId() {
        // Null until a post id has been saved.
        return mPrefs.getString(LAST_POST_ID_KEY, null);
    }

}
