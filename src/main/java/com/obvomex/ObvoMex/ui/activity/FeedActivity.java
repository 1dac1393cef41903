/*
 * Runs the main news feed screen. It waits for an app-wide session, then asks the server for
 * featured feeds and feed filters, turns the filters into tabs and shows a NewsFeedFragment inside
 * a TabHostFragment. The session flag is static, so a second instance goes straight to
 * sessionReady, while logout clears the flag. The options menu is rebuilt from fields that
 * asynchronous image loads and the session fill in: cached store and live animation icons, badge
 * counts and visibility flags. The store menu item opens a city picker that is loaded on a
 * background thread and can choose the nearest city from the device location. It can also offer a
 * retailer type before launching ObvoMexActivity with the choice.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.CordovaLocationListAdapter;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.adapter.CordovaRetailTypeListAdapter;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.SplashFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.MyCommunitiesFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.BundleBuilder;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Listens for session callbacks from AppDelegate, tab callbacks from TabHostFragment and button
 * dialog actions. It also receives the Google API client connection events that getCurrentLocation
 * sets up.
 */
public class FeedActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AppDelegate.SessionListener, TabHostFragment.TabListener, IDialogListener {
    /**
     * Bundle key under which filterTabs is saved in onSaveInstanceState and read back in onCreate,
     * so a recreated screen has its tabs before the filter request answers.
     */
    private static final String KEY_FILTER_TABS = "filter_tabs";

    public static final String EXTRA_SHOW_LOGINFORM = "SplashActivityShowLoginForm";

    /**
     * Intent extra holding a search query; onTabSelected copies it, under the same key, into the
     * arguments of the first NewsFeedFragment it creates.
     */
    public static final String SEARCH_EXTRA = "search_extra";
    /**
     * Intent extra holding a Bundle that ConversionHelper turns back into a NewsFeedItem, kept in
     * feedItem.
     */
    public static final String CARD_DATA = "CARD_DATA";

    /**
     * Intent extra naming a tab type; after the tabs are built, the first tab whose type matches
     * it, ignoring case, is selected.
     */
    public static final String TAB_NAME = "TAB_NAME";

    /**
     * Static, so every FeedActivity instance shares it and it outlives any one of them.
     * sessionReady sets it and only logout clears it; onCreate reads it to decide whether a new
     * session must be started.
     */
    private static boolean sessionReady;
    private CallbackManager facebookCallBackManager;
    private NewsFeedFragment newsFeedFragment;
    private TabHostFragment tabHostFragment;
    /**
     * Rebuilt from the feed filter response; the order of entries is the tab order that getTabs
     * hands to the tab host.
     */
    private ArrayList<Tab> filterTabs = new ArrayList<>();
    private SplashFragment splashFragment;
    /**
     * Makes the discussion fetch that refreshes the badge run at most once per instance for a
     * signed-in user, whether it runs from onResume or from the badge task.
     */
    private boolean isBadgeCountUpdatedOnLogin;
    private boolean isAllContentFilterEnabled;
    private int mNotificationCount = 0;
    private MenuItem myActivityMenuItem;
    private BroadcastReceiver mReceiver;
    private Dialog cordovaDialog;
    /**
     * Cities read from the dialog adapter when the my-location header is tapped. They are kept so
     * onActivityResult can retry the nearest-city search after the user returns from location
     * settings.
     */
    private ArrayList<CitySections> arrayCityList;
    /**
     * Last cities response, written by the dialog's background thread. The click handlers and
     * showRetailTypeDialog read it to decide whether a retailer type must be chosen.
     */
    Response cityResponse;

    private View homeButton;
    private View customactionbar;
    private List<FeaturedFeeds> featuredFeeds;
    /**
     * When true the store menu item is hidden; it is set when the home toggle is offered or when
     * the client has the store turned off.
     */
    private boolean isPurchaseMenuHide;
    private TextView mTvNoContent;
    /**
     * Drawable made from the theme's background image. It is null until the Glide load started in
     * onCreate completes, and getPattern returns it as is.
     */
    private Drawable pattern;
    private String searchQuery;
    /**
     * Feed item passed in through CARD_DATA; onTabSelected drops it on a later tab switch once
     * requestApiCalled is true.
     */
    private NewsFeedItem feedItem;
    private CustomGoogleAPIClient customGoogleAPIClient;
    /**
     * Cached live animation icon, so a rebuilt menu reuses it instead of decoding the stored file
     * again.
     */
    private Drawable liveAnimationDrawable;
    private MenuItem liveAnimationMenuItem;

    /**
     * Coordinates sent as strings with the featured-feeds request. They stay null if no location
     * is known, and a later request that finds no location keeps the previous values.
     */
    String latitude=null;
    String longitude=null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last location from the fused provider, filled by onConnected; the city search reads
     * customGoogleAPIClient rather than this field.
     */
    private Location mLastLocation;

    /**
     * Tab type to select once the tabs exist; the delayed selection clears it, so it is applied
     * only once.
     */
    private String tabNameToBeSelected = "";
    /**
     * True between onResume and onPause; the error dialogs are shown only while it is true.
     */
    private boolean isForeground = false;
    private boolean requestApiCalled = false;
    /**
     * Main feed theme from the featured-feeds response, exposed by getMainFeedThemeInfo; it is
     * null until that response arrives.
     */
    private FeaturedFeeds mainFeedThemeInfo;
    private MenuItem mStoreMenuItem;
    /**
     * Store icon loaded from the client's store_icon URL, cached so onCreateOptionsMenu can put it
     * back on every rebuilt menu.
     */
    private Drawable storeIconDrawable;

    public static boolean isSessionReady() {
        return sessionReady;
    }

