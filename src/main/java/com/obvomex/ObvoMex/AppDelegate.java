/*
 * Process-wide singleton that owns the app's two API clients, local database, user manager and
 * analytics provider, and drives session start-up as a chain of network calls. initialize must run
 * once before startSession. startSession calls execute, which checks prerequisites in a fixed
 * order (push token, community, client configuration, stored user, blocked flag, full user
 * profile) and requests the first one missing. When a request succeeds, apiListener caches the
 * result in a field and in AppSession and calls execute again, so the chain moves forward until it
 * stops at sessionReady, loginRequired, userBlocked or an error callback. The cached client
 * configuration also feeds the geofence, referral and display-setting queries.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.ResponseHandlerAPI;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.client.ObvoMexAPISetting;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ReferralData;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;
import com.obvomex.ObvoMex.utils.logs.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the GCM registration listener, so a token fetched during execute feeds back into the
 * session chain.
 */
public class AppDelegate implements GCMUtils.RegisterGCMListener {
    public static boolean isVideoActivity = false;
    private static final String TAG = "AppDelegate: %s";
    /**
     * Created lazily by getInstance. The static accessors dereference it, so getInstance must have
     * been called first, and they return null fields until initialize has run.
     */
    private static AppDelegate INSTANCE;
    /**
     * Tags attached to each request. apiListener subscribes to all five in init, so responses
     * carrying them reach onAPIResult.
     */
    private static final String TAG_GET_NEW_USER = "appdelegate_get_user";
    private static final String TAG_GET_COMMUNITY = "appdelegate_get_community";
    private static final String TAG_UPDATE_USER = "appdelegate_update_user";
    private static final String TAG_UPDATE_DEVICE = "appdelegate_update_device";
    private static final String TAG_GET_OBVOMEX_CLIENT = "appdelegate_get_obvomex_client";

    public void setReleaseLogger(Logger releaseLogger) {
        this.releaseLogger = releaseLogger;
    }
    /**
     * Read by execute: while this is on and no push registration id is stored, session start-up
     * waits for GCM registration.
     */
    public void setGCMEnabled(boolean value){
        isGCMEnabled = value;
    }
    public boolean isGCMEnabled(){
        return isGCMEnabled;
    }
    public Logger getReleaseLogger() {
        return releaseLogger;
    }

    /**
     * Both read obvomexClient without a null check, so they need the GetObvoMexClient response to
     * have arrived.
     */
    public String getPurchaseOptionName() {
        return obvomexClient.getStore_title();
    }
    public long getClientId() {
        return obvomexClient.getId();
    }

    public MainUser getMainUser() {
        return mainUser;
    }

