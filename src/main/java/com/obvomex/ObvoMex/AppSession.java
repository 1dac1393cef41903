/*
 * Keeps the app's session state in one process-wide instance. The community, the ObvoMex client
 * and the main user are held in memory and also stored as JSON strings in a private
 * SharedPreferences file. Each getter loads its object from that file the first time it is asked
 * for, and each setter updates both the memory copy and the file. Feed filters, featured feeds and
 * the theme live only in memory and start empty in each process. setMainUser also passes the user
 * to the user manager and can broadcast ACTION_USER_CHANGED.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class AppSession {
    /**
     * Broadcast by setMainUser only when an existing in-memory user is replaced by a different
     * object or by null.
     */
    public static final String ACTION_USER_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_CHANGED";

    private static final String SHARED_PREF_NAME = "appsession_prefs";
    private static final String OBVOMEX_CLIENT_OBJECT_KEY = "obvomexClientObject";
    private static final String COMMUNITY_OBJECT_KEY = "communityObject";
    private static final String MAINUSER_OBJECT_KEY = "mainUserObject";

    /**
     * Created eagerly when the class loads; no Context is needed until SharedPreferences are first
     * touched.
     */
    private static final AppSession instance = new AppSession();

    /**
     * These three are lazy caches: null means either nothing is stored or nothing has been read
     * from SharedPreferences yet.
     */
    private ObvoMexClient obvomexClient;
    private Community community;
    private MainUser mainUser;
    /**
     * Keyed by each featured feed's id; rebuilt on every setFeaturedFeedsResponse call and never
     * written to disk.
     */
    private HashMap<Integer, FeaturedFeeds> featuredFeedsHashMap = new HashMap<>();
    private HashMap<String , FeedFilter> feedFiltersMap = new HashMap<>();
    private Response mFeaturedFeedsResponse;
    private FTThemeBean ftThemeBean;

    private AppSession() {
    }

    /**
     * Depends on AppDelegate already having its context, so no persisted getter or setter may run
     * before that.
     */
    private static Context getContext() {
        return AppDelegate.getInstance().getContext();
    }

    private static SharedPreferences getSharedPrefs() {
        return getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * A community is required here: if neither memory nor preferences hold one, this throws
     * instead of returning null.
     */
    public Community getCommunity() {
        if (this.community == null) {

            String fromJosn = getSharedPrefs().getString(COMMUNITY_OBJECT_KEY, null);

            if (StringUtils.isBlank(fromJosn)) throw new RuntimeException("community is not set");

            this.community = ConversionHelper.<Community>objectFromJson(fromJosn, Community.class);

        }
        return community;
    }

    /**
     * Unlike getCommunity, a missing user is a normal state, so a blank stored string yields null
     * and the field stays null.
     */
    public MainUser getMainUser() {

        if (this.mainUser == null) {

            String str = getSharedPrefs().getString(MAINUSER_OBJECT_KEY, null);

            if (StringUtils.isBlank(str)) return null;

            this.mainUser = ConversionHelper.<MainUser>objectFromJson(str, MainUser.class);
        }
        return mainUser;
    }

    public ObvoMexClient getObvoMexClient() {
        if (null == this.obvomexClient) {

            final String fromJosn = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);

            if (StringUtils.isBlank(fromJosn))
                throw new RuntimeException("obvomexClient is not set");

            this.obvomexClient = ConversionHelper.objectFromJson(fromJosn, ObvoMexClient.class);

        }
        return obvomexClient;
    }

    /**
     * Same loading path as getObvoMexClient, but returns null when nothing is stored, so callers
     * can test for a client without catching an exception.
     */
    public ObvoMexClient isObvoMexClientExist() {
        if (null == this.obvomexClient) {

            final String fromJosn = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);

            if (StringUtils.isBlank(fromJosn))
                return null;

            this.obvomexClient = ConversionHelper.objectFromJson(fromJosn, ObvoMexClient.class);

        }
        return obvomexClient;
    }

    /**
     * commit() writes synchronously, so the JSON is on disk before this returns.
     */
    public void setCommunity(Community community) {
        this.community = community;
        final String str = ConversionHelper.objectToJson(community);
        getSharedPrefs().edit().putString(COMMUNITY_OBJECT_KEY, str).commit();

    }

    public void setObvoMexClient(ObvoMexClient obvoMexClient) {

        this.obvomexClient = obvoMexClient;

        final String str = ConversionHelper.objectToJson(obvoMexClient);

        getSharedPrefs().edit().putString(OBVOMEX_CLIENT_OBJECT_KEY, str).commit();

    }

    /**
     * Sets or clears the logged-in user, keeping memory, preferences and the user manager in step.
     */
    public void setMainUser(MainUser mainUser) {
        System.out.println("set User is called");
        // Compares references against the in-memory field only. Setting a user when the field is
        // null sends no broadcast, even if getMainUser has not yet loaded a stored user. Setting
        // the same object again also sends none.
        boolean isUserChanging = (this.mainUser != null && this.mainUser != mainUser);

        this.mainUser = mainUser;
        // A null user removes the stored key, so a later getMainUser returns null rather than
        // loading stale JSON.
        if (mainUser == null) {
            getSharedPrefs().edit().remove(MAINUSER_OBJECT_KEY).commit();
        } else {
            final String str = ConversionHelper.objectToJson(mainUser);
            getSharedPrefs().edit().putString(MAINUSER_OBJECT_KEY, str).commit();
        }

        AppDelegate.getUserManager().setUser(this.mainUser);

        if (isUserChanging) {

            getContext().sendBroadcast(new Intent(ACTION_USER_CHANGED));
        }
    }

    /**
     * Each filter is indexed under the lowercased first entry of its card types, or under "" if it
     * has none. When two filters share a key, the later one wins. A null list leaves the existing
     * map untouched.
     */
    public void setFeedsFilterMap(List<FeedFilter> feedFilters){
        if(feedFilters != null){
            feedFiltersMap.clear();

            for(FeedFilter filter : feedFilters){
                String cardType = "";
                if(filter.getCardTypes() != null && filter.getCardTypes().size() > 0){
                    cardType = filter.getCardTypes().get(0);
                }
                feedFiltersMap.put(cardType.toLowerCase(), filter);
            }
        }
    }

    /**
     * Returns null at once when the map is empty. Otherwise cardType is lowercased, so it must not
     * be null. For example, "Video" finds a filter stored from the card type "VIDEO".
     */
    public FeedFilter getFeedsFilterByCardType(String cardType){

        return feedFiltersMap.size() > 0 ? feedFiltersMap.get(cardType.toLowerCase()) : null;
    }

    public Response getFeaturedFeedsResponse() {
        return mFeaturedFeedsResponse;
    }

    /**
     * The response is stored before anything else. If the cast to FeaturedFeedsMain fails, or its
     * list is null, the exception is swallowed: the response stays set and the id map is left
     * empty or partly filled.
     */
    public void setFeaturedFeedsResponse(Response response) {
        try {
            this.mFeaturedFeedsResponse = response;
            featuredFeedsHashMap.clear();
            FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) response;
            List<FeaturedFeeds> featuredFeeds = featuredFeedsMain.getFeatured_feeds();
            for (FeaturedFeeds feeds : featuredFeeds) {
                featuredFeedsHashMap.put(feeds.get_id(), feeds);
            }
        } catch (Exception e) {
            return;
        }
    }

    public FeaturedFeeds getFeaturedFeedByID(int id){
        return featuredFeedsHashMap.get(id);
    }

    public FTThemeBean getFtThemeBean() {
        return ftThemeBean;
    }

    public void setFtThemeBean(FTThemeBean ftThemeBean) {
        this.ftThemeBean = ftThemeBean;
    }

}