    /**
     * Sets up the custom action bar, the theme colour and the background, and reads the launch
     * extras. It then either starts the session or, when one is already ready, runs sessionReady
     * directly. The feed content appears only after the session leads to requestFeaturedFeeds and
     * the tabs are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader stays visible until the feed or an error dialog hides it.
        findViewById(R.id.loaderview).setVisibility(View.VISIBLE);

        mTvNoContent = (TextView) findViewById(R.id.tvNoContent);
        mTvNoContent.setText(getString(R.string.text_no_posts_to_view));
        customGoogleAPIClient= new CustomGoogleAPIClient(this);
        // Starts the location lookup early, so the featured-feeds request and the live animation
        // geo check can use a fix; getCurrentLocationObject returns null until one arrives.
        customGoogleAPIClient.fetchCurrentLocation();

        ActionBarUtils.setDisplayShowTitleEnabled(this,false);

        LayoutInflater inflator = LayoutInflater.from(this);
        customactionbar = inflator.inflate(R.layout.custom_action_bar, null);

        homeButton = customactionbar.findViewById(R.id.home_button_feeds);
        // The home button opens the featured feed list; requestFeaturedFeeds decides whether the
        // button is shown.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedActivity.this, FeaturedFeedListActivity.class);
                // Tells the list, by class name, which screen opened it.
                intent.putExtra("extra_from_class",FeedActivity.class.getName());
                startActivity(intent);
            }
        });

        ActionBarUtils.setCustomView(this,customactionbar);
        ActionBarUtils.setDisplayShowCustomEnabled(this,true);

        // This local variable shadows the mainFeedThemeInfo field. It reads the theme saved in
        // preferences, while the field is filled only from the featured-feeds response.
        FeaturedFeeds mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();
        if (mainFeedThemeInfo != null) {
            // A blank header colour falls back to the default themed action bar; otherwise the
            // stored colour string is applied.
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(this);
            } else {
                ActionBarUtils.setColor(this, mainFeedThemeInfo.getHeader_theme_color());
            }
            if (!StringUtils.isBlank(mainFeedThemeInfo.getBackground_image())){
                // Glide delivers the bitmap later, so pattern stays null until then and callers of
                // getPattern must allow for null.
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                        if (bitmap != null) {
                            pattern = new BitmapDrawable(getResources(), bitmap);
                        }
                    }

                };
                // DiskCacheStrategy.SOURCE keeps the downloaded original in Glide's disk cache, so
                // later loads of the same URL can be served from it.
                Glide.with(this)
                        .load(mainFeedThemeInfo.getBackground_image())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            }
        }

        // Restores the tabs of a recreated instance; requestFeaturedFeeds clears and rebuilds this
        // list when its filter request succeeds.
        if (savedInstanceState != null) {
            filterTabs = savedInstanceState.getParcelableArrayList(KEY_FILTER_TABS);
        }


        if (getIntent() != null && getIntent().hasExtra(TAB_NAME)) {
            tabNameToBeSelected = getIntent().getStringExtra(TAB_NAME);
        }

        if (getIntent() != null && getIntent().hasExtra(SEARCH_EXTRA)) {
            searchQuery = getIntent().getStringExtra(SEARCH_EXTRA);
        }

        if (getIntent() != null && getIntent().hasExtra(CARD_DATA)) {
            // ConversionHelper rebuilds the item from the extra's bundle; it is held in feedItem
            // until a later tab switch made after requestApiCalled is set.
            feedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(CARD_DATA));
        }


        // A session made by an earlier instance is reused. Otherwise AppDelegate calls back
        // through SessionListener, for example sessionReady or loginRequired.
        if (!sessionReady) {
            AppDelegate.getInstance().startSession(FeedActivity.this);
        } else {
            sessionReady();
        }

        // Resets the preference flag that marks a launch from login; the community menu action
        // resets it as well.
        SharedPref.getInstance(this).setFromLogin(false);


    }

    /**
     * Marks the activity as in the foreground and checks Play Services. For a signed-in user who
     * is not a guest, the first resume fetches the user's discussions to refresh the badge. Any
     * RuntimeException there is swallowed, and because the flag is set only after the call, the
     * next resume tries again. Once the session is ready, the menu is invalidated so badges and
     * icons are redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        GCMUtils.checkPlayServices(this);
        try{
            if(!AppSession.getInstance().getMainUser().isGuest() && !isBadgeCountUpdatedOnLogin){
                RestContext.getUserDiscussions(true);
                isBadgeCountUpdatedOnLogin = true;
            }
        }catch (RuntimeException e){

        }
        if (sessionReady) {
            supportInvalidateOptionsMenu();
            // invalidate the options.
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Unless the activity is already finishing, binds the billing service and creates the
     * broadcast receiver. onStart registers this receiver and onStop unregisters it.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isFinishing()) {
            getBillingManager().bind();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An upgrade broadcast shows the upgrade dialog and the badge action
                    // invalidates the menu. Any other action updates the activity item's count
                    // from the data context, but only after the menu has created that item.
                    if (intent.getAction().equals("com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE")){
                        showUpgradeDialog();
                    } else if (intent.getAction().equals("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE")) {
                        invalidateOptionsMenu();
                    } else if (myActivityMenuItem != null){
                        MenuUtils.setNotificationCount(myActivityMenuItem, AppDelegate.getDataContext().getUnreadActivities());
                    }
                }
            };
        }
    }


    @Override
    protected void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    /**
     * When the communities list is the fragment in the drawer, closing the drawer cancels any edit
     * left open in it.
     */
    @Override
    protected void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        Fragment drawerFragment = getSupportFragmentManager().findFragmentById(R.id.navDrawerContainerLayout);
        if (drawerFragment instanceof MyCommunitiesFragment) {
            MyCommunitiesFragment myCommunitiesFragment = (MyCommunitiesFragment) drawerFragment;
            myCommunitiesFragment.cancelEdit();
        }
    }

    /**
     * Listens for the direct message, interaction and upgrade broadcasts only while the activity
     * is started; onStop undoes the registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTIONS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED");
        intentFilter.addAction("com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, onApiError and onGCMTokenError show no dialog until the next resume.
        isForeground = false;
    }

    /**
     * Saves the current tabs so onCreate can restore them after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_FILTER_TABS, filterTabs);
    }



    /**
     * Tears down what sessionReady and onActivityCreated set up. The community receiver lives on
     * the application context and is registered only in the umbrella app once the session is
     * ready. Unregistering a receiver that was never registered throws IllegalArgumentException,
     * which is caught and logged. Billing is unbound only while it is bound, and any failure is
     * logged.
     */
    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();


        if (Constants.IS_UMBRELLA_APP) {
            try {
                getApplicationContext().unregisterReceiver(mDefaultCommunityChangedReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (isServiceBound()){
            try {
                getBillingManager().unbind();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }


    /**
     * Builds the menu each time it is invalidated. With a ready session it applies the cached
     * icons, hides the store when required or offline, and shows the activity badge. Without a
     * session it hides every navigation item. Offline, with live animation enabled by the client
     * or by the build constant, the live animation item still shows, using the icon saved on disk.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.feed_menu, menu);

            MenuItem actionToggleHomeFeed = menu.findItem(R.id.action_toggle_feed_home);
            myActivityMenuItem = menu.findItem(R.id.action_activity);
            liveAnimationMenuItem = menu.findItem(R.id.action_video_animation);
            mStoreMenuItem = menu.findItem(R.id.action_category);
            // Hidden by default; the branches below decide whether it shows.
            liveAnimationMenuItem.setVisible(false);

            if (Constants.IS_HOME_ENABLED) {
                actionToggleHomeFeed.setVisible(true);
                // When the home toggle is offered, the store item is hidden for the rest of this
                // activity's life.
                isPurchaseMenuHide = true;
            }
            if (sessionReady) {
                // Uses the icon already decoded from the network or from disk; otherwise it
                // decodes the saved file or falls back to the bundled heart.
                if (liveAnimationDrawable!=null) {
                    liveAnimationMenuItem.setIcon(liveAnimationDrawable);
                }else{
                    loadImageFromStorage();
                }
                // The visibility check may read the current location when geo limits are on.
                boolean isVideoAimVisibile = checkVideoAimVisibility();

                liveAnimationMenuItem.setVisible(isVideoAimVisibile);

                if (isPurchaseMenuHide) {
                    mStoreMenuItem.setVisible(false);
                }

                if (storeIconDrawable != null) {
                    mStoreMenuItem.setIcon(storeIconDrawable);
                }


                MenuUtils.setBadgeView(this, myActivityMenuItem);
                MenuUtils.setNotificationCount(myActivityMenuItem, AppDelegate.getDataContext().getUnreadActivities());

                // The store item is also hidden when there is no connected network, because its
                // city dialog loads cities from the server.
                if(!isNetworkAvailable()){
                    mStoreMenuItem.setVisible(false);
                }

            } else {


                if (!isNetworkAvailable()) {
                    // isObvoMexClientExist is checked against null before the client's live
                    // animation flag is read. When the client flag is off, the build constant can
                    // still turn the item on.
                    if (AppSession.getInstance() != null && AppSession.getInstance().isObvoMexClientExist()!=null && AppSession.getInstance().getObvoMexClient().isLive_animation_enabled()) {
                        liveAnimationMenuItem.setVisible(true);
                        loadImageFromStorage();
                    } else if (Constants.IS_LIVE_ANIMATION_ENABLED) {

                        liveAnimationMenuItem.setVisible(true);
                        loadImageFromStorage();
                    }
                }
                mStoreMenuItem.setVisible(false);
                myActivityMenuItem.setVisible(false);
                actionToggleHomeFeed.setVisible(false);
                menu.findItem(R.id.action_profile).setVisible(false);
                menu.findItem(R.id.action_community).setVisible(false);
                menu.findItem(R.id.action_settings).setVisible(false);
                menu.findItem(R.id.action_people).setVisible(false);
                menu.findItem(R.id.action_more).setVisible(false);

            }
        } catch (Exception e) {
            // Reads the activity item from the menu again and sets up its badge and count, so the
            // badge still appears when the block above failed partway.
            myActivityMenuItem = menu.findItem(R.id.action_activity);
            MenuUtils.setBadgeView(this, myActivityMenuItem);
            int badgeCount = AppDelegate.getDataContext().getUnreadActivities();
            MenuUtils.setNotificationCount(myActivityMenuItem, badgeCount);
            if (!isNetworkAvailable()) {
                mStoreMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * gives null when there is none, which yields false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Writes the bitmap as heartanim.png in the private directory that getDir creates for
     * imageDir, which Android names app_imageDir; loadImageFromStorage reads it back later. PNG is
     * lossless, so the quality value 100 has no effect. Write errors are only logged, and the
     * directory path is returned either way.
     */
    private String saveToInternalSorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "heartanim" + ".png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (fos!=null){
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Decodes heartanim.png from the app_imageDir path under the package's data directory, scales
     * it to menu icon size and sets it on the live animation item. A missing file falls back to
     * the bundled heart_icon. liveAnimationMenuItem must already be set, which is why
     * onCreateOptionsMenu calls this only after finding the item.
     */
    private void loadImageFromStorage() {


        try {
            File f = new File("/data/user/0/" + this.getPackageName() + "/app_imageDir", "heartanim" + ".png");
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(b));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);


        } catch (FileNotFoundException e) {

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.heart_icon);
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(bitmap));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
            e.printStackTrace();

        }
    }




    /**
     * Decides whether the live animation item shows. With the animation off the result is false,
     * and with it on and no geo limit the result is true. With a geo limit the result is the range
     * check on the current location, and it stays true while no location is known.
     */
    private boolean checkVideoAimVisibility() {
        boolean isVideoAimVisibile = true;

        if (AppDelegate.getInstance().doShowVideoAnimation()) {
            boolean doShowVideoAnimationForGeo = AppDelegate.getInstance().doShowVideoAnimationForGeo();
            if (!doShowVideoAnimationForGeo) {
                isVideoAimVisibile = true;
            } else {
                if (customGoogleAPIClient.getCurrentLocation() != null) {
                    isVideoAimVisibile = AppDelegate.getInstance().isEventLocationInRange(customGoogleAPIClient.getCurrentLocation());
                }
            }
        } else {
            isVideoAimVisibile = false;
        }
        return isVideoAimVisibile;
    }


    /**
     * Every branch falls through to the base handler after acting. The activity, profile and
     * people items navigate only when checkGuestUserWithWarning passes. The home toggle starts
     * HomeActivity and then finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {
            case R.id.action_category:

                // The store item opens the city picker dialog.
                showLocationDialog();

                break;

            case R.id.action_video_animation:

                Intent i = new Intent(FeedActivity.this, VideoAnimationActivity.class);
                startActivity(i);
                break;

            case R.id.action_toggle_feed_home:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(android.R.id.background);
                startActivity(intent);
                finish();
                break;

            case R.id.action_community:
                SharedPref.getInstance(this).setFromLogin(false);
                Intent communityIntent = new Intent(FeedActivity.this, ForumActivity.class);
                startActivity(communityIntent);
                break;

            case R.id.action_activity:
                if (checkGuestUserWithWarning()) {

                    Intent activityIntent = new Intent(FeedActivity.this, MyActivity.class);
                    startActivity(activityIntent);
                }
                break;

            case R.id.action_profile:
                if (checkGuestUserWithWarning()) {

                    ApplicationPager.openProfile(FeedActivity.this, null);
                }
                break;

            case R.id.action_people:
                if (checkGuestUserWithWarning()) {
                    startActivity(new Intent(this, ProfileActivity.class).setAction("show_people_tab"));
                }
                break;

            case R.id.action_more:
                startActivity(new Intent(this, ProfileActivity.class).setAction("show_more_tab"));
                break;

            case R.id.action_settings:
                Intent settingsIntent = new Intent(FeedActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Returns a new array holding the current tabs in list order.
     */
    @Override
    public Tab[] getTabs() {
        return filterTabs.toArray(new Tab[] {  });
    }

    /**
     * The first selection creates the NewsFeedFragment, using a clone of the tab's bundle so the
     * fragment cannot alter the tab's stored arguments, plus any search query. For example, a tab
     * with no bundle and a search query gives a new Bundle holding only SEARCH_EXTRA. Later
     * selections reuse the fragment: the loader is shown, the new tab's bundle is passed in and
     * the card types are reloaded.
     */
    @Override
    public void onTabSelected(Tab tab) {
        if (tabHostFragment != null) {
            if (newsFeedFragment == null) {
                Bundle args = tab != null && tab.getBundle() != null
                        ? (Bundle) tab.getBundle().clone()
                        : null;
                if (searchQuery != null) {
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString(SEARCH_EXTRA,searchQuery);
                }
                newsFeedFragment = (NewsFeedFragment) tabHostFragment.showFragment(NewsFeedFragment.class, args);

            } else {

                findViewById(R.id.loaderview).setVisibility(View.VISIBLE);

                // Once requestApiCalled is set, switching tabs drops the item that arrived through
                // CARD_DATA.
                if (requestApiCalled) {
                    feedItem = null;
                }
                newsFeedFragment.updateArgs(tab.getBundle());
                newsFeedFragment.updateCardTypes(true);
            }
        }
    }

    /**
     * Keeps the tab host, then lays it out. On screens wider than 480 pixels with three or fewer
     * tabs, it uses TabLayout's fixed mode so the tabs share the width. For example, a
     * 720-pixel-wide screen with 2 tabs gets fixed mode, while one with 4 tabs keeps its current
     * mode. A single tab hides the tab bar, and a pending TAB_NAME is applied afterwards.
     */
    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > 480) {
            if (filterTabs.size() <= 3) {
                tabHostFragment.tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }

        if (filterTabs.size()==1){
            tabHostFragment.tabLayout.setVisibility(View.GONE);
        }else {
            tabHostFragment.tabLayout.setVisibility(View.VISIBLE);
        }

        if (tabNameToBeSelected != null && !tabNameToBeSelected.equals("")) {

            moveToSelectedPosition(tabNameToBeSelected);
        }


    }

    /**
     * Selects the tab 500 ms later through a Handler. The wanted name is matched against tab types
     * ignoring case, and the tab is then selected by its title. For example, TAB_NAME "video"
     * matches a tab of type "VIDEO" titled "Videos", so "Videos" is selected. With no match
     * nothing changes, and the pending name is cleared either way.
     */
    private void moveToSelectedPosition(final String tabNameToBeSelected) {

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {

                // The tab host or its layout may be gone by the time the delay ends.
                if (tabHostFragment == null || tabHostFragment.tabLayout == null) {
                    return;
                }
                String tabTitle = "";
                for (Tab tab : filterTabs) {
                    if (tab.getType() != null && tab.getType().equalsIgnoreCase(tabNameToBeSelected)) {
                        tabTitle = tab.getTitle();
                        break;
                    }
                }


                if (!tabTitle.equals("")) {
                    tabHostFragment.selectTab(tabTitle);
                }
                FeedActivity.this.tabNameToBeSelected = "";
            }
        }, 500);
    }

    /**
     * Sets the current community's name as the action bar title; it is called only in the umbrella
     * app.
     */
    private void setCommunityTitle() {
        Community community = AppSession.getInstance().getCommunity();
        ActionBarUtils.setDisplayShowTitleEnabled(this,true);
        ActionBarUtils.setTitle(this, community.getName());

    }

    /**
     * Registered on the application context in sessionReady, so the title follows a change of
     * default community.
     */
    private BroadcastReceiver mDefaultCommunityChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCommunityTitle();
        }
    };


    /**
     * Fetches discussions in the background, then marks the badge as refreshed and, when the
     * session is ready, invalidates the menu 2000 ms later. An AsyncTask instance can be executed
     * only once, so this field serves a single run.
     */
    private AsyncTask<Void, Void, Void> notificationBadgeUpdateTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            RestContext.getUserDiscussions(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isBadgeCountUpdatedOnLogin = true;
            if (sessionReady) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FeedActivity.this.supportInvalidateOptionsMenu();
                    }
                }, 2000);
            }
        }
    };


    /**
     * When login is needed, opens SplashActivity and finishes the feed, so going back does not
     * return to it.
     */
    @Override
    public void loginRequired() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void userBlocked(MainUser user) {
        // Passes only the blocked user's id on.
        notifyBlocked(user.getId());
    }

    @Override
    public void communityReady(Community community) {

    }

    @Override
    public void userReady(MainUser user) {

    }

    /**
     * Sets the shared session flag and sets up the title: the community drawer and the community
     * title in the umbrella app, no title otherwise. It reads the client's store and live
     * animation settings and starts their icon loads. Finally it requests the featured feeds and
     * rebuilds the menu. Any exception is swallowed, and because the flag is set first, it stays
     * true after a failure midway.
     */
    @Override
    public void sessionReady() {

        try {
            sessionReady = true;
            if (Constants.IS_UMBRELLA_APP) {
                super.showNavDrawer(MyCommunitiesFragment.class);
                getApplicationContext().registerReceiver(mDefaultCommunityChangedReceiver, new IntentFilter("com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED"));
                setCommunityTitle();
            } else {
                ActionBarUtils.setDisplayShowTitleEnabled(this,false);
            }

            if (AppSession.getInstance().getObvoMexClient() != null) {
                if (!AppSession.getInstance().getObvoMexClient().isStore_enabled()) {
                    // isPurchaseMenuHide is only ever set to true, never reset.
                    isPurchaseMenuHide = true;
                }

                if (AppSession.getInstance().getObvoMexClient().getStore_icon() != null) {
                    getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_icon());
                }

                if (AppSession.getInstance().getObvoMexClient().getLiveAnimation()!=null){
                    // The icon loads in the background; getLiveAnimationIcon caches the result and
                    // also saves a copy to disk.
                    getLiveAnimationIcon(AppSession.getInstance().getObvoMexClient().getLiveAnimation().getLive_animation_icon());
                }
            }
            requestFeaturedFeeds();



            supportInvalidateOptionsMenu();

        } catch (Exception ex){

        }

    }

    /**
     * Only while in the foreground, hides the loader and shows a dialog with OK and Try Again. The
     * button tags "cancel" and "try_again" come back through onDialogAction.
     */
    @Override
    public void onApiError(Response errorResponse) {
        if (isForeground){
            findViewById(R.id.loaderview).setVisibility(View.GONE);
            String msg=getString(R.string.warning_msg_no_reception);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),msg,"ButtonDialogFragment");
            builder.addButton("cancel","OK");
            builder.addButton("try_again","Try Again");
            builder.setListener(this);
            builder.showDialog(this);

            dismissProgressDialog();
        }
    }

    /**
     * Shows the same dialog as onApiError when fetching the push token fails, with any exception
     * swallowed.
     */
    @Override
    public void onGCMTokenError(Exception err) {
        try {
            if (isForeground) {
                findViewById(R.id.loaderview).setVisibility(View.GONE);
                String msg = getString(R.string.warning_msg_no_reception);
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
                builder.addButton("cancel", "OK");
                builder.addButton("try_again", "Try Again");
                builder.setListener(this);
                builder.showDialog(this);

                dismissProgressDialog();
            }
        } catch (Exception ex){

        }
    }


    /**
     * With "cancel" the no-content text is shown, and the activity finishes unless live animation
     * is enabled by the client or by the build constant, in which case the screen stays open.
     * "try_again" shows the loader, restarts the session and hides the no-content text. Blank tags
     * are ignored.
     */
    @Override
    public void onDialogAction(String tag, String buttonTag) {
        if (!StringUtils.isBlank(buttonTag)) {
            if (buttonTag.equals("cancel")) {
                mTvNoContent.setVisibility(View.VISIBLE);
                if ((AppSession.getInstance() != null && AppSession.getInstance().isObvoMexClientExist() != null && AppSession.getInstance().getObvoMexClient().isLive_animation_enabled()) || Constants.IS_LIVE_ANIMATION_ENABLED) {

                } else {
                    finish();
                }
            } else if (buttonTag.equals("try_again")) {
                findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
                AppDelegate.getInstance().startSession(FeedActivity.this);
                mTvNoContent.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Loads the image at the URL and sets a circle-cropped copy as the action bar icon; a failed
     * or cancelled load leaves the icon unchanged.
     */
    public void getTopIcon(String imageUrl) {

        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Drawable mDrawable = new BitmapDrawable(getResources(), createCircleBitmap(loadedImage));
                    ActionBarUtils.setIcon(FeedActivity.this,mDrawable);
                }


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Loads the store icon, scales it to menu size and caches it in storeIconDrawable. If the menu
     * already exists the item is updated at once; otherwise onCreateOptionsMenu applies the cached
     * drawable.
     */
    private void getPurchaseStoreIcon(String imageUrl) {
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    storeIconDrawable = new BitmapDrawable(getResources(), getScaledBitmap(loadedImage));

                    if (mStoreMenuItem != null) {
                        if (storeIconDrawable != null) {
                            mStoreMenuItem.setIcon(storeIconDrawable);
                        }
                    }
                }


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Scales to a square whose side is the intrinsic height of ic_action_forum minus the
     * heart_padding dimension on each side. For example, a 96-pixel icon with 12-pixel padding
     * gives a 72 by 72 bitmap, whatever the source's aspect ratio. The filter flag smooths the
     * resampling.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        Drawable d = getResources().getDrawable(R.drawable.ic_action_forum);
        int mHeight = d.getIntrinsicHeight();
        int mWidth = d.getIntrinsicWidth();

        int padding = (int) getResources().getDimension(R.dimen.heart_padding);
        Resources resource = getResources();
        mHeight = mHeight - (padding * 2);

        return Bitmap.createScaledBitmap(bitmap, mHeight, mHeight, true);
    }

    /**
     * Crops to a circle of fixed 60-pixel radius centred in the bitmap. The circle is drawn first,
     * then SRC_IN keeps image pixels only where the circle is. For example, a 200 by 200 image
     * keeps a 120-pixel-wide disc centred at (100, 100), and the rest turns transparent.
     */
    public Bitmap createCircleBitmap(Bitmap bitmapimg) {

        Bitmap output = Bitmap.createBitmap(bitmapimg.getWidth(),
                bitmapimg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapimg.getWidth(), bitmapimg.getHeight());

        paint.setAntiAlias(true);
        // Starts fully transparent, so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the circle's coverage matters for SRC_IN; its colour is replaced by the image.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmapimg.getWidth() / 2, bitmapimg.getHeight() / 2, 60, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapimg, rect, rect, paint);


        return output;
    }

    /**
     * Opens the full-screen city picker. It shows at once with a progress bar, fetches cities on a
     * background thread and fills the list on the UI thread. Tapping a city opens the retailer
     * type dialog when the response enables that filter and lists types; otherwise it launches
     * ObvoMexActivity with the city. The header row looks for the nearest city instead.
     */
    public void showLocationDialog() {

        cordovaDialog = new Dialog(this);
        cordovaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaDialog.setContentView(R.layout.dialog_cordova_pop_up);

        Window dialogwindow = cordovaDialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialogwindow.getAttributes());
        // MATCH_PARENT on both axes with a transparent window background lets the dialog layout
        // draw its own frame over the whole screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogwindow.setAttributes(lp);
        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);

        ImageView crossBtn = (ImageView) cordovaDialog.findViewById(R.id.d_btn_cross);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cordovaDialog.dismiss();
            }
        });

        String titleName = AppDelegate.getInstance().getPurchaseOptionName();
        TextView title = (TextView) cordovaDialog.findViewById(R.id.pop_up_title);
        title.setText(titleName);

        final ListView locationList = (ListView) cordovaDialog.findViewById(R.id.location_list);
        final ProgressBar progressBar = (ProgressBar) cordovaDialog.findViewById(R.id.progressBar);
        final TextView noCities = (TextView) cordovaDialog.findViewById(R.id.no_cities_txt);
        final TextView chooseLocation = (TextView) cordovaDialog.findViewById(R.id.choose_location_lable);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myLocation = inflater.inflate(R.layout.mylocationheaderlayout, locationList, false);
        // The header takes list position 0, so the click handler subtracts one to get the adapter
        // index.
        locationList.addHeaderView(myLocation);


        final CordovaLocationListAdapter adapter = new CordovaLocationListAdapter(this);
        locationList.setAdapter(adapter);
        // The list and its label stay hidden until cities arrive.
        locationList.setVisibility(View.GONE);
        chooseLocation.setVisibility(View.GONE);
        cordovaDialog.show();


        // api call
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Blocking request; the response is kept in the field so the click handlers and
                // showRetailTypeDialog can read it later.
                cityResponse = RestContext.requestGetCities();

                if (cityResponse instanceof CityList) {
                    final CityList response = (CityList) cityResponse;
                    // On failure the error is reported and the dialog is closed on the UI thread.
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cordovaDialog.dismiss();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                ArrayList<CitySections> listSections = response.getList_sections();
                                if (listSections == null) {
                                    listSections = new ArrayList<CitySections>();
                                }
                                // Sorting uses CitySections' own ordering; section rows are then
                                // added per initial letter.
                                Collections.sort(listSections);

                                ArrayList<CitySections> newList = new ArrayList<CitySections>();
                                ArrayList<String> alphabateList = new ArrayList<String>();
                                // Inserts a header row before the first city of each new
                                // lower-cased initial. For example, sorted names Boston, Berlin,
                                // Cairo give the rows b, Boston, Berlin, c, Cairo. A letter seen
                                // earlier never gets a second header row.
                                for (int i = 0; i < listSections.size(); i++) {

                                    String name = listSections.get(i).getName();
                                    if (alphabateList.contains(name.substring(0, 1).toLowerCase())) {
                                        newList.add(listSections.get(i));
                                    } else {
                                        alphabateList.add(name.substring(0, 1).toLowerCase());
                                        newList.add(new CitySections(("" + (listSections.get(i).getName()).charAt(0)).toLowerCase(), true));
                                        newList.add(listSections.get(i));
                                    }

                                }
                                // An empty list keeps the list hidden and shows the no-cities text
                                // instead.
                                if (listSections != null && listSections.size() > 0) {
                                    locationList.setVisibility(View.VISIBLE);
                                    chooseLocation.setVisibility(View.VISIBLE);
                                } else {
                                    noCities.setVisibility(View.VISIBLE);
                                }
                                adapter.addAll(newList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    showResponseError(cityResponse);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cordovaDialog.dismiss();
                        }
                    });
                }
            }
        }).start();


        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the my-location header, and letter rows are skipped through
                // isHeader.
                if (position != 0) {

                    CitySections citySections = adapter.getCitySection(position - 1);
                    if (citySections != null && !citySections.isHeader()) {

                        // Retailer types are offered only when the last response is a CityList
                        // with the filter enabled and at least one type.
                        if ((cityResponse != null) && (cityResponse instanceof CityList) && (((CityList) cityResponse).isRetailer_type_filter()) && (((CityList) cityResponse).getRetailer_types().size() > 0)) {
                            showRetailTypeDialog(citySections);
                        } else {
                            Intent intent = new Intent(FeedActivity.this, ObvoMexActivity.class);
                            // Each launch passes the OAuth identifier and secret, client id, host
                            // URL and package id as extras, read from string resources and app
                            // settings.
                            intent.putExtra("oathId" ,getApplicationContext().getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                            intent.putExtra("oathSecret",getApplicationContext().getString(R.string.OBVOMEX_OAUTH_SECRET));
                            intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                            intent.putExtra("cityId",citySections.getId());
                            intent.putExtra("hostName", FeedActivity.this.getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                            // Without a retailer type, filterId and poiId are 0 and isPoiDetail is
                            // false.
                            intent.putExtra("filterId",0);
                            intent.putExtra("isPoiDetail", false);
                            intent.putExtra("poiId", 0);
                            intent.putExtra("appId", AppUtils.getPackageId());
                            FeedActivity.this.startActivity(intent);

                        }
                        cordovaDialog.dismiss();
                    }
                }
            }
        });

        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the cities already in the adapter; while none are loaded, the tap does
                // nothing.
                arrayCityList = adapter.getCitiesList();
                if (arrayCityList != null && arrayCityList.size() > 0) {

                    filterListBasedOnCurrentLocation(arrayCityList);
                }
            }
        });
    }

    /**
     * With no location provider enabled, asks the user to open location settings. With a provider
     * on but no fix from customGoogleAPIClient, shows the no-location alert. Otherwise it picks
     * the nearest city.
     */
    private void filterListBasedOnCurrentLocation(ArrayList<CitySections> cityList) {
        if (!isLocationServiceActive()) {


            showSettingsAlert();
        } else {

            if (customGoogleAPIClient.getCurrentLocation() == null) {
                showAlertNoLocationFound();
                return;
            } else {
                filterListOfCities(cityList, customGoogleAPIClient.getCurrentLocation());
            }
        }
    }

    /**
     * Settings opens the location settings screen with request code 100, which onActivityResult
     * takes as the cue to retry the nearest-city search. Cancel clears mLastLocation. Touching
     * outside the dialog does not dismiss it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FeedActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.dialog_title_turn_on_location));
        alertDialog.setMessage(getResources().getString(R.string.client_name)+" cannot access your location. Please turn on Location Services in your device settings.");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 100);
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mLastLocation = null;
            }
        });

        // Showing Alert Message
        alertDialog.show().setCanceledOnTouchOutside(false);
    }


    /**
     * After checking that a provider is enabled, builds and connects a Google API client for the
     * fused location provider the first time only. onConnected then stores the last location and
     * disconnects. Calls made after the client exists do nothing.
     */
    private void getCurrentLocation() {

        if (!isLocationServiceActive()) {
            showSettingsAlert();

        } else {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                mGoogleApiClient.connect();
            }

        }
    }


    /**
     * Request code 100 marks the return from location settings and retries the search with the
     * cities saved in arrayCityList. Every other result is forwarded to each non-null fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            filterListBasedOnCurrentLocation(arrayCityList);
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * True if either the GPS or the network provider is enabled; an exception from either check
     * counts as that provider being disabled.
     */
    private boolean isLocationServiceActive() {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null) {
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Shown when location is on but no fix exists yet, and dismissed by touching outside.
     */
    private void showAlertNoLocationFound() {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FeedActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("Current Location not found.");
        alertDialog.setMessage("Current Location not found.");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        // The negative button has empty text, so AlertDialog does not show it.
        alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show().setCanceledOnTouchOutside(true);

    }

    /**
     * Finds the city nearest the current location, skipping letter headers and counting blank
     * coordinates as 0.0. The shortest distance is kept truncated to whole metres, and while it
     * holds 0 the next city becomes the candidate. For example, distances of 1500.6, 800.4 and
     * 900.0 m select the second city with 800 stored. If AppDelegate puts that city in range, the
     * retailer dialog or ObvoMexActivity opens and the picker closes; otherwise a
     * no-location-near-you alert shows.
     */
    private void filterListOfCities(ArrayList<CitySections> cityList, Location currentLocation) {

        float shortestDistanceInMtr = 0;
        int nearestCityIndex = -1;
        if (cityList != null) {

            for (int i = 0; i < cityList.size(); i++) {
                CitySections citySections = cityList.get(i);

                if ((citySections != null) && !citySections.isHeader()) {
                    double cityLatitude = 0.0;
                    double cityLongitude = 0.0;
                    if ((citySections.getLatitude() != null) && (citySections.getLatitude().trim().length() != 0)) {
                        cityLatitude = Double.parseDouble(citySections.getLatitude());
                    }

                    if ((citySections.getLongitude() != null) && (citySections.getLongitude().trim().length() != 0)) {
                        cityLongitude = Double.parseDouble(citySections.getLongitude());
                    }

                    Location cityLocation = new Location("");
                    cityLocation.setLatitude(cityLatitude);
                    cityLocation.setLongitude(cityLongitude);

                    if (shortestDistanceInMtr == 0) {
                        shortestDistanceInMtr = (int) currentLocation.distanceTo(cityLocation);
                        nearestCityIndex = i;
                    } else if (currentLocation.distanceTo(cityLocation) < shortestDistanceInMtr) {
                        shortestDistanceInMtr = (int) currentLocation.distanceTo(cityLocation);
                        nearestCityIndex = i;
                    }
                }
            }
            // Logged when no city row was found in the list.
            if (nearestCityIndex == -1) {
                Log.e("FeedActivity:", "****** Nearest city not found ********");
            }


            // The range check uses the chosen city's latitude and longitude strings as they are.
            if (AppDelegate.getInstance().isEventLocationInRange(currentLocation, cityList.get(nearestCityIndex).getLatitude(), cityList.get(nearestCityIndex).getLongitude())) {
                if ((cityResponse != null) && (cityResponse instanceof CityList) && (((CityList) cityResponse).isRetailer_type_filter()) && (((CityList) cityResponse).getRetailer_types().size() > 0)) {
                    showRetailTypeDialog(cityList.get(nearestCityIndex));
                } else {
                    Intent intent = new Intent(FeedActivity.this, ObvoMexActivity.class);
                    intent.putExtra("oathId",getApplicationContext().getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                    intent.putExtra("oathSecret",getApplicationContext().getString(R.string.OBVOMEX_OAUTH_SECRET));
                    intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                    intent.putExtra("cityId",cityList.get(nearestCityIndex).getId());
                    intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                    intent.putExtra("filterId",0);
                    intent.putExtra("isPoiDetail", false);
                    intent.putExtra("poiId", 0);
                    intent.putExtra("appId", AppUtils.getPackageId());
                    startActivity(intent);
                }

                // The picker closes only after a city is chosen; showAlertNearestCityNotFound
                // leaves it open for a manual choice.
                if (cordovaDialog != null && cordovaDialog.isShowing()) {
                    cordovaDialog.dismiss();
                }
            } else {
                showAlertNearestCityNotFound();
            }
        }
    }

    /**
     * Shown when the nearest city is out of range; the empty negative button is not displayed, and
     * touching outside dismisses it.
     */
    private void showAlertNearestCityNotFound() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FeedActivity.this);

        alertDialog.setMessage("No Location Near You.");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show().setCanceledOnTouchOutside(true);
    }


    /**
     * Reads the last known location once and disconnects straight away, so the client gives a
     * single reading rather than updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Lists the retailer types from cityResponse for the chosen city. Both callers first check
     * that cityResponse is a CityList with at least one type, because it is cast here without a
     * check. The list has no header, so the tapped position indexes the types directly, and that
     * type's id becomes filterId.
     */
    public void showRetailTypeDialog(final CitySections citySections) {
        final Dialog cordovaRetailDialog = new Dialog(this);
        cordovaRetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaRetailDialog.setContentView(R.layout.dialog_cordova_retail_pop_up);

        Window dialogwindow = cordovaRetailDialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialogwindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogwindow.setAttributes(lp);
        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
        String titleName = "Location: "+citySections.getName();
        TextView title = (TextView) cordovaRetailDialog.findViewById(R.id.pop_up_title);
        title.setText(titleName);

        ImageView crossBtn = (ImageView) cordovaRetailDialog.findViewById(R.id.d_btn_cross);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cordovaRetailDialog.dismiss();
            }
        });

        ListView retailList = (ListView) cordovaRetailDialog.findViewById(R.id.retail_list);
        CordovaRetailTypeListAdapter adapter = new CordovaRetailTypeListAdapter(this);
        retailList.setAdapter(adapter);
        cordovaRetailDialog.show();

        // The types are added after the dialog shows, from the response already in memory.
        adapter.addAll(((CityList) cityResponse).getRetailer_types());
        adapter.notifyDataSetChanged();

        retailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Intent intent = new Intent(FeedActivity.this,ObvoMexActivity.class);
                intent.putExtra("oathId",getApplicationContext().getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                intent.putExtra("oathSecret",getApplicationContext().getString(R.string.OBVOMEX_OAUTH_SECRET));
                intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                intent.putExtra("cityId",citySections.getId());
                intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                intent.putExtra("filterId",((CityList) cityResponse).getRetailer_types().get(position).getId());
                intent.putExtra("isPoiDetail",false);
                intent.putExtra("poiId",0);
                intent.putExtra("appId", AppUtils.getPackageId());
                startActivity(intent);
                cordovaRetailDialog.dismiss();

            }
        });

    }


    /**
     * Loads the live animation icon. A scaled copy becomes liveAnimationDrawable for the menu, and
     * a circle-cropped copy is saved to disk so loadImageFromStorage can show it later without a
     * network.
     */
    private void getLiveAnimationIcon(String imageUrl) {
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(loadedImage));

                    if (liveAnimationDrawable != null) {
                        // The file holds the circle crop of the full-size image, while the menu
                        // uses the scaled square.
                        saveToInternalSorage(createCircleBitmap(loadedImage));
                        // the menu may not be created yet
                        if (liveAnimationMenuItem != null) {
                            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
                        }
                    }
                }


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /**
     * Called from the featured-feeds result when there are featured feeds to browse.
     */
    public void makeVisibleHomeButton() {
        homeButton.setVisibility(View.VISIBLE);
    }

    public void makeHideHomeButton() {
        homeButton.setVisibility(View.GONE);
    }

    public View getCustomActionBar() {
        return customactionbar;
    }


    /**
     * Sends location, age and gender to the featured-feeds endpoint from a background thread. On
     * success it sets the home button, stores the theme and requests the feed filters that become
     * the tabs. Both requests report failures through showResponseError.
     */
    private void requestFeaturedFeeds() {
        Location clocation = getCurrentLocationObject();
        if (clocation != null) {
            latitude = "" + clocation.getLatitude();
            longitude = "" + clocation.getLongitude();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                String age = null;
                String gender = null;

                // Age and gender are sent only for a known user who is not a guest; otherwise both
                // stay null.
                if (!(AppSession.getInstance().getMainUser()==null|| AppSession.getInstance().getMainUser().isGuest())) {


                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        String birthDt = AppSession.getInstance().getMainUser().getBirthDate();
                        String formatedBirthDt = DateUtils.formatBirthDate(birthDt);
                        // Age is the current calendar year minus the birth year, ignoring month
                        // and day, so before their birthday a user counts one year older.
                        DateTime dt = DateTime.parse(formatedBirthDt, DateTimeFormat.forPattern("MM/dd/yyyy"));
                        age = "" + DateTime.now().minusYears(dt.year().get()).getYear();
                    }

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }
                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender,new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else{
                            FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) response;
                            featuredFeeds = featuredFeedsMain.getFeatured_feeds();
                            mainFeedThemeInfo = featuredFeedsMain.getMain_feed();

                            // With home disabled, one featured feed is enough to show the home
                            // button. With home enabled, a hidden main feed needs one and a shown
                            // main feed needs two. For example, home enabled, main feed shown and
                            // one featured feed hide the button.
                            if ((Constants.IS_HOME_ENABLED == false && featuredFeeds.size() > 0) || (Constants.IS_HOME_ENABLED == true &&(featuredFeedsMain.isHide_main_feed()?featuredFeeds.size() > 0:featuredFeeds.size() > 1) )) {
                                makeVisibleHomeButton();
                            } else {
                                makeHideHomeButton();

                                // Without the button, the client's feed icon becomes the action
                                // bar icon; with no client, the home icon is turned off.
                                if (AppSession.getInstance().getObvoMexClient() != null) {
                                    getTopIcon(AppSession.getInstance().getObvoMexClient().getFeedIcon());
                                } else {
                                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                                }
                            }

                            // The filters are requested only after the featured feeds succeed, so
                            // the tabs depend on both responses.
                            RestContext.getFeedFiltersAsync(-1,new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {
                                    if (!result.isSuccess()) {
                                        showResponseError(result);
                                    } else {
                                        FeedFilterObject feedFilterObject=(FeedFilterObject) result;
                                        if(feedFilterObject!= null){
                                            if (feedFilterObject.getFeed_filters() != null) {
                                                List<FeedFilter> filters=feedFilterObject.getFeed_filters();

                                                // The filters are stored in AppSession as well as
                                                // turned into tabs.
                                                AppSession.getInstance().setFeedsFilterMap(filters);
                                                isAllContentFilterEnabled = feedFilterObject.isEnable_all_content_filter();
                                                filterTabs.clear();

                                                // An All tab comes first when all-content is enabled
                                                // or content-type filtering is off; per-filter tabs
                                                // follow only when content-type filtering is on. For
                                                // example, with the switch on, all-content off and
                                                // filters Music (song, album) and Talk (podcast),
                                                // the tabs are Music of type song and Talk of type
                                                // podcast. Each tab carries its full card type list
                                                // under newsfeed_card_types.
                                                if(isAllContentFilterEnabled || !feedFilterObject.isContent_type_filter_switch()){
                                                    filterTabs.add(new Tab("All", NewsFeedFragment.class));
                                                }

                                                if(feedFilterObject.isContent_type_filter_switch())
                                                {
                                                    for (FeedFilter filter : filters) {
                                                        ArrayList<String> cardTypes = new ArrayList(filter.getCardTypes());
                                                        // The first card type serves as the tab's type,
                                                        // which TAB_NAME matching compares against, so
                                                        // getCardTypes must not be empty.
                                                        filterTabs.add((new Tab(filter.getName(), filter.getCardTypes().get(0), NewsFeedFragment.class, new BundleBuilder().putStringArray("newsfeed_card_types", cardTypes).toBundle()))
                                                        );
                                                    }
                                                }
                                                // The tabs are enabled once the new list is
                                                // complete.
                                                enableTabs(true);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });



            }
        }).start();


    }

    public FeaturedFeeds getMainFeedThemeInfo() {
        return mainFeedThemeInfo;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        this.mGoogleApiClient = mGoogleApiClient;
    }

    /**
     * Stores the location in mLastLocation; the city search reads customGoogleAPIClient instead.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.mLastLocation = currentLocation;
    }

    /**
     * Location from the client started in onCreate; it is null until a fix arrives.
     */
    public Location getCurrentLocationObject() {
        return customGoogleAPIClient.getCurrentLocation();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Forwards to the feed fragment once it has been created.
        if (newsFeedFragment != null) {
            newsFeedFragment.onPostResume();
        }
    }

    public Drawable getPattern() {
        return pattern;
    }

    public NewsFeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(NewsFeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public boolean isRequestApiCalled() {
        return requestApiCalled;
    }

    /**
     * onTabSelected reads this flag to decide whether a tab switch drops feedItem.
     */
    public void setRequestApiCalled(boolean requestApiCalled) {
        this.requestApiCalled = requestApiCalled;
    }

    /**
     * Clears the shared session flag, so the next FeedActivity starts a new session in onCreate
     * instead of reusing the old one.
     */
    public static void logout() {
        sessionReady = false;
    }
}