    public void setMainUser(MainUser mainUser) {
        this.mainUser = mainUser;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public void setCheckForUpdateEnabled(boolean value){
        checkForUpdateEnabled = value;
    }
    public boolean isCheckForUpdateEnabled(){
        return checkForUpdateEnabled;
    }
    public void setPromptConfirmationBeforeExit(boolean value){
        promptConfirmationBeforeExit = value;
    }
    public boolean isPromptConfirmationBeforeExit(){
        return promptConfirmationBeforeExit;
    }
    public boolean isInitialized() {
        return isInitialized;
    }
    /**
     * Callbacks through which execute and apiListener report progress. The chain stops at
     * loginRequired, userBlocked or sessionReady. Failures arrive through onApiError and
     * onGCMTokenError, while userReady and communityReady report intermediate results.
     */
    public interface SessionListener {
        public void loginRequired();
        public void userBlocked(MainUser result);
        public void communityReady(Community result);
        public void userReady(MainUser mainUser);
        public void sessionReady();
        public void onApiError(Response result);
        public void onGCMTokenError(Exception err);
        /**
         * No-op default, so sessionListener.get() has a target before startSession supplies a
         * listener. A startSession call with null keeps whatever listener is already set.
         */
        public SessionListener NULL = new SessionListener() {
            @Override
            public void loginRequired() {
            }
            @Override
            public void userBlocked(MainUser result) {
            }
            @Override
            public void communityReady(Community result) {
            }
            @Override
            public void userReady(MainUser mainUser) {
            }
            @Override
            public void sessionReady() {
            }
            @Override
            public void onApiError(Response result) {
            }

            @Override
            public void onGCMTokenError(Exception err) {
            }
        };
    }

    /**
     * Cached results of the session requests. execute treats null as not yet fetched. endSession
     * and invalidateCurrentUser reset community and mainUser, but not obvomexClient.
     */
    private MainUser mainUser;
    private Community community;
    private ObvoMexClient obvomexClient;
    private  ReferralData referralData;
    private boolean isInitialized;
    private UserManager mUserManager;
    private DataContext mDataContext;
    private Context appContext;
    /**
     * Both clients share mResponseHandlerApi. mAPIClient takes the UserManager as its API setting
     * and mObvoMexAPIClient takes an ObvoMexAPISetting. apiListener is registered only on
     * mAPIClient.
     */
    private IClient mAPIClient;
    private IClient mObvoMexAPIClient;
    private ResponseHandlerAPI mResponseHandlerApi = new ResponseHandlerAPI();
    /**
     * Held through a WeakReference, so the delegate does not keep the listener reachable on its
     * own. It starts as SessionListener.NULL.
     */
    private WeakReference<SessionListener> sessionListener = new WeakReference<SessionListener>(SessionListener.NULL);
    private AnalyticsProvider analyticsProvider;
    /**
     * Set from outside. doShowReferralProgram uses it to offer the referral program only to new
     * users.
     */
    private boolean isNewUser;
    private ServiceManager serviceManager;
    private Logger releaseLogger;
    private boolean isGCMEnabled;
    private boolean checkForUpdateEnabled;
    private boolean promptConfirmationBeforeExit;
    private Location currentLocation;
    /**
     * Receives responses for the five subscribed tags and advances the session chain.
     */
    private SimpleClientAPIListaner apiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_GET_NEW_USER);
            addSubscription(TAG_GET_COMMUNITY);
            addSubscription(TAG_UPDATE_USER);
            addSubscription(TAG_UPDATE_DEVICE);
            addSubscription(TAG_GET_OBVOMEX_CLIENT);
        }

        @Override
        protected void onAPIResult(final String tag, Response resultObject) {
            RequestType reqType = resultObject.getRequestType();
            switch (reqType) {
                case GetUser:
                    if(resultObject.isSuccess()){
                        MainUser result = (MainUser) resultObject;
                        mainUser = result;
                        AppSession.getInstance().setMainUser(result);
                        sessionListener.get().userReady(result);
                        // Re-entering execute now finds mainUser set. If nothing else is missing,
                        // it connects the socket service and reports sessionReady.
                        execute();
                    }else {
                        sessionListener.get().onApiError(resultObject);
                    }
                    break;
                case GetCommunity:
                    if(resultObject.isSuccess()){
                        community = (Community) resultObject;
                        AppSession.getInstance().setCommunity(community);
                        sessionListener.get().communityReady(community);
                        execute();
                    }else{
                        sessionListener.get().onApiError(resultObject);
                    }
                    break;
                case GetObvoMexClient:
                    if(resultObject.isSuccess()){
                        obvomexClient = (ObvoMexClient) resultObject;
                        // Copies the hero link into the referral data, so getAppHeroLink can read
                        // it from referralData alone.
                        referralData = obvomexClient.getReferral_program();
                        if (referralData != null) {
                            referralData.setWebsite_hero_link(obvomexClient.getWebsite_hero_link());
                        }
                        AppSession.getInstance().setObvoMexClient(obvomexClient);

                        // The chain advances before the share message is built. A blank name or
                        // hero link is replaced by an empty string in the keyboard share text.
                        execute();
                        String appName = "";
                        String smartUrl = "";
                        if(!StringUtils.isBlank(AppDelegate.this.obvomexClient.getName())) {
                            appName = AppDelegate.this.obvomexClient.getName();
                        }
                        if(!StringUtils.isBlank(AppDelegate.this.obvomexClient.getWebsite_hero_link())) {
                            smartUrl = AppDelegate.this.obvomexClient.getWebsite_hero_link();
                        }
                        MakeMojiProxy.setShareMessage(getContext().getString(R.string.makemoji_keyboard_share_msg, appName, smartUrl));
                    }else {
                        sessionListener.get().onApiError(resultObject);
                    }
                    break;
                // Update responses advance the chain whether or not they succeeded. By the time
                // the UpdateDeviceSettings response arrives, onGCMTokenReceived has already stored
                // the push id, so execute moves past the push step.
                case UpdateUser:
                case UpdateDeviceSettings:
                    execute();
                    break;
            }
        }
    };

    private AppDelegate() {}

    /**
     * Returns false when there is no client configuration or live animation. Returns true when the
     * animation has no coordinates. Otherwise it compares the Location.distanceTo distance in
     * meters with the radius converted from the configured unit. Example: radius 5 with unit "mi"
     * gives 8045 m, so a device 6 km away is in range. With any other or missing unit, the radius
     * is used as raw meters.
     */
    public boolean isEventLocationInRange(Location currentLocation){
        boolean inRange = true;
        if (obvomexClient == null || obvomexClient.getLiveAnimation() == null) {
            inRange = false;
        }else {
            String lattitude = obvomexClient.getLiveAnimation().getLat();
            String longitude = obvomexClient.getLiveAnimation().getLng();
            if (lattitude != null && longitude != null) {
                Location targetLocation = new Location("");//provider name is unecessary
                // Double.parseDouble throws NumberFormatException if the stored coordinates are
                // not numeric.
                targetLocation.setLatitude(Double.parseDouble(lattitude));
                targetLocation.setLongitude(Double.parseDouble(longitude));
                float distanceInMeters = targetLocation.distanceTo(currentLocation);
                int destinationRadius = obvomexClient.getLiveAnimation().getRadious();
                String unit = obvomexClient.getLiveAnimation().getDistance_measurement();
                if(unit!= null) {
                    if (unit.equalsIgnoreCase("mi")) {
                        // Uses whole meters per mile in int arithmetic, so the radius is truncated
                        // slightly below an exact mile conversion.
                        destinationRadius = destinationRadius * 1609;
                    }
                    if (unit.equalsIgnoreCase("km")) {
                        destinationRadius = destinationRadius * 1000;
                    }
                }
                if (distanceInMeters <= destinationRadius) {
                    inRange = true;
                } else {
                    inRange = false;
                }
            }
        }
        return inRange;
    }

    /**
     * Same check against a given city point with a fixed 25-mile radius (25 × 1609 = 40225 m).
     * Missing city coordinates count as in range.
     */
    public boolean isEventLocationInRange(Location currentLocation, String cityLat, String cityLng){
        boolean inRange = true;
        if (cityLat != null && cityLng != null) {
            Location targetLocation = new Location("");//provider name is unecessary
            targetLocation.setLatitude(Double.parseDouble(cityLat));
            targetLocation.setLongitude(Double.parseDouble(cityLng));
            float distanceInMeters = targetLocation.distanceTo(currentLocation);
            int destinationRadius = 25;
            String unit = "mi";
            if(unit!= null) {
                if (unit.equalsIgnoreCase("mi")) {
                    destinationRadius = destinationRadius * 1609;
                }
                if (unit.equalsIgnoreCase("km")) {
                    destinationRadius = destinationRadius * 1000;
                }
            }
            if (distanceInMeters <= destinationRadius) {
                inRange = true;
            } else {
                inRange = false;
            }
        }
        return inRange;
    }

    public AnalyticsProvider getAnalyticsProvider(){
        return analyticsProvider;
    }

    /**
     * A second call throws. Order matters here. mUserManager must be loaded before
     * createClientAPI, which passes it as the API setting. isInitialized is set last, so a failure
     * partway through leaves the delegate uninitialized and startSession keeps throwing.
     */
    public void initialize(Context appContext) {
        Log.d(TAG, "appdelegate initialize");
        if (isInitialized) {
            throw new RuntimeException("AppDelegate is already initialized!");
        }
        this.appContext = appContext;

        serviceManager = new ServiceManager(this.appContext);
        serviceManager.startServices();
        mUserManager = UserManager.load();
        mAPIClient = createClientAPI();
        mObvoMexAPIClient = createObvoMexAPIClient();

        ImageHelper.initImageLoader(appContext);
        setupDatabase();
        mAPIClient.registerListener(apiListener);
        analyticsProvider = new WizRocketAnalyticsProvider();
        analyticsProvider.initialize();
        isInitialized = true;
    }

    /**
     * Throws unless initialize has run. Calling it again restarts the chain from execute, which
     * skips any step whose result is already cached.
     */
    public void startSession(SessionListener sessionListener) {
        ensureInitialized();
        if (sessionListener != null) {
            this.sessionListener = new WeakReference<SessionListener>(sessionListener);
        }
        execute();
    }

    /**
     * Stops the socket service, clears the stored user and the local database, and drops the
     * community. The next execute therefore fetches the community again before reaching the user
     * checks, while reusing the cached client configuration.
     */
    public void endSession() {
        SocketIOService.Launcher.disconnect(appContext);
        SocketIOService.Launcher.stop(appContext);
        invalidateCurrentUser();
        mDataContext.clearDatabase();
        community = null;
    }

    public Context getContext() {
        return INSTANCE.appContext;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppDelegate getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppDelegate();
        }
        return INSTANCE;
    }

    private void ensureInitialized() {

        if (!isInitialized) {
            throw new RuntimeException("AppDelegate is not initialized!");
        }
    }
    /**
     * Dereferences obvomexClient, so it needs the client configuration to be loaded.
     */
    public boolean doShowVideoAnimation() {
        return obvomexClient.isLive_animation_enabled();
    }
    /**
     * False when the configuration has no live animation. Like the method above, it needs
     * obvomexClient to be set.
     */
    public boolean doShowVideoAnimationForGeo() {
        return obvomexClient.getLiveAnimation() != null ? obvomexClient.getLiveAnimation().isUse_geolocation() : false;
    }
    /**
     * Acts only on the first missing prerequisite. Requests are asynchronous and their responses
     * call back into this method, so each call advances at most one step. Example: on a first
     * launch with push enabled and no stored id, it only starts GCM registration. After the device
     * update response it requests the community, then the client configuration, then checks the
     * stored user.
     */
    private void execute() {
        if (isGCMEnabled() && (StringUtils.isBlank(GCMUtils.getRegistrationId(getContext())))) {
            requestGCMToken();
        }
        else if (community == null) {
            mAPIClient.request(RequestType.GetCommunity, RequestBuilder.getBuilder().build(), TAG_GET_COMMUNITY);
        }
        else if(obvomexClient == null) {
            // The configuration endpoint needs an OAuth access token, which goes in the request
            // path. If the token result is null, nothing is reported and the chain stops.
            ObvoMexOAuthManager.getAccessTokenAsync(new OnResultListener<OAuthAccessToken>() {
                @Override
                public void onResult(OAuthAccessToken result) {
                    if (result != null) {
                        if(!result.isSuccess()){
                            sessionListener.get().onApiError(result);
                        }else {
                            APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                            reqstBuilder.setPathIds(result.getAccessToken());
                            mObvoMexAPIClient.request(RequestType.GetObvoMexClient, reqstBuilder.build(), TAG_GET_OBVOMEX_CLIENT);

                        }
                    }
                }
            });

        }
        else if (!getUserManager().hasUser()) {
            // Without a stored user the chain stops here. Nothing in this class resumes it until
            // execute runs again, for example through startSession.
            sessionListener.get().loginRequired();
        }
        else if (getUserManager().getUser().isBlocked()) {
            // The blocked flag on the stored user is checked before the full profile is fetched.
            sessionListener.get().userBlocked(getUserManager().getUser());
        }
        else if (mainUser == null) {
            // Fetches the full profile by the stored user's id. The GetUser response caches it and
            // re-enters execute.
            APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
            reqstBuilder.setPathIds(getUserManager().getUser().getId());
            mAPIClient.request(RequestType.GetUser, reqstBuilder.build(), TAG_GET_NEW_USER);
        }
        else {
            // All prerequisites are present: connect the socket service, then notify the listener.
            SocketIOService.Launcher.connect(appContext);
            sessionListener.get().sessionReady();
        }

    }

    /**
     * Non-umbrella builds always use the default community. Umbrella builds use AppSession's
     * community and fall back to the default until it is loaded.
     */
    public String getCurrentCommunityId() {
        if(!Constants.IS_UMBRELLA_APP){
            return Constants.DEFAULT_COMMUNITY_ID;
        }else{
            return AppSession.getInstance().getCommunity() != null ? AppSession.getInstance().getCommunity().getId() : Constants.DEFAULT_COMMUNITY_ID;
        }
    }

    /**
     * Clears the user in UserManager, this delegate and AppSession together, and stops the socket
     * service, so no copy of the old user stays in use.
     */
    public void invalidateCurrentUser() {
        SocketIOService.Launcher.stop(getContext());
        getUserManager().setUser(null);
        getUserManager().setFacebookConnected(false);
        mainUser = null;
        AppSession.getInstance().setMainUser(null);
    }

    /**
     * Runs registration as a task with this delegate as its listener. It ends in
     * onGCMTokenReceived or onGCMTokenError.
     */
    private void requestGCMToken() {
        GCMUtils.RegisterGCMTask task = new GCMUtils.RegisterGCMTask(getContext());
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onGCMTokenReceived(String token) {

        GCMUtils.storeRegistrationId(getContext(), token);
        getAnalyticsProvider().updatePushRegistrationToken(token);
        RequestBuilder.DeviseSettingsBuilder reqstBuilder = RequestBuilder.getDeviseSettingsBuilder();
        reqstBuilder.setNotificationToken(token);
        getAPIClient().request(RequestType.UpdateDeviceSettings, reqstBuilder.build(), TAG_UPDATE_DEVICE);
    }

    @Override
    public void onGCMTokenError(Exception err) {
        // Only forwards the error. The chain does not advance after a failed registration.
        sessionListener.get().onGCMTokenError(err);
    }

    /**
     * Opens a writable database named "example-db" through the DaoMaster helper and wraps a new
     * session in DataContext. It runs during initialize, so getDataContext is null before that.
     */
    private void setupDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, "example-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDataContext = new DataContext(appContext, daoMaster.newSession());
    }

    public static DataContext getDataContext() {
        return INSTANCE.mDataContext;
    }

    public static final UserManager getUserManager() {
        return INSTANCE.mUserManager;
    }

    public static final IClient getAPIClient() {
        return INSTANCE.mAPIClient;
    }
    public static final IClient getObvoMexApiClient() {
        return INSTANCE.mObvoMexAPIClient;
    }

    /**
     * Returns a ConnectivityManager network type constant. Returns null when the manager is
     * unavailable or there is no active network.
     */
    public final Integer getActiveNetworkType() {

        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Integer type = null;
        if (connectivity == null) {
            L.w(TAG, "couldn't get connectivity manager");
        }
        else {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            if (activeInfo != null) {
                type = activeInfo.getType();
            }
        }
        return type;
    }

    /**
     * Sends the upgrade broadcast from a new thread. Display is left to whichever receivers listen
     * for that action.
     */
    public void displayUpgradeDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE");
                AppDelegate.this.appContext.sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Returns true only when an active network exists and is both available and connected.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            L.w(TAG, "couldn't get connectivity manager");
        }
        else {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            if ((activeInfo != null) && (activeInfo.isAvailable()) && (activeInfo.isConnected())) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    /**
     * Uses mUserManager as the API setting, so it must run after UserManager.load.
     */
    private IClient createClientAPI() {
        APIClient.Builder builderClientAPI = new APIClient.Builder(appContext);
        builderClientAPI.setResponseHandlerAPI(mResponseHandlerApi);
        builderClientAPI.setAPISetting(mUserManager);
        IClient client = builderClientAPI.build();
        return client;
    }
    private IClient createObvoMexAPIClient() {
        APIClient.Builder builderClientAPI = new APIClient.Builder(appContext);
        builderClientAPI.setResponseHandlerAPI(mResponseHandlerApi);
        builderClientAPI.setAPISetting(new ObvoMexAPISetting());
        IClient client = builderClientAPI.build();
        return client;
    }

    public void setThisAsNewUser(boolean newState) {
        isNewUser = newState;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Once SharedPref marks the referral program as launched, it is never offered again. Otherwise
     * it is offered only when the configuration is loaded, has a referral program, the user is new
     * and the program is enabled.
     */
    public boolean doShowReferralProgram() {

        if (appContext != null) {
            SharedPref settings = SharedPref.getInstance(appContext);
            if (settings.isReferralProgramLaunched()) {
                return false;
            }
        }

        if (obvomexClient != null) {
            ReferralData referralProgram = obvomexClient.getReferral_program();
            if (referralProgram != null && isNewUser() && referralProgram.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These referral getters return null or 0 until referral data has arrived.
     */
    public String getReferralCommunityName() {
        return referralData == null ? null : referralData.getCommunity_name();
    }

    public int getReferralCoin() {
        return referralData == null ? 0 : referralData.getCoin_value();
    }

    public String getReferralCoinName() {
        return referralData == null ? null : referralData.getCoins_name();
    }

    /**
     * Unlike the getters above, this one and getAppHeroLink read referralData directly, so they
     * need it to be loaded.
     */
    public String getReferralProgramCtaText() {
        return referralData.getCta_button_title();
    }

    public String getAppHeroLink() {
        return referralData.getWebsite_hero_link();
    }

    /**
     * Uses the community web hero URL when no Facebook image is configured.
     */
    public String getFbPostImage() {
        return obvomexClient.getFb_image() == null ? obvomexClient.getCommunity_web_hero_url() : obvomexClient.getFb_image();
    }
    /**
     * Needs a featured-feeds response cached in AppSession. Copies its list into a new ArrayList
     * and returns a clone, so callers can change the result without altering the cached list.
     */
    public static ArrayList<FeaturedFeeds> getFeaturedFeeds() {
        FeaturedFeedsMain featuredFeeds = (FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse();
        ArrayList<FeaturedFeeds> dataList = new ArrayList<FeaturedFeeds>(featuredFeeds.getFeatured_feeds());
        return (ArrayList) dataList.clone();
    }

    /**
     * Falls back to #1C2126 when the configured colour is missing or cannot be parsed. A missing
     * configuration also ends in the fallback, because the catch takes any Exception, including a
     * NullPointerException.
     */
    public int getAvpColor(){
        int avpColor;
        try{
            avpColor=Color.parseColor(obvomexClient.getAvp_background_color());
        }catch (Exception e){
            avpColor=Color.parseColor("#1C2126");
        }
        return avpColor;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Both flags read false until the client configuration is loaded.
     */
    public boolean isAvpEnabled() {
        return obvomexClient != null ? obvomexClient.isAvp_enabled() : false;
    }
    public boolean isMetaDataEnabled() {
        return obvomexClient != null ? obvomexClient.isVideo_metadata_overlay() : false;
    }
}
