/*
 * Shows a paged, searchable feed of cards and handles every tap on a card, from opening links,
 * videos, polls and quizzes to coin, VIP and in-app unlocks, live chats, sharing and audio
 * playback. A feed request runs as a chain. Purchases are fetched from the BillingManager first if
 * none are cached. A worker thread then loads one page of cards and the user's subscriptions, and,
 * when cards carry unpurchased product ids, the chain waits for onSkuDetails before
 * onNewsFeedResponse merges prices and themes into the adapter on the UI thread. Each request gets
 * a fresh UUID tag, and a result whose tag no longer matches requestTag is dropped, so only the
 * latest request reaches the list. The floating button opens the self-publish dialogs, and
 * onActivityResult and onPostResume carry picked or recorded media on to PublishActivity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.river.integratedplayer.RiverVRUnityPlayerActivity;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.VideoCaptureActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FabAnimUtil;
import com.obvomex.ObvoMex.utils.FacebookPostListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Fragment for displaying the newsfeed view
 */
public class NewsFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BillingManager.BillingListener,
        OnSubItemClickListener<NewsFeedItem>,
        SelfPublishDialogs.OnNextClick,
        IDialogListener {

    /**
     * Argument key for the list of card types. onCreate and updateCardTypes read it, and the list
     * is sent with every feed page request to filter the cards.
     */
    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    private static final String TAG = "Facebook";
    /**
     * Static, so it is shared by every instance of this fragment. openDiscussion sets it to true,
     * and while it is true the click paths skip openDiscussion, which stops a second discussion
     * from opening during a slow request. It is cleared on a failed response, after an existing
     * group is fetched, or on any exception in that thread.
     */
    public static boolean commentClicked = false;
    private CallbackManager callbackManager;
    public ImageView fab;
    private FacebookPostListener listener;
    /**
     * Title and caption of the card being shared, joined by the platform line separator; it is
     * rebuilt on each share-menu click.
     */
    private String body = "";
    /**
     * Self-publish media type passed in through onNextClick and forwarded as the "Type" extra to
     * PublishActivity and VideoCaptureActivity.
     */
    private int type;
    /**
     * Appending hashCode gives each fragment instance its own tag, so two feeds alive at once do
     * not share request tags.
     */
    private final String TAG_GET_OBVOMEX_NEWSFEED = "newsfeed_get_obvomex_newsfeed" + String.valueOf(hashCode());
    private final String TAG_GET_ALT_GROUPS = "newsfeed_get_alt_groups_newsfeed" + String.valueOf(hashCode());
    private NewsFeedAdapter adapter;
    private ArrayList<String> cardTypes;
    private ArrayList<String> acessLevelList;
    private ListView listView;
    private boolean googleApiClientConnected;
    private GoogleApiClient googleApiClient;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * First visible list row saved in onSaveInstanceState and read back in onCreate.
     */
    private int currentListViewPosition;
    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String searchQuery;
    private String latitude;
    private String longitude;
    /**
     * Indices of menu items that were already hidden before the search view expanded. On collapse
     * or close only the indices not listed here are made visible again, so items hidden by the
     * menu XML stay hidden.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private Animation rotate_forward, rotate_backward;
    /**
     * Adapter position of the card whose audio is playing, or -1 when none is. The scroll listener
     * uses it to pause audio that leaves the screen, and the audio tap handler uses it to pause
     * the old track before starting a new one.
     */
    private int currentPlayingMediaItemPosition = -1;
    private Boolean isFabOpen = false;
    private PermissionHelper permissionHelper;
    private boolean isVideoSelectedFromGallery = false;
    /**
     * Storage permissions requested before a card image is saved for the email share.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Camera, storage and microphone permissions that must all be granted before the self-publish
     * dialog opens.
     */
    private String[] selfPublishPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private SelfPublishDialogs mSelfPublishDialog;
    private FeedActivity feedActivity;
    private static final int REQUEST_FOR_DISCUSSION = 101;
    private Activity mActivity;
    private static final int REQUEST_RECORDING = 0;
    /**
     * Gallery selection and recording results are matched against these request codes in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_VIDEO_FOR_KITKAT = 2;
    private static final int REQUEST_SELECT_VIDEO = 1212;
    private String mRecordVideoPath;
    /**
     * Last card tapped on its image or video area. onResume replays it when hasVideoPlayed is
     * still set and the card's unlock type is 0, which covers a video that was locked when tapped
     * and unlocked on another screen.
     */
    private NewsFeedItem tempVideoItem;
    private SelfPublishImagePicker spPhotoImagePicker;
    /**
     * True after a video card is tapped and false once playVideo runs, so a true value means the
     * video was blocked by an unlock prompt and should start when the unlock finishes.
     */
    private boolean hasVideoPlayed;
    /**
     * Debounce for the in-app video player. playVideo sets it and videoPlayerRunnable clears it
     * one second later, so double taps within that second open only one player.
     */
    private boolean isVideoPlayerAlreadyOpen;
    /**
     * UUID of the most recent feed request. Worker threads and billing callbacks compare their own
     * copy against it before touching the adapter, so results of an older request are discarded.
     */
    private String requestTag;
    private String oauthAccessToken;
    /**
     * Player whose position drives the progress runnable. play sets it, so it always points at the
     * most recently started track.
     */
    private MediaPlayer mediaPlayerOutSide;
    private FeaturedFeeds mainFeedThemeInfo;
    public ImageView imgHeroImage;
    private View newsFeedHeaderLayout;
    private View news_feed_list_header_bg_view;
    private RoundProgress roundProgress;
    private NewsFeedItem mChatItem;
    private boolean isPurchasesFetched;
    /**
     * Token this fragment uses with the BillingManager for its listener and requests, removed
     * again in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Marks the next onSkuDetails call as a retry started by fetchSkuDetailAgain, not as the sku
     * lookup a pending feed page is waiting for.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * Product ids whose sku details were missing when a page loaded; fetchSkuDetailAgain asks for
     * them again when such a card is tapped.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    /**
     * Set when a query is submitted. Collapsing the search view reloads the unfiltered feed only
     * while it is true.
     */
    private boolean isSearched;
    /**
     * Registered in onCreate for the VIP purchase, unlocked content and product purchase actions.
     * Every action refreshes the list. A product purchase also adds the id to the shared purchased
     * map, so later pages skip its sku lookup, and marks every loaded card with that product as
     * purchased.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                String purchasedProductId = intent.getStringExtra("purchase_product_id");
                // User has purchased a product, add this product in purchased list so that this product will not fetched from server again
                addPurchasedProductInPurchasedList(purchasedProductId);
                // Update news feed items which has same product
                updateNewsFeedForPurchasedProduct(purchasedProductId);
            }
            // Rebinding the cards lets VIP or unlock changes show on the visible rows even when
            // nothing in the items changed here.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private Handler videoPlayHandler;
    /**
     * Posted one second after the in-app player opens, which re-enables playVideo.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private Handler updateHandler = new Handler();
    /**
     * Poll interval of the progress runnable in milliseconds.
     */
    int delay = 1000;
    /**
     * Track length in 100 ms units, set when playback starts. A 180000 ms track gives 1800, which
     * is also the progress bar's maximum.
     */
    int count;
    /**
     * Moves the round progress bar once per second while a track plays. Progress is the position
     * in 100 ms units, so at 45300 ms it shows 453 of 1800. Polling stops when the position unit
     * equals count, that is at the track's end, or when pause or releaseMediaPlayers removes the
     * callback.
     */
    private Runnable runnable = new Runnable() {
        public void run() {

            try {
                // An exact match with count stops the loop. Any other value, including one past
                // the end, reposts another tick.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    Log.i("Newsfeed Fragment", mediaPlayerOutSide.getCurrentPosition() / 100 + "==duration==" + count + "max=" + roundProgress.getMax());
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(this, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, such as a released player or a missing progress view, the tick
                // is tried again one interval later.
                updateHandler.postDelayed(this, delay);
            }

        }
    };
    private CustomGoogleAPIClient customGoogleAPIClient;
    // delegate to receive the picked background image file
    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickError(String message) {
            // Picker errors are shown to the user as a warning.
            showWarning(message);
        }

        @Override
        public void onPickImageFile(String imagePath) {
            // we need a cropped image
        }

        @Override
        public void onPickCroppedImageFile(String imagePath) {
            Intent intent = new Intent(getContext(), PublishActivity.class);
            intent.putExtra("Type", SelfPublishDialogs.PHOTO);
            intent.putExtra("File_path", imagePath);
            // mSelfPublishDialog is the PHOTO dialog created by the photo button, and that dialog
            // is the one that started this pick.
            intent.putExtra("AccessLevel", mSelfPublishDialog.getAccessLevelList());
            startActivity(intent);
        }
    };
    /**
     * Constructor
     */
    public NewsFeedFragment() {
    }

    /**
     * Marks every loaded card whose product id equals the purchased id as purchased. Blank ids and
     * an empty purchased id are skipped. The list is not refreshed here; the receiver calls
     * notifyDataSetChanged afterwards.
     */
    private void updateNewsFeedForPurchasedProduct(String purchasedProductId) {
        if (adapter != null && !TextUtils.isEmpty(purchasedProductId)) {
            List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
            for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(purchasedProductId)) {
                    newsFeedItem.setPurchased(true);
                }
            }
        }
    }

    /**
     * Restores the photo picker state saved in onSaveInstanceState under the same key. The picker
     * is created in onAttach, which runs before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore the pick images that were saved
        if (savedInstanceState != null && spPhotoImagePicker != null) {
            spPhotoImagePicker.getImagePicker()
                    .restoreState(savedInstanceState.getBundle("backgroundImagePicker_state"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the helper most recently created by the email share or the floating
        // button. Each callback set is bound to the action that asked.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registers with the BillingManager, builds the adapter and reads the fragment arguments
     * before any view exists. Cached purchases in InAppItemsBean set isPurchasesFetched, so the
     * first feed request skips the purchase fetch.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }
        // The listener must be added before bind so that readiness, purchase and sku callbacks
        // reach this fragment.
        getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
        getBaseActivity().getBillingManager().bind();
        setHasOptionsMenu(true);
        adapter = new NewsFeedAdapter(getActivity(), this);
        adapter.setOnSubItemClickListener(this);
        mActivity = getActivity();
        // Only a recreated fragment has a saved list position; a new one starts at zero.
        if (savedInstanceState != null) {
            currentListViewPosition = savedInstanceState.getInt("listview_position");
        }
        // Card types may be null, and that value is passed unchanged to the feed request.
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        searchQuery = (String) getArgument("search_extra", null);
        // Three actions share one receiver and one refresh path; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("user_vip_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        filter.addAction("user_product_purchase_success");
        getBaseActivity().registerReceiver(contentChangedReceiver, filter);
        // Handler for the one-second video player debounce, created on the main thread.
        videoPlayHandler = new Handler();

    }

    /**
     * The picker is bound to this fragment as parent so that its results return here; onDetach
     * drops it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        spPhotoImagePicker = new SelfPublishImagePicker(getActivity(),
                mPickImageDelegate, ImagePicker.fromParentFragment(this));
    }

    /**
     * Builds the search menu and keeps the other menu items hidden while the search view is
     * expanded. A search argument given at creation is submitted here, which starts the first
     * request of a search feed.
     */
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Captures items the menu XML left hidden, so later restores do not reveal them.
        invisibleMenuItem.clear();

        // this is to save invisible menu item
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() == false) {
                invisibleMenuItem.add(i);
            }
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Records again which items are hidden right now, then hides all of them so the
                // expanded search view has the whole bar.
                invisibleMenuItem.clear();

                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible() == false) {
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }
                // Returning true lets the action view expand.
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //restore previously visible menu items.
                for (int i = 0; i < menu.size(); i++) {
                    // Restores only the items that were visible before expanding.
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                // After a submitted search, collapsing clears the results and requests page one
                // with no query. Collapsing without a submit leaves the list as it is.
                if (isSearched) {
                    // making the card list empty and page tokken null and notify the adapter.
                    if (adapter != null) {
                        adapter.clear();
                        // A null pagination makes getPageNumber fall back to page "1".
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null)
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    isSearched = false;
                    searchQuery = null;
                    // The full-screen loader stays visible until onNewsFeedResponse or an error
                    // path hides it.
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
                    // request the api with empty search query.
                    requestNewsFeed(false);
                }
                return true;  // Return true to collapse action view
            }
        });


        // The action view is the search widget declared on the search menu item.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Keyword or #Tag");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        // Closing the search field restores the same visible items that a collapse restores.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                return true;
            }
        });

        // Submitting the argument query calls onQueryTextSubmit, which clears the list and
        // requests the search results. onCreateView skips its own request when searchQuery is set,
        // so this call fetches the first page.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }

    /**
     * Re-reads the card types and reloads the list from empty. When the host activity holds a
     * single feed item, that item is shown alone and no request is made; otherwise a page is
     * requested with the current search query.
     */
    public void updateCardTypes(boolean isTabSelected) {
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            if (tvNoContentIfHeaderShown != null) {
                tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        // A single item stored on FeedActivity is built into a one-card response so that it goes
        // through the same display path as a server page.
        if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {
            ArrayList<NewsFeedItem> cardArray = new ArrayList<>();
            cardArray.add(((FeedActivity) mActivity).getFeedItem());
            NewsFeedResponse mNewsFeedResponse = new NewsFeedResponse();
            mNewsFeedResponse.setCards(cardArray);
            onNewsFeedResponse(mNewsFeedResponse, null, null);
            mActivity.findViewById(R.id.loaderview).setVisibility(View.GONE);
            finishRefreshing();
            ((FeedActivity) mActivity).setRequestApiCalled(true);
        } else {
            requestNewsFeed(searchQuery, isTabSelected);
        }
    }

    /**
     * Saves the list position and the photo picker state, so onCreate and onActivityCreated can
     * restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (listView != null) {
            state.putInt("listview_position", listView.getFirstVisiblePosition());
        }

        // save the pick images
        if (spPhotoImagePicker != null) {
            // The nested bundle is put into the state first and filled by saveState on the
            // following line.
            final Bundle backGroundImagePickerState = new Bundle();
            state.putBundle("backgroundImagePicker_state", backGroundImagePickerState);
            spPhotoImagePicker.getImagePicker().saveState(backGroundImagePickerState);
        }
    }

    /**
     * Builds the list, header, refresh layout and scroll behavior, then applies the feed theme and
     * starts the first load. The host must be a FeedActivity, because the activity is cast to it
     * at once and its theme, tab host and stored item are read from it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        feedActivity = (FeedActivity) getActivity();
        mainFeedThemeInfo = feedActivity.getMainFeedThemeInfo();
        listView = (ListView) view.findViewById(android.R.id.list);
        fab = (ImageView) view.findViewById(R.id.fab_add);
        rotate_forward = AnimationUtils.loadAnimation(getContext(), R.anim.rotating_forward);
        rotate_backward = AnimationUtils.loadAnimation(getContext(), R.anim.rotating_backward);
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        listView.setDivider(new ColorDrawable(Color.parseColor("#EFEFEF")));

        // The header holds the hero image, the band behind the tab bar and the empty message. It
        // occupies list position 0, so list positions are one higher than adapter positions.
        View headerView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = headerView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = headerView.findViewById(R.id.item_news_feed_headerView);
        // Show the header background only while the tab bar is visible
        if (feedActivity.getTabHostFragment() != null && feedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }
        imgHeroImage = (ImageView) headerView.findViewById(R.id.imgHeroImage);
        imgHeroImageOverlayStrip = (ImageView) headerView.findViewById(R.id.img_overlay);
        tvNoContentIfHeaderShown = (TextView) headerView.findViewById(R.id.tvNoContent_headerView);

        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // The header is added before the adapter is attached.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // Pixel sizes from dp: 80 dp for the spinner's end offset and the empty text's top
        // padding, 16 dp for the other padding. At density 2.0 these are 160 px and 32 px.
        final int progressviewoffset = (int) (getResources().getDisplayMetrics().density * 80);
        final int padding = (int) (getResources().getDisplayMetrics().density * 16);
        tvNoContent.setPadding(padding, progressviewoffset, padding, padding);
        // setProgressViewOffset requires two parameters: start and end.
        mSwipeLayout.setProgressViewOffset(false, 0, progressviewoffset);

        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // A pull to refresh stops all audio, empties the list and forgets FeedActivity's stored
        // item, so the full feed loads from page one and not the single stored card.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                releaseMediaPlayers();
                // Positions from the old list would not match the reloaded one.
                currentPlayingMediaItemPosition = -1;
                adapter.clear();
                adapter.setPagination(null);
                if (mActivity != null && mActivity instanceof FeedActivity) {
                    ((FeedActivity) mActivity).setFeedItem(null);
                }
                requestNewsFeed(false);
            }
        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(true);

        if (mainFeedThemeInfo != null) {
            if (!mainFeedThemeInfo.isToggle_hero_image()) {
                imgHeroImage.setVisibility(View.GONE);
                imgHeroImageOverlayStrip.setVisibility(View.GONE);
                // With the hero image hidden, the refresh layout is moved up by 15 px.
                mSwipeLayout.setPadding(0, -15, 0, 0);
            }
        }

        // Client setting that lets scrolling hide and show the tab bar, the floating button and
        // the header band.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        listView.setOnScrollListener(new EndlessScrollListener() {

            // First visible row from the previous scroll callback, used to tell whether the user
            // scrolled down or up.
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The base listener keeps track of paging and calls onLoadMore.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Pause the playing audio once its card scrolls out of view
                if (currentPlayingMediaItemPosition > -1
                        && (currentPlayingMediaItemPosition < view.getFirstVisiblePosition() - 1
                        || currentPlayingMediaItemPosition > view.getLastVisiblePosition() - 1)) {

                    // The count check protects against a position from a list that has since
                    // shrunk.
                    if (adapter.getCount() > currentPlayingMediaItemPosition) {
                        NewsFeedItem item = adapter.getItem(currentPlayingMediaItemPosition);
                        if (item.getContent().getMediaPlayer() != null && item.getContent().getMediaPlayer().isPlaying()) {
                            NewsFeedFragment.this.pause(item);
                        }
                    }

                }

                // When the first visible row increases, the user is scrolling down, and the tab
                // bar, floating button and header band are hidden.
                if (mLastFirstVisibleItem < firstVisibleItem && isScrollable) {
                    if (feedActivity != null) {
                        feedActivity.getTabHostFragment().hideTabsBar();
                        hideFab();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);

                    }
                }

                // When the first visible row decreases, the user is scrolling up, and all three
                // are shown again.
                if (mLastFirstVisibleItem > firstVisibleItem && isScrollable) {
                    if (feedActivity != null) {
                        feedActivity.getTabHostFragment().showTabsBar();
                        showFab();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }
                }

                mLastFirstVisibleItem = firstVisibleItem;

            }

            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // Another page is requested only when the last response had a non-blank next link.
                // The current search query goes with it, so search results keep paging with the
                // same filter.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestNewsFeed(searchQuery, false);
                }
            }
        });

        if (feedActivity != null) {

            // The band behind the tabs takes the tab layout's height once that layout has been
            // measured.
            ViewTreeObserver viewTreeObserver = feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            // Check if the view is already set up in current layout
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove listener
                        feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // fetch height and set header view to that
                        news_feed_list_header_bg_view.getLayoutParams().height = feedActivity.getTabHostFragment().tabLayout.getHeight();
                    }
                });
            }
        }

        // The header image comes from the feed theme when one is set, and otherwise from the
        // community's hero image.
        if (mainFeedThemeInfo != null) {
            if (!TextUtils.isEmpty(mainFeedThemeInfo.getHeader_image())) {
                ImageHelper.displayDefaultImage(mainFeedThemeInfo.getHeader_image(), imgHeroImage);
            } else {
                // set default image here.
                ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
            }
            // Applies the theme colors to the list, dividers, action bar and overlay.
            updateUiWithTheme();

        } else {
            // With no feed theme, the action bar uses the default themed color.
            ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
        }


        // A search feed is loaded by the search view submit in onCreateOptionsMenu, so no request
        // is made here.
        if (searchQuery == null) {
            // if the user is clicked on chat with us
            if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {
                ArrayList<NewsFeedItem> cardArray = new ArrayList<>();
                cardArray.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse mNewsFeedResponse = new NewsFeedResponse();
                mNewsFeedResponse.setCards(cardArray);
                onNewsFeedResponse(mNewsFeedResponse, null, null);
                getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                finishRefreshing();
                // When no feed filter matches the stored item's card type, the activity is told
                // that the request step is done.
                FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase());
                if (filter == null)
                    ((FeedActivity) mActivity).setRequestApiCalled(true);

            } else {
                // true marks this as the initial load caused by the tab, which is passed on to
                // startRefreshing.
                requestNewsFeed(true);
            }
        }

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Audio stops when the fragment is no longer visible. Players are released and the playing
        // position reset, so the next tap creates a fresh player.
        releaseMediaPlayers();
        currentPlayingMediaItemPosition = -1;
    }

    /**
     * Rebinds the list, finishes a video tap that an unlock prompt held back, and shows the
     * self-publish button only to verified users who are not guests.
     */
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Unlock type 0 is the type for which userHasAccess returns true, so the video starts only
        // once the card no longer needs unlocking.
        if (hasVideoPlayed && tempVideoItem != null && tempVideoItem.getUnlockType() == 0)
            playVideo(tempVideoItem);

        // Verification is stored as text and compared with "true" ignoring case.
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getMainUser().getVerified() != null && AppSession.getInstance().getMainUser().getVerified().equalsIgnoreCase("true")) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateFAB();
                }
            });
        }

        if (adapter != null) {
            try {
                // Errors while refreshing likes and comments are logged and do not stop the
                // resume.
                adapter.updateLikeAndComment();
            } catch (Exception e) {
                Log.e("DebugLog", e.getMessage());

            }
        }

    }

    /**
     * Undoes what onCreate registered: the broadcast receiver, the billing listener and the
     * billing binding. Exceptions are printed so that teardown goes on even if, for example, the
     * receiver is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
            getBaseActivity().getBillingManager().unbind();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page to request is the "page" query parameter of the adapter's next link: a next link
     * ending "?page=3" gives "3". With no adapter, pagination or next link the answer is "1". A
     * next link without a page parameter gives null.
     */
    private String getPageNumber() {
        String pageNumber = "1";

        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            pageNumber = Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }

        return pageNumber;
    }

    /**
     * Calls the API to like the specified newsfeed item
     */
    private void requestLike(final NewsFeedItem item) {
        // Likes are added locally at once and reverted if the server call fails. Nothing happens
        // when the current user has already liked the card, so repeated taps do not add
        // duplicates.
        if (!item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            // Add the like right away for instant visual feedback
            Like like = new Like();
            like.setCreatedBy(AppSession.getInstance().getMainUser().getId());
            item.getTotalLikes().add(like);
            // Update views
            adapter.notifyDataSetChanged();

            // The like request is blocking, so it runs on its own thread. Only the list refresh is
            // posted back to the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Response response = RestContext.likeNewsFeedItem(item);

                        if (!response.isSuccess()) {
                            // Revert the like
                            item.getTotalLikes().remove(item.getTotalLikes().size() - 1);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            // Type and sub type are empty, so rewardCoins applies none of its
                            // product, article or video limits and grants the like reward with 5
                            // in the second coin slot.
                            NewsFeedFragment.this.rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 5, "", "", false, true);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Goes to the discussion if it exists, otherwise creates a group and then goes to the discussion
     */
    private void openDiscussion(final NewsFeedItem item, final boolean status) {
        // Opens a card's discussion, creating a group first when the card has none. The group is
        // written as JSON into shared preferences under "group_key" and the card goes in the
        // bundle, so the chat screen reads the group from there. Both network calls run on a
        // worker thread and only the navigation runs on the UI thread.
        commentClicked = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A blank discussion id means no group exists yet for this card.
                    String discussionId = item.getAftyDiscussionId();
                    final Group group;

                    if (StringUtils.isBlank(discussionId)) {
                        // The new group's id is stored on the card, so the next tap fetches the
                        // existing group and does not create another.
                        final Response response = RestContext.createAltGroup(item);

                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            commentClicked = false;
                            return;
                        }
                        group = (Group) response;

                        // Set the discussion ID on this object
                        item.setAftyDiscussionId(group.getId());
                    } else {

                        // The wait dialog is shown only while an existing group is fetched.
                        showProgressDialog(R.string.dialog_msg_wait);

                        final Response response = RestContext.getGroup(discussionId);
                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            commentClicked = false;
                            dismissProgressDialog();
                            return;
                        } else {
                            dismissProgressDialog();
                            commentClicked = false;
                        }
                        group = (Group) response;
                    }

                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Navigate to the group discussion
                            Gson gson = new Gson();
                            // The group goes through shared preferences as JSON; the bundle's
                            // "group" entry is null.
                            String groupJson = gson.toJson(group);
                            SharedPref.getInstance(getBaseActivity()).setValueByKey("group_key", groupJson);
                            Bundle bundle = new Bundle();
                            bundle.putBundle("group", null);
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            bundle.putBoolean("status", status);
                            ApplicationPager.openDiscussionChat(getActivity(), bundle);

                        }
                    });
                } catch (Exception e) {
                    commentClicked = false;
                }
            }
        }).start();
    }

    /**
     * Requests a page with no search query.
     */
    private void requestNewsFeed(boolean isTabSelected) {
        requestNewsFeed(null, isTabSelected);
    }

    /**
     * Creates a live chat card from the access choices in the self-publish chat dialog and, on
     * success, opens its discussion. The page argument is always "1", and the feed category comes
     * from SelfPublishData.
     */
    private void executeChatCardApi(final MultipartModel multipartModel) {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            public void run() {
                // The access token is fetched on the worker thread, since getAccessToken may need
                // the network.
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken == null) {
                    dismissProgressDialog();
                    showWarningDialog("unable to retrieve access token");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });
                } else {
                    final Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "1", null,
                            multipartModel.isVip_access(), multipartModel.isPlatinum_access(),
                            multipartModel.isGold_access(), multipartModel.isSilver_access(),
                            multipartModel.isBronze_access(), multipartModel.isCoin_access(),
                            multipartModel.getCoin_access_cost(), SelfPublishData.getInstance().getSelectedFeedCategoryId());

                    if (!response.isSuccess()) {
                        dismissProgressDialog();
                        showResponseError(response);
                    } else {
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        Log.d("MEER", " NewsFeedResponse " + newsFeedResponse);
                        if (newsFeedResponse == null) {
                            dismissProgressDialog();
                        } else {
                            NewsFeedItem newsFeedItem = newsFeedResponse.getCard();
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                    "Content Clicked", AppUtils.getEventProps(null, null, newsFeedItem));
                            // A discussion already being opened takes priority, so this one is
                            // skipped.
                            if (!commentClicked) {
                                dismissProgressDialog();
                                NewsFeedFragment.this.openDiscussion(newsFeedItem, newsFeedItem.getContent().isStatus());
                            }
                        }

                    }
                }
            }
        }).start();
    }

    /**
     * Requests a page of the newsfeed for the specified search query
     */
    private void requestNewsFeed(String query, final boolean isTabSelected) {
        // Entry point for every feed page load. Until purchases are known, the query and tab flag
        // are stored and the purchase fetch runs first; onGetPurchases then calls back into this
        // method. After that, the location is read, a new request tag is issued and a worker
        // thread loads the page, then the subscriptions, then the sku details for unpurchased
        // products, before the result reaches onNewsFeedResponse.
        if (!isPurchasesFetched) {
            pendingSearchQuery = query;
            pendingIsTabSelected = isTabSelected;
            // First fetch all the purchases and then make Newsfeed API request
            requestFetchPurchases();
        } else {
            // Stored as well because onSkuDetails finishes the request with pendingSearchQuery and
            // not with the local value.
            pendingSearchQuery = query;
            if (isAlive()) {
                // The last location known to FeedActivity is used. Without one, the previous
                // latitude and longitude are sent again, or null if none was ever set.
                Location clocation = ((FeedActivity) getActivity()).getCurrentLocationObject();
                if (clocation != null) {
                    latitude = "" + clocation.getLatitude();
                    longitude = "" + clocation.getLongitude();
                }
            }

            startRefreshing(isTabSelected);

            // Assign current unique request tag
            requestTag = UUID.randomUUID().toString();
            final String currentRequestTag = requestTag;
            tvNoContent.setVisibility(View.GONE);
            // The no-results view is detached, so an empty list during loading does not show the
            // previous search's message.
            listView.setEmptyView(null);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                        if (accessToken == null) {
                            showWarningDialog("unable to retrieve access token");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Age and gender are sent only for signed-in users who are not guests;
                            // both stay null otherwise.
                            String age = null;
                            String gender = null;
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The birth date is parsed as MM/dd/yyyy. Subtracting the
                                    // birth year from today's date and taking the year gives the
                                    // difference in calendar years, ignoring month and day.
                                    DateTime dt = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    age = "" + DateTime.now().minusYears(dt.getYear()).getYear();
                                }

                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                                }
                            }

                            // Perform the API call
                            Response response = RestContext.getNewsFeed(accessToken.getAccessToken(), getPageNumber(),
                                    cardTypes, query, latitude, longitude, age, gender, false);

                            // Errors stop the chain here, and the cards already in the list stay
                            // as they are.
                            if (!response.isSuccess()) {
                                showResponseError(response);
                            } else {
                                final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

                                // Fetch the user's subscriptions to know whether the user is VIP
                                Response subscriptionsResponse = RestContext.getUserSubscriptions();
                                if (!subscriptionsResponse.isSuccess()) {
                                    showResponseError(subscriptionsResponse);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                        }
                                    });
                                } else {

                                    ResponseList<UserSubscription> subscriptions = (ResponseList<UserSubscription>) subscriptionsResponse;

                                    // Any subscription at all marks the user as VIP; an empty list
                                    // clears the flag.
                                    AppSession.getInstance().getMainUser().setVipUser(subscriptions.size() > 0);
                                    // Products on these cards that are not purchased yet need their sku details first
                                    listProductId = getListProductId(newsFeedResponse.getCards());
                                    // Products that are not yet purchased need prices before the
                                    // cards are shown. The response, its tag and a pending flag
                                    // are stored, and onSkuDetails finishes the request when the
                                    // billing result arrives.
                                    if (listProductId != null && listProductId.size() > 0) {
                                        pendingNewsFeedResponse = newsFeedResponse;
                                        isCallToOnNewsFeedResponsePending = true;
                                        pendingCurrentRequestTag = currentRequestTag;
                                        getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, listProductId, "inapp");
                                    } else {
                                        // Update UI not using purchasable product
                                        if (currentRequestTag.equals(requestTag)) {
                                            onNewsFeedResponse(newsFeedResponse, query, null);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }).start();
        }
    }


    /**
     * Collects the non-empty product ids of the given cards that are not in the purchased map. A
     * null map counts every product as unpurchased. Duplicates are kept, so cards with ids A, B,
     * blank and A, where B is purchased, give [A, A].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> arrayProductId = new ArrayList<>();
        HashMap<String, BillingManager.Sku> hashMapPurchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem newsFeedItem : cards) {
            final String productId = newsFeedItem.getProductId();
            if (productId != null && !productId.equals("") && (hashMapPurchasedItems == null || !hashMapPurchasedItems.containsKey(productId))) {
                // Product are not purchased yet
                arrayProductId.add(productId);
            }
        }
        return arrayProductId;
    }

    /**
     * Asks for the user's in-app purchases; onGetPurchases receives the result.
     */
    private void requestFetchPurchases() {
        getBaseActivity().getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    /**
     * Merges one page into the list. The sku map may be null; when given, it prices the
     * unpurchased products. Callers run on worker threads or billing callbacks, so every view
     * change is posted to the UI thread. Calls come from requestNewsFeed, onSkuDetails and the
     * single stored item paths.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse, final String query, final HashMap<String, BillingManager.Sku> hashMapPurchasableItems) {
        // Cleared first, so a later billing callback does not deliver this page a second time.
        isCallToOnNewsFeedResponsePending = false;
        // Remove loader
        runOnUiThread(new Runnable() {
            public void run() {
                getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
            }
        });
        finishRefreshing();
        runOnUiThread(new Runnable() {
            public void run() {
                // Decided from the count before the new cards are added. The same check runs again
                // after addAll and sets the final visibility.
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                // Undoes any special view mode the adapter was in before the new cards are bound.
                adapter.resetAdapterToNormalViews();
                List<NewsFeedItem> cards = newsFeedResponse.getCards();

                FeaturedFeeds mainFeedTheme = SharedPref.getInstance(getContext()).getMainThemeInfoObject();
                for (NewsFeedItem card : cards) {
                    String productId = card.getProductId();
                    // Product id can be blank also
                    if (productId != null && !productId.equals("") && hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(productId)) {
                        // we have sku and sku is not purchased, set to item
                        card.setSku(hashMapPurchasableItems.get(productId));
                    }

                    // Mark the card as purchased if its product was already bought
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null && InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId)) {
                        card.setPurchased(true);
                    }
                }

                if (mainFeedTheme != null) {
                    for (NewsFeedItem card : cards) {
                        // A card whose theme differs from the main feed theme by id or name is
                        // shown with the main theme unless its theme belongs to a known featured
                        // feed. For example, a card themed by a removed feed falls back to the
                        // main theme.
                        if ((card.getThemeInfo() != null && (card.getThemeInfo().getId() != mainFeedTheme.get_id() || !card.getThemeInfo().getName().equals(mainFeedTheme.getName())))) {

                            if (AppSession.getInstance().getFeaturedFeedByID(card.getThemeInfo().getId()) == null) {
                                card.setTheme_info(mainFeedTheme.getTheme_info());
                            }
                        }
                    }
                }
                // Cards are appended, so pages build up until a refresh, search or card type
                // change clears the adapter.
                adapter.addAll(newsFeedResponse.getCards());
                // set new pagination object in the adapter
                adapter.setPagination(newsFeedResponse.getPagination());
                // The first card's theme background color is used for the list, header and
                // overlay. A color that cannot be parsed leaves the current colors unchanged.
                // Without a theme color, white is used.
                if (adapter.getCount() > 0) {
                    NewsFeedItem newsFeedItem = adapter.getItem(0);
                    if (newsFeedItem != null && newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getCard_bg_color())) {
                        try {

                            int bgColor = Color.parseColor(newsFeedItem.getThemeInfo().getCard_bg_color());
                            listView.setBackgroundColor(bgColor);
                            newsFeedHeaderLayout.setBackgroundColor(bgColor);
                            imgHeroImageOverlayStrip.setColorFilter(bgColor);
                        } catch (Exception ignored) {
                        }
                    } else {
                        int bgColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                        listView.setBackgroundColor(bgColor);
                        newsFeedHeaderLayout.setBackgroundColor(bgColor);
                        imgHeroImageOverlayStrip.setColorFilter(bgColor);
                    }
                }
                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
                // Show a no-results message on the first page of a search
                if ((newsFeedResponse.getPagination() == null || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev()))
                        && !StringUtils.isBlank(query)) {
                    tvNoContent.setText("No search results found for \"" + query + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                    listView.setEmptyView(tvNoContent);
                }


                // One "Content Viewed" event is recorded for each card on the page.
                for (NewsFeedItem item : newsFeedResponse.getCards()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                            "Content Viewed", AppUtils.getEventProps(null, null, item));
                }

                // The overlay strip is hidden when the first card is a video and metadata display
                // is enabled; otherwise it follows the theme's hero image toggle.
                if (adapter.getCount() > 0) {
                    NewsFeedItem item = adapter.getItem(0);
                    if (item.getType().toLowerCase().equals("video") && AppDelegate.getInstance().isMetaDataEnabled())
                        imgHeroImageOverlayStrip.setVisibility(View.GONE);
                    else if (mainFeedThemeInfo != null) {
                        if (mainFeedThemeInfo.isToggle_hero_image()) {
                            imgHeroImageOverlayStrip.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
        });
    }


    /**
     * Calls the API to unlock the specified card
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        // Takes the card's coin cost from the user's balance, then marks the card unlocked locally
        // and on the server. The callback runs only if the fragment is still alive, and a video
        // tap waiting for this unlock then starts playing.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {

            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    dismissProgressDialog();

                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {
                        MainUser user = AppSession.getInstance().getMainUser();

                        // Add this card to the user's unlocked list
                        user.addUnlockedContent(String.valueOf(item.getId()));

                        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.getId());
                        // The server unlock call is not awaited; nothing here reads its result.
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        adapter.notifyDataSetChanged();

                        if (hasVideoPlayed)
                            playVideo(item);

                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getDisplayTitle());
                        props.put("Type", "unlock_card");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                    }
                }
            }
        });
    }

    /**
     * Shows the redeem flow for a reward card. The condition passes when the follow-up URL is
     * blank and a virtual prize URL is set, or when the local redemption count for this user and
     * card is below the card's maximum. With a maximum of 3, two past redemptions pass and three
     * show the no-redemptions dialog.
     */
    private void unlockRewardCard(final NewsFeedItem item) {
        MainUser user = AppSession.getInstance().getMainUser();
        String rewardId = String.valueOf(item.getContent().getId());
        if ((StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
                && (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
                || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())))
                || (ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardId) < item.getContent().getMax_redemption_per_user())) {
            // A reward already unlocked that has a virtual prize link opens that link and skips
            // the redeem dialog.
            if (user.hasUnlockedContent(rewardId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                ApplicationPager.openLink(getActivity(), item.getContent().getVirtualPrizeUrl());
            } else {
                String title = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    title = item.getContent().getInitial_message_title();
                }

                String coinsStr = "coins";
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                // Cost is compared with the current balance: a cost of 500 against a balance of
                // 300 leads to the not-enough-coins dialog.
                if (item.getContent().getPointCost() > user.getCoinBalance()) {
                    boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    String message;
                    if (canPurchaseCoins) {
                        message = getString(R.string.message_redeem_reward_not_enough_coins, coinsStr);
                    } else {
                        message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinsStr, coinsStr);
                    }

                    // Not enough coins...
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title,
                            message);

                    // The buy button appears only when the community allows coin purchases. It
                    // opens ProfileActivity with the purchase coin action.
                    if (canPurchaseCoins) {
                        // This community does have coin purchasing enabled
                        builder
                                .addButton("buy_coins",
                                        getString(R.string.button_buy_more_coins, coinsStr))
                                .addButton("cancel",
                                        getString(R.string.button_cancel))
                                .setListener(new IDialogListener() {

                                    @Override
                                    public void onDialogAction(String tag, String buttonTag) {
                                        if (buttonTag.equals("buy_coins")) {
                                            Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                                            profileIntent.setAction("show_purchase_coin");
                                            startActivity(profileIntent);
                                        }
                                    }
                                });
                    } else {
                        // This community does not have coin purchasing enabled
                        builder.addButton("ok", getString(R.string.button_ok));
                    }

                    builder.showDialog(getBaseActivity());
                } else {
                    // Enough coins...

                    String message = getString(R.string.message_redeem_reward,
                            NumberFormat.getInstance().format(item.getContent().getPointCost()), coinsStr);
                    // A custom description from the card replaces the default confirmation text.
                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        message = item.getContent().getInitial_message_description();

                    }

                    String redeemButtontext = getString(R.string.button_redeem);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        redeemButtontext = item.getContent().getRedeem_button_text();
                    }

                    // Ask user if he wants to redeem this reward
                    new ButtonDialogFragment.Builder(title, message)
                            .addButton("redeem", redeemButtontext)
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {

                                @Override
                                public void onDialogAction(String tag, String buttonTag) {
                                    if (buttonTag.equals("redeem")) {
                                        // Redeeming runs only after the user confirms.
                                        requestRedeemReward(item);
                                    }
                                }
                            })
                            .showDialog(getActivity());
                }
            }

        } else {
            // Shown when the per-user redemption limit is reached; its OK button only closes the
            // dialog.
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
            builder.addButton("ok", getString(R.string.button_ok))
                    .setListener(new IDialogListener() {

                        @Override
                        public void onDialogAction(String tag, String buttonTag) {
                            if (buttonTag.equals("ok")) {

                            }
                        }
                    });

            builder.showDialog(getBaseActivity());
        }

    }

    /**
     * Redeems a reward on the server, then updates local counts and shows the follow-up dialog.
     * The callback checks isAlive before touching the UI.
     */
    private void requestRedeemReward(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        final String userId = AppSession.getInstance().getMainUser().getId();
        RestContext.redeemUserRewardAsync(userId, item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {

                if (isAlive()) {
                    dismissProgressDialog();

                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {

                        // Count this redemption for the user
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
                                || StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                            ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(
                                    AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                        }

                        // The card's available quantity goes down by one locally, so the list
                        // shows the new stock without a reload.
                        item.getContent().decreaseQuantity_availableByOne();
                        String title = getString(R.string.title_congrats);
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                            title = item.getContent().getFollow_up_message_title();
                        }

                        String message = getContext().getString(R.string.text_redeem_info);

                        // Remaining redemptions are the maximum minus the local count. With a
                        // maximum of 3 and one redemption counted, 2 remain and the message shows
                        // that number. At 0 remaining the no-redemptions warning is appended. Both
                        // apply only when no virtual prize URL exists.
                        if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (((item.getContent().getMax_redemption_per_user())) - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(
                                AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0) {
                            message = getContext().getString(R.string.text_redeem_info_no_url, item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(
                                    AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())));
                        }

                        if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && ((item.getContent().getMax_redemption_per_user()) - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(
                                AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) == 0) {
                            message = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                        }


                        // A custom follow-up description replaces any computed message.
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                            message = item.getContent().getFollow_up_message_description();
                        }

                        String followUpButtonText = getString(R.string.button_view_reward);
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label())) {
                            followUpButtonText = item.getContent().getFollow_up_ext_button_label();
                        }

                        ButtonDialogFragment.Builder build = new ButtonDialogFragment.Builder(title, message);

                        // A button to open a link is added only when there is a link; the
                        // follow-up URL wins over the virtual prize URL.
                        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                            build.addButton("cancel", getString(R.string.button_ok));
                        } else {
                            build.addButton("redeem", followUpButtonText);
                            build.addButton("cancel", getString(R.string.button_ok));
                        }

                        build.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String buttonTag) {
                                if (buttonTag.equals("redeem")) {
                                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {
                                        ApplicationPager.openLink(getActivity(), item.getContent().getFollow_up_ext_url());
                                    } else if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                                        ApplicationPager.openLink(getActivity(), item.getContent().getVirtualPrizeUrl());
                                    }
                                }
                            }
                        });

                        build.showDialog(getActivity());

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Unlocks the card for coins
     */
    private void unlockCoinCard(final NewsFeedItem item) {
        // Asks for confirmation before spending coins to unlock a card, or explains that the
        // balance is too low. Confirming calls requestUnlockCard with the same card.
        String coinsStr = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();

        // Equal cost and balance count as enough: cost 50 with a balance of 50 shows the
        // confirmation.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;

            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coinsStr);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsStr, coinsStr);
            }

            // Not enough coins...
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A true canPurchaseCoins turns the OK button into a link to the coin
                            // purchase screen. Otherwise OK only closes the dialog.
                            if (canPurchaseCoins) {
                                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                                profileIntent.setAction("show_purchase_coin");
                                startActivity(profileIntent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                // This community does have coin purchasing enabled
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog a = builder.create();
            a.show();

            // Button colors are set after show. The negative button is missing when coin purchases
            // are disabled, hence the null checks.
            Button okButton = a.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null)
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            Button cancelButton = a.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null)
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(mActivity.getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()),
                            coinsStr))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            AlertDialog a = builder.create();
            a.show();

            Button okButton = a.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null)
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            Button cancelButton = a.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null)
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
        }
    }

    /**
     * Hides the pull down to refresh widget
     */
    protected void finishRefreshing() {
        // Called from worker threads through onNewsFeedResponse, so the spinner is stopped on the
        // UI thread and only while the fragment is alive.
        if (isAlive()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    protected void startRefreshing(boolean isTabSelected) {
        if (mSwipeLayout != null && !isTabSelected) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View v, final NewsFeedItem item, final int position) {

        // The adapter reports which child view of a card was tapped, and that view's id selects
        // the action. Most actions first pass userHasAccess, which returns false after showing an
        // unlock prompt.
        switch (v.getId()) {

            case R.id.btnBuy:
            case R.id.videoLayout:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:

                // Link-type cards open their URL. An audio track opens its Google Play link and
                // earns the listen reward; a buy tap on a product earns the merchandise reward.
                if (userHasAccess(item)) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                            "Content Clicked", AppUtils.getEventProps(null, null, item));
                    String url;
                    if (item.getType().toLowerCase().equals("audiotrack"))
                        url = item.getContent().getGooglePlayUrl();
                    else
                        url = item.getContent().getUrl();


                    ApplicationPager.openLink(getBaseActivity(), url);
                    if (item.getType().toLowerCase().equals("audiotrack")) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "", false, false);
                        }
                    } else if (v.getId() == R.id.btnBuy && item.getType().toLowerCase().equals("product")) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false);
                        }
                    }

                    else if(v.getId()==R.id.articleLayout && item.getType().toLowerCase().equals("article")){
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                        }
                    }
                }

                break;

            case R.id.ivUserPicture:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
            case R.id.user_title_layout:
                // if theme on feed is different open featured feed activity
                boolean themesDifferent = false;
                // The themes differ when the main feed has no theme but the card has one, or when
                // both have themes and the non-blank card theme name does not match, ignoring
                // case. Only then does a tap on the author area open that theme's featured feed.
                if ((mainFeedThemeInfo == null && item.getThemeInfo() != null) || (mainFeedThemeInfo != null && item.getThemeInfo() != null && !StringUtils.isBlank(item.getThemeInfo().getName()) && !item.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName())))
                    themesDifferent = true;
                if (themesDifferent) {

                    FeaturedFeeds mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());

                    // The featured feed's own access rules apply, so a locked feed shows its
                    // unlock prompt and does not open.
                    if (userHasAccess(mFeaturedFeed)) {
                        Intent intent = new Intent(getBaseActivity(), FeaturedFeedActivity.class);
                        intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                        intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                        intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                        // Brings an existing FeaturedFeedActivity forward when there is one, not a
                        // second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ivImage:
            case R.id.video_layout:
            case R.id.ivImage_thumb:
                // Stored before the access check, so a video blocked by an unlock prompt can start
                // later from requestUnlockCard or onResume.
                hasVideoPlayed = item.getType().toLowerCase().equals("video");
                tempVideoItem = item;

                if (userHasAccess(item)) {
                    if (item.getType().toLowerCase().equals("video")) {
                        playVideo(item);
                    } else if (item.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(item);

                    } else {
                        // An image opens in the full-screen viewer unless its feed filter locks
                        // photos to content. Child card type 1 shows the card image; other cards
                        // show the discussion's large photo.
                        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                        //to open image in social common view
                        if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                    "Content Clicked", AppUtils.getEventProps(null, null, item));
                            Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                            imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                            startActivity(imageIntent);
                        } else if (item.getType().toLowerCase().equals("article")) {
                            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                                }
                                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
                            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                                }
                                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());
                            }
                        }
                        else {
                            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                                if (item.getType().toLowerCase().equals("product")) {
                                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false);
                                    }
                                }
                                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
                            }
                        }
                    }
                }
                break;

            case R.id.topRightLayout:
            case R.id.btnCallToAction:
            case R.id.cardLayout:
            case R.id.articleLayout:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                // Challenges need a signed-in user. A false result from the guest check ends the
                // tap at once.
                if (item.getType().toLowerCase().equals("clientchallenge")) {
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                    } else {
                        return;
                    }
                }

                if (userHasAccess(item)) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                            "Content Clicked", AppUtils.getEventProps(null, null, item));
                    // Child card type 1 is a referral card. Only its call-to-action button opens
                    // ReferralDetailActivity; any other tap on it does nothing.
                    if (item.getContent().getChild_card_type() == 1) {
                        if (v.getId() == R.id.btnCallToAction) {
                            Intent challengeDetailIntent = new Intent(getActivity(), ReferralDetailActivity.class);
                            challengeDetailIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                            startActivity(challengeDetailIntent);
                        }
                        return;
                    }

                    if (item.getType().toLowerCase().equals("clientchallenge")) {
                        // A challenge counts as done once unlocked, unless it has an instant
                        // reward, which lets it be opened again.
                        if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {
                            String message = getString(R.string.message_challenge_already_completed);
                            if (item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0) {
                                message = item.getContent().getAlert_description();
                            }
                            if (item.getContent().getAlert_button_title() != null && item.getContent().getAlert_button_title().length() > 0) {
                                item.getContent().getAlert_button_title();
                            }
                            getBaseActivity().showWarningDialog(message);
                        } else {
                            Intent challengeDetailIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                            challengeDetailIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                            startActivity(challengeDetailIntent);
                        }
                    } else if ((v.getId() == R.id.btnCallToAction || v.getId() == R.id.tvCaptionArticle || v.getId() == R.id.tvTitleArticle) && item.getType().toLowerCase().equals("article")) {
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                            }
                            ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
                        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                            }
                            ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), "article", item.getContent().getIc_title());
                        }

                    } else if (item.getType().toLowerCase().equals("article")) {
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false);
                            }
                            ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());
                        }
                    } else {
                        // Any other card opens its discussion, unless one is already being opened.
                        if (!commentClicked) {
                            openDiscussion(item, false);
                        }
                    }
                }
                break;

            case R.id.ivLike:
                // Only signed-in users can like; the event is recorded before the request.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                            "Liked", AppUtils.getEventProps(null, null, item));
                    requestLike(item);
                }
                break;

            case R.id.ivComment:
            case R.id.btnJoinLiveChat:
            case R.id.tv_comment:

                // Comment and join taps go through the live chat status check, which either opens
                // the discussion or reports that the chat has ended.
                if (userHasAccess(item)) {
                    checkStatusForLiveChat(item);
                }

                break;

            case R.id.ivCardActionMenu:
                // The share menu is shown only to signed-in users.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    PopupMenu popupMenu = AppUtils.getPopupMenuWithIconsEnabled(getActivity(), v);
                    popupMenu.inflate(R.menu.newsfeed_action_menu);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            onCardActionMenuItemClick(item, menuItem);
                            return true;
                        }
                    });

                    popupMenu.show();
                }

                break;

            case R.id.btnStartQuiz:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (userHasAccess(item)) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                        // A quiz counts as done once unlocked, unless it carries an instant
                        // reward.
                        if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))
                                && item.getContent().getInstantReward() == null) {
                            getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                        } else {
                            Intent quizDetailIntent = new Intent(getActivity(), QuizFlowActivity.class);
                            quizDetailIntent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                            startActivity(quizDetailIntent);
                        }
                    }
                }
                break;

            case R.id.btnCompleteQuiz:
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))
                        && item.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
                break;

            case R.id.btnViewGallery:
                if (userHasAccess(item)) {
                    // The gallery screen gets the card's colors and title as a theme bundle, with
                    // the card's content id as the gallery id.
                    GalleryDetailTheme galleryDetailTheme = new GalleryDetailTheme(item.getContent().getGallery_header_title(), item.getContent().getBackground_color(), item.getContent().getText_color(), item.getContent().getHeader_background_color(), item.getContent().getGrid_button_pressed_color(), item.getContent().getHeader_text_color(), item.getContent().getList_seperator_color());
                    galleryDetailTheme.set_id(item.getContent().getId());
                    Intent photoGalleryDetailActivityiIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                    photoGalleryDetailActivityiIntent.putExtra("GALLERY_THEME", galleryDetailTheme.toBundle());
                    getActivity().startActivity(photoGalleryDetailActivityiIntent);
                }
                break;

            case R.id.audioImageLayout:
                if (userHasAccess(item)) {
                    // Tapping a playing track pauses it. Otherwise any other track is paused
                    // first, so only one plays at a time, and this card's position is stored for
                    // the scroll listener.
                    if (item.getContent().getMediaPlayer() != null && item.getContent().getMediaPlayer().isPlaying()) {
                        NewsFeedFragment.this.pause(item);
                    } else {
                        if (currentPlayingMediaItemPosition > -1) {
                            NewsFeedItem playingItem = adapter.getItem(currentPlayingMediaItemPosition);
                            NewsFeedFragment.this.pause(playingItem);
                        }
                        currentPlayingMediaItemPosition = position;
                        NewsFeedFragment.this.play(item, v);
                    }
                }
                break;

            case R.id.btnvote:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (userHasAccess(item)) {
                        // -1 means no poll option has been chosen, so voting is refused with a
                        // warning.
                        if (item.getContent().getChoosen_poll_option_id() != -1) {
                            requestPollsVote(item);
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                    "Content Clicked", AppUtils.getEventProps(null, null, item));
                        } else {
                            getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                        }
                    }
                }
                break;

            case R.id.btnReward:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (userHasAccess(item)) {
                        unlockRewardCard(item);
                    }
                }
                break;
            // Calling userHasAccess here shows the unlock prompt for a locked blurred image.
            case R.id.gifiImage_blur:
                if (!userHasAccess(item)) {

                }
                break;

        }
    }


    /**
     * Votes for the chosen option, then copies the returned percentages onto the card's options by
     * option id. Options missing from the response keep their old percentage. The card is marked
     * unlocked, and the chosen option is saved per user and card so that it can be shown again
     * later.
     */
    private void requestPollsVote(final NewsFeedItem item) {
        final long pollId = item.getContent().getChoosen_poll_option_id();

        // Perform request
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        final String userId = AppSession.getInstance().getMainUser().getId();
        RestContext.pollsVotyeAsync(pollId, userId, item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (NewsFeedFragment.this.isAlive()) {
                    dismissProgressDialog();

                    if (!result.isSuccess()) {
                        getBaseActivity().showResponseError(result);
                    } else {

                        PollsOption pollsOptionListObj = (PollsOption) result;
                        HashMap<Long, Integer> pollsResponse = new HashMap<Long, Integer>();
                        for (int i = 0; i < pollsOptionListObj.getOptions().size(); i++) {
                            pollsResponse.put(pollsOptionListObj.getOptions().get(i).get_id(), pollsOptionListObj.getOptions().get(i).getPercentage());
                        }

                        for (int j = 0; j < item.getContent().getOptions().size(); j++) {
                            if (pollsResponse.containsKey(item.getContent().getOptions().get(j).get_id())) {
                                item.getContent().getOptions().get(j).setPercentage(pollsResponse.get(item.getContent().getOptions().get(j).get_id()));
                            }
                        }

                        // Add this card to the user's unlocked list
                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(item.getId()));

                        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.getId());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        ObvomexPrefs pref = ObvomexPrefs.getAppPrefs(getActivity());
                        pref.setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), pollId);

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Starts a video card. Signed-in users earn the watch reward, limited in rewardCoins by time.
     * VR videos open the VR player with preview, title and description. Otherwise the in-app
     * player is used when enabled, guarded by the one-second debounce, or else the system viewer
     * for the URL.
     */
    private void playVideo(NewsFeedItem item) {
        // Cleared first, so onResume and requestUnlockCard do not start the same video again.
        hasVideoPlayed = false;
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false);
            }
        }
        final String url = item.getContent().getUrl();
        if (!item.getContent().isVREnabled()) {

            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                    "Content Clicked", AppUtils.getEventProps(null, null, item));
            if (AppDelegate.getInstance().isAvpEnabled()) {
                if (!isVideoPlayerAlreadyOpen) {
                    isVideoPlayerAlreadyOpen = true;
                    videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                    showProgressDialog(R.string.dialog_msg_wait);
                    // The wait dialog shown here is dismissed outside this method; the fragment is
                    // passed to the player helper.
                    AppUtils.playVideo(item, mActivity, this);
                }
            } else {
                Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
                playVideoIntent.setData(Uri.parse(item.getContent().getUrl()));
                startActivity(playVideoIntent);
            }
        } else {
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                    "Content Clicked", AppUtils.getEventProps(null, null, item));
            Intent playVideoIntent = new Intent(getActivity(), RiverVRUnityPlayerActivity.class);
            playVideoIntent.setData(Uri.parse(url));
            final String originalUrl = item.getContent().getImages().getThumbnail().getOriginalUrl();
            playVideoIntent.putExtra("previewURL", originalUrl); // String
            playVideoIntent.putExtra("title", item.getContent().getTitle());
            playVideoIntent.putExtra("description", item.getContent().getCaption());
            playVideoIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(playVideoIntent);
        }
    }

    /**
     * Opens a social card according to its action. "link" and "photo" open the image viewer unless
     * photos are locked to content, and otherwise the URL. "video" opens the URL or the internal
     * web view and earns the watch reward. Any other action does nothing.
     */
    private void playVideoSocial(NewsFeedItem item) {
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                "Content Clicked", AppUtils.getEventProps(null, null, item));

        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
        if (item.getContent().getAction().equalsIgnoreCase("link")) {
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                        "Content Clicked", AppUtils.getEventProps(null, null, item));
                Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(imageIntent);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("video")) {
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false);
                }
                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false);
                }
                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("photo")) {
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                        "Content Clicked", AppUtils.getEventProps(null, null, item));
                Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(imageIntent);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            }
        }
    }

    /**
     * Returns true only when the card can be used as is; otherwise it shows the matching prompt
     * and returns false. Guests on age or gender restricted cards get the sign-in check and its
     * result. Types 4 and 7, and 2, open the VIP screen; 1 asks to spend coins; 3 says the status
     * is too low; 6 offers an in-app purchase. Any other type, such as 0, passes.
     */
    private boolean userHasAccess(NewsFeedItem item) {


        // Return true if the user has access to view item, otherwise prompt user for actions
        // and return false.

        // Age/Gender gates only apply to guests
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            // Prompt guest user to sign up or login
            return getBaseActivity().checkGuestUserWithWarning();
        } else {
            // The saved card is cleared on each check, so only a card that opened the VIP screen
            // through type 4 or 7 stays saved.
            SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();

            int unlockType = item.getUnlockType();
            if (unlockType == 4 || unlockType == 7) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                    SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(item);
                }
            } else if (unlockType == 2) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else if (unlockType == 1) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Ask the user to spend coins to unlock this item
                    unlockCoinCard(item);
                }
            } else if (unlockType == 3) {
                // The user's status is not high enough to unlock
                String coinName = "coins";
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    Button okButton = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                            .setNeutralButton(R.string.button_ok, null)
                            .show().getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (okButton != null)
                        okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
            } else if (unlockType == 6) {
                // Check what is the InApp price

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    BillingManager.Sku sku = item.getSku();
                    // With no price fetched yet, the missing products are requested again and no
                    // popup opens; the user must tap again once onSkuDetails has filled in the
                    // sku.
                    if (sku == null) {
                        fetchSkuDetailAgain();
                    } else {
                        // Show pop up for InApp payment
                        showInAppPurchasePopup(item);
                    }

                }
            } else {
                // Do nothing, let the click do it's thing
                return true;
            }

            // Return false in all cases that didn't mean this card is already unlocked or doesn't need unlocking
            return false;
        }
    }

    /**
     * Requests sku details for every product that earlier came back without one. The flag sends
     * the answer to updateNewsFeedItems instead of a pending page.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp");
    }

    /**
     * Full-screen purchase popup showing the sku price. Buying starts the billing purchase with
     * this fragment's token, and the result comes back through onPurchase or onPurchaseError. Both
     * buttons close the popup.
     */
    public void showInAppPurchasePopup(final NewsFeedItem item) {
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window dialogwindow = inAppDialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogwindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogwindow.setAttributes(lp);
        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        TextView title = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout layout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        Button buyButton = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        final BillingManager.Sku sku = item.getSku();
        if (sku != null) {
            title.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sku != null) {
                    getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                inAppDialog.dismiss();
            }
        });

        Button cancelButton = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * Starts or resumes a card's audio. A card without a player gets a new one, prepared
     * asynchronously, and playback starts in the prepared callback. A card with a player resumes
     * through onPrepared. Either way the progress bar's maximum is the duration in 100 ms units
     * and the progress runnable starts after one interval.
     */
    private void play(final NewsFeedItem item, final View view) {
        // Reset so that the runnable does not stop on a stale end value before the new duration is
        // known.
        count = 0;

        if (item.getContent().getMediaPlayer() == null) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The runnable follows this player from now on.
            mediaPlayerOutSide = mediaPlayer;
            try {
                item.getContent().setPlaying(true);
                adapter.notifyDataSetChanged();
                String url = item.getContent().getAudioFileUrl();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        item.getContent().setDuration(mp.getDuration());

                        item.getContent().setAudioFileDuration(AppUtils.getMiliTimetoMinSec(mp.getDuration()));
                        NewsFeedFragment.this.onPrepared(mp, item);
                        adapter.notifyDataSetChanged();
                        NewsFeedFragment.this.count = mediaPlayerOutSide.getDuration() / 100;
                        // The tapped view must carry the card's RoundProgress as its tag.
                        roundProgress = (RoundProgress) view.getTag();
                        roundProgress.setMax(mediaPlayerOutSide.getDuration() / 100);
                        updateHandler.postDelayed(runnable, delay);


                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The card stays marked as playing only if playback stopped more than one
                        // second before the end. A 200000 ms track completing at 200000 ms is
                        // marked stopped.
                        item.getContent().setPlaying(mp.getCurrentPosition() < mp.getDuration() - 1000);
                        Log.i("NewsFeedFragment", "islaying" + item.getContent().isPlaying());
                        adapter.notifyDataSetChanged();
                        updateHandler.removeCallbacks(runnable);
                        if (!AppSession.getInstance().getMainUser().isGuest()) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                NewsFeedFragment.this.rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "", false, false);
                            }
                        }
                    }
                });

                // Preparing asynchronously keeps the network fetch off the main thread; the
                // prepared listener starts playback.
                mediaPlayer.prepareAsync(); // prepare async to not block main thread

            } catch (IOException e) {

                getBaseActivity().showWarningDialog(e.toString());
            } catch (Exception e) {

            }
            // keep the media player on the item content
            item.getContent().setMediaPlayer(mediaPlayer);
        } else {
            item.getContent().setPlaying(true);
            adapter.notifyDataSetChanged();

            onPrepared(item.getContent().getMediaPlayer(), item);
            mediaPlayerOutSide = item.getContent().getMediaPlayer();
            // A resumed track gets the same end value and bar maximum as a new one.
            count = mediaPlayerOutSide.getDuration() / 100;

            roundProgress = (RoundProgress) view.getTag();
            roundProgress.setMax(mediaPlayerOutSide.getDuration() / 100);
            updateHandler.postDelayed(runnable, delay);

        }

    }

    /**
     * Pauses the card's player, clears the playing position, stops the progress runnable and
     * records a "Song Paused" event. The player is kept, so play resumes from the same spot.
     */
    private void pause(NewsFeedItem item) {

        if (item.getContent().getMediaPlayer() != null) {
            item.getContent().getMediaPlayer().pause();
        }

        currentPlayingMediaItemPosition = -1;
        item.getContent().setPlaying(false);
        adapter.notifyDataSetChanged();
        if (updateHandler != null) {
            updateHandler.removeCallbacks(runnable);
        }

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());
        props.put("Post Name", item.getDisplayTitle());
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Song Paused", props);
    }

    /**
     * Stops the progress updates and releases every player stored on a loaded card, then clears
     * the references so the next tap builds a new player. Called on stop, refresh and search.
     */
    private void releaseMediaPlayers() {

        if (updateHandler != null)
            updateHandler.removeCallbacks(runnable);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                NewsFeedItem item = adapter.getItem(i);
                if (item.getContent().getMediaPlayer() != null) {
                    item.getContent().getMediaPlayer().release();
                    item.getContent().setMediaPlayer(null);
                }
            }
        }
    }

    /**
     * Starts playback and records "Song Played". Used both when a new player is prepared and when
     * a paused one resumes.
     */
    public void onPrepared(MediaPlayer mp, NewsFeedItem item) {
        mp.start();

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());
        props.put("Post Name", item.getDisplayTitle());
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Song Played", props);
    }

    /**
     * Shares the card through the channel chosen from the action menu
     */
    private void onCardActionMenuItemClick(final NewsFeedItem newsFeedItem, MenuItem item) {


        // First encode the community name
        String communityName = AppSession.getInstance().getCommunity().getName();


        // Spaces in the community name become "+" for the share URL, so "My Club" becomes
        // "My+Club".
        if (communityName.contains(" "))
            communityName = communityName.replaceAll(" ", "+");

        // The share link comes from a string resource filled with the encoded community name and
        // the card id.
        final String link = getString(R.string.feed_card_share_url, communityName, newsFeedItem.getId());
        body = "";
        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
            body += newsFeedItem.getContent().getTitle();
        }
        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            body += (System.getProperty("line.separator") + newsFeedItem.getContent().getCaption());
        }

        switch (item.getItemId()) {
            // Share rewards pass fromshare true, so rewardCoins grants them with no daily or time
            // limit.
            case R.id.menu_facebook:
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);
                }
                SharingUtils.shareViaFBMessage(getActivity(), link, newsFeedItem.getAftyDiscussionImageUrl());

                HashMap<String, Object> props = AppUtils.getEventProps(null, null, newsFeedItem);
                props.put("Shared Via", "Facebook");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                break;


            case R.id.menu_mail:


                // The email share saves the card image in the background, then builds an HTML
                // body. A title is linked to the card URL, with the caption on a new line; without
                // a title the caption is linked; with neither, the bare URL is linked. The image
                // is attached only when the save returned a path.
                final AsyncTask<Void, String, String> imageShareTask = new AsyncTask<Void, String, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return SharingUtils.saveImageForSharing(newsFeedItem.getAftyDiscussionImageUrl());
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(R.string.dialog_msg_wait);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        dismissProgressDialog();
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);
                        }
                        String subject = AppSession.getInstance().getCommunity().getName();

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        String body_text;
                        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
                            body_text = "<a href=" + link + ">" + newsFeedItem.getContent().getTitle() + "</a>";
                            if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
                                body_text = body_text + "<br>" + newsFeedItem.getContent().getCaption();
                            }
                        } else if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
                            body_text = "<a href=" + link + ">" + newsFeedItem.getContent().getCaption() + "</a>";
                        } else {
                            body_text = "<a href=" + link + ">" + link + "</a>";
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body_text));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // Without a saved image the email is sent with text only.
                        if (s != null)
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + s));
                        intent.setType("vnd.android.cursor.dir/email");
                        startActivity(intent);
                        HashMap<String, Object> props = AppUtils.getEventProps(null, null, newsFeedItem);
                        props.put("Shared Via", "Email");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                    }
                };

                // A new helper is made on each email share. Its callbacks run the image task once
                // storage permissions are granted, or ask again with an explanation.
                permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                    private boolean hasAskedFor;

                    @Override
                    public void onPermissionGranted(String[] permissionName) {
                        imageShareTask.execute();
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissionName) {
                        showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }

                    @Override
                    public void onPermissionNeedExplanation(String[] permissionName) {
                        // The explanation dialog is shown only once for each helper.
                        if (!hasAskedFor) {
                            showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
                            hasAskedFor = true;
                        }
                    }

                    @Override
                    public void onPermissionPermanentlyDeclined(String permissionName) {
                        PermissionHelper.showAlertDialog(getActivity(), "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }
                });
                // With permissions already granted, the task runs at once without a prompt.
                if (!permissionHelper.isPermissionGranted(permissions)) {
                    permissionHelper.request(permissions);
                } else {
                    imageShareTask.execute();
                }
                break;

            case R.id.menu_sms:
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);
                }
                SharingUtils.shareViaSMS(getString(R.string.share_feed_card_sms) + " " + link, null, getBaseActivity());

                HashMap<String, Object> props2 = AppUtils.getEventProps(null, null, newsFeedItem);
                props2.put("Shared Via", "SMS");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props2);
                break;

            case R.id.menu_twitter:
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);
                }
                SharingUtils.shareViaTwitterMessage(link, newsFeedItem.getAftyDiscussionImageUrl(), getActivity());

                HashMap<String, Object> props1 = AppUtils.getEventProps(null, null, newsFeedItem);
                props1.put("Shared Via", "Twitter");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props1);
                break;
        }
    }

    /**
     * Grants a reward with nothing in the second coin slot.
     */
    private void rewardCoins(int coinsValue, String type, String subType, boolean fromshare, boolean isSubstract) {
        rewardCoins(coinsValue, 0, type, subType, fromshare, isSubstract);
    }

    /**
     * Awards coins to the user, limiting product and article rewards per day and video rewards by time
     */
    private void rewardCoins(int cmsCoinsValue, int aftyCoinsValue, String type, String subType, boolean fromshare, boolean isSubstract) {
        // Applies the local reward limits, then adds the coins on the server. Products and
        // articles earn at most twice each per calendar day: counters reset when the stored date
        // differs from today, so a third article on the same day returns early. Videos, and social
        // items with a video sub type, earn only when AppUtils decides enough time has passed
        // since the last video reward, as the method name says three minutes. Shares and all other
        // types have no limit.
        String currentDate = DateUtils.getTodayDate();

        if (!(type.toLowerCase().equals("product") || type.toLowerCase().equals("article"))) {
            if (fromshare) {

            } else if ((type.toLowerCase().equals("video")) || (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {
                // The reward time is stored only when a reward is granted, so a refused attempt
                // does not restart the wait.
                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                } else {
                    return;
                }
            }
        } else {
            // Same day: already at 2 for this type means no reward. New day: date and both
            // counters reset before counting.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                    return;
                }

            } else {
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // The counter for this type goes up by one before the server call and is not rolled
            // back if the call fails.
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        }

        // The server call runs in the background; only a failure is shown, and only while the
        // fragment is alive.
        CoinManager.incrementUserBalanceAsync(cmsCoinsValue, aftyCoinsValue, isSubstract, new OnResultListener<Response>() {

            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    if (!result.isSuccess()) {
                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            }
        });
    }

    /**
     * Submitting starts a fresh search: players released, list and paging cleared, loader shown,
     * and page one requested with the query. Since isSearched is now true, a later collapse
     * reloads the unfiltered feed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        isSearched = true;
        // A search started outside this screen has to expand the search view first. Passing false
        // to setQuery fills the text without submitting again, and the flag is then removed so
        // this runs only once.
        if (ObvomexPrefs.getAppPrefs(mActivity).isFromOutsideSearch()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
            ObvomexPrefs.getAppPrefs(mActivity).removeKeyIsFromOutsideSearch();
        }
        searchView.clearFocus();
        releaseMediaPlayers();
        currentPlayingMediaItemPosition = -1;
        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            // Page info is cleared along with pagination, so the new search starts with no paging
            // state.
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        searchQuery = query;
        getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        requestNewsFeed(query, false);

        return true;
    }

    /**
     * Typed text is kept as the query, so load-more requests use what is in the field even before
     * it is submitted. Returning false leaves the default handling to the widget.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        return false;
    }

    /**
     * Uses the connected location client when there is one; otherwise it builds and connects one,
     * and onConnected receives the location.
     */
    private void requestUserLocation() {
        if (googleApiClient != null && googleApiClientConnected) {
            // Already connected
            onConnected(null);
        } else {
            // Need to request a connection
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        googleApiClientConnected = true;

        // The last known location may be null, in which case the stored coordinates stay as they
        // were and any wait dialog is closed.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location == null) {
            if (getBaseActivity() != null) {
                getBaseActivity().dismissProgressDialog();
            }
        } else {
            String s = location.getLatitude() + "," + location.getLongitude();
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
        }
    }

    public void onConnectionSuspended(int cause) {
        // Marks the client as unusable, so requestUserLocation builds a new one.
        googleApiClientConnected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        googleApiClientConnected = false;
        getBaseActivity().showWarning(connectionResult.toString());
    }

    /**
     * Applies the main feed theme to the list, dividers, action bar and header overlay. Each step
     * has its own try, so an unparseable color in one field does not stop the others.
     */
    private void updateUiWithTheme() {


        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int bgColor = Color.parseColor(mainFeedThemeInfo.getBackground_color());
            if (feedActivity.getPattern() != null) {
                // With a pattern on the activity, the divider uses that pattern tinted with the
                // theme background; otherwise it is the plain color.
                listView.setDivider(ActionBarUtils.getBgPattern(bgColor, feedActivity.getPattern()));
            } else {
                listView.setDivider(new ColorDrawable(bgColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 15 px dividers leave visible gaps between cards, filled by the theme color or pattern.
        listView.setDividerHeight(15);

        try {
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {

                ActionBarUtils.setColor(getBaseActivity(), mainFeedThemeInfo.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateOverlayImageTexture(mainFeedThemeInfo.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay strip over the hero image, tinted with the card background color.
     */
    private ImageView imgHeroImageOverlayStrip;

    /**
     * Tints the header layout and the overlay strip with the given color. An unparseable color
     * throws, and the caller catches it.
     */
    private void updateOverlayImageTexture(String background_color) throws Exception {

        BitmapFactory.decodeResource(getBaseActivity().getResources(),
                R.drawable.profile_hero_overlay);
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(background_color));

        imgHeroImageOverlayStrip.setColorFilter(Color.parseColor(background_color));
    }


    /**
     * Toggles the self-publish button. Opening requires all self-publish permissions, then shows
     * the minus icon and the dialog. Closing only restores the add icon; the dialog's dismiss
     * listener calls this method to close it.
     */
    private void animateFAB() {

        if (isFabOpen) {

            fab.setImageResource(R.drawable.add);
            isFabOpen = false;

        } else {

            // Opening waits for the permission callbacks, and only the granted callback opens the
            // dialog.
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override

                public void onPermissionDeclined(String[] permissionName) {
                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", selfPublishPermissions);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    PermissionHelper.showAlertDialog(getActivity(), "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                }
            });
            if (!permissionHelper.isPermissionGranted(selfPublishPermissions)) {
                permissionHelper.request(selfPublishPermissions);
            } else {
                fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }
        }
    }

    /**
     * Full-screen dialog with audio, photo, video and chat buttons that slide in 0, 400, 800 and
     * 1200 ms apart. Listeners are attached after 1600 ms, once the last animation is done, so
     * taps during the animation do nothing. Each button closes this dialog and opens the matching
     * SelfPublishDialogs while hiding the floating button until that dialog is dismissed.
     */
    private void showSelfPublishDialog() {
        final Dialog selfPublishDialog = new Dialog(getActivity());
        selfPublishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selfPublishDialog.setContentView(R.layout.dialog_self_publish);
        final ImageView btn_audio = (ImageView) selfPublishDialog.findViewById(R.id.fab_audio);
        final ImageView btn_pic = (ImageView) selfPublishDialog.findViewById(R.id.fab_pic);
        final ImageView btn_video = (ImageView) selfPublishDialog.findViewById(R.id.fab_video);
        final ImageView btn_chat = (ImageView) selfPublishDialog.findViewById(R.id.fab_chat);
        final LoaderView dialogView = (LoaderView) selfPublishDialog.findViewById(R.id.dialogView);
        RelativeLayout layout = (RelativeLayout) selfPublishDialog.findViewById(R.id.dialogView1);
        Window dialogwindow = selfPublishDialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogwindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogwindow.setAttributes(lp);
        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
        selfPublishDialog.show();

        FabAnimUtil.setFabOpenAnim(getContext(), btn_audio, 0);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_pic, 400);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_video, 800);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_chat, 1200);
        // Not cancelable: outside taps are handled by the touch listener and the back key by the
        // key listener, and both close the dialog the same way.
        selfPublishDialog.setCancelable(false);
        Handler handler = new Handler();
        // Attach the listeners once the open animations have finished
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                dialogView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);
                        return false;
                    }
                });

                selfPublishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);

                        }

                        // Every key is consumed, so back closes the dialog only through
                        // fabAnimClose.
                        return true; // pretend we've processed it
                    }
                });
                selfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the dialog closes the floating button as well.
                        animateFAB();

                    }
                });
                btn_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), SelfPublishDialogs.AUDIO, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.show();

                    }
                });
                btn_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), SelfPublishDialogs.VIDEO, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        // Video and live chat report their next step back to this fragment through
                        // onNextClick and onLiveChatChosen.
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();

                    }
                });

                btn_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        // The photo dialog gets the shared picker, whose cropped result reaches
                        // mPickImageDelegate.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), SelfPublishDialogs.PHOTO, spPhotoImagePicker);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);

                            }
                        });
                        mSelfPublishDialog.show();

                    }
                });

                btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(selfPublishDialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), SelfPublishDialogs.LIVE_CHAT, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();

                    }
                });


            }
        }, 1600);

    }

    /**
     * Closing is done by dismissing the dialog; its dismiss listener then resets the floating
     * button.
     */
    private void fabAnimClose(Dialog selfPublishDialog, View btn_audio, View btn_pic, View btn_video, View btn_chat) {
        selfPublishDialog.dismiss();
    }

    /**
     * Only successful results are handled. A recording under request code 0 or 65536 goes straight
     * to PublishActivity with the recorded path. A gallery video only stores its path and sets a
     * flag, and onPostResume checks the file before publishing. Other codes go to the photo
     * picker. The permission helper sees every result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("test", "request code : " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECORDING:
                case 65536:
                    launchPublishActivity(mRecordVideoPath);
                    break;

                case REQUEST_SELECT_VIDEO:
                    Uri selectedVideoUri = data.getData();
                    // The content URI is turned into a file path, which the size and format check
                    // needs.
                    mRecordVideoPath = generatePath(selectedVideoUri);
                    Log.i("video_uri", mRecordVideoPath);
                    isVideoSelectedFromGallery = true;

                    break;

                default:
                    spPhotoImagePicker.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        spPhotoImagePicker = null;
    }

    /**
     * Slides the button down by its height plus the bottom margin; a 56 px button with a 16 px
     * margin moves 72 px.
     */
    public void hideFab() {
        int topMargin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + topMargin).setInterpolator(new AccelerateInterpolator(2.0f));


    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    /**
     * Offers gallery or recording for a video post. The gallery flag is reset first, so an earlier
     * pick is not published again.
     */
    private void showVideoSelectionOption() {
        isVideoSelectedFromGallery = false;
        final CharSequence[] items = {"Select from Gallery", "Create Video"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Select a Video");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        getVideoFromGallery();
                        break;
                    case 1:
                        recordVideo();
                        break;

                }
            }
        });
        builder.show();
    }

    /**
     * Opens the gallery filtered to videos, with local files only; the result comes back with
     * REQUEST_SELECT_VIDEO.
     */
    private void getVideoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.setType("video/*");
        getActivity().startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_SELECT_VIDEO);
    }

    /**
     * An empty path means the capture screen records a new video.
     */
    private void recordVideo() {
        launchVideoCaptureActivity("");
    }

    /**
     * Reads the DATA column of the first row the query returns for the URI.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Opens PublishActivity with the file, the type and the access levels stored by onNextClick,
     * and a recording time of 15.
     */
    private void launchPublishActivity(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("RecordTime", 15);
        intent.putExtra("File_path", filePath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);
        intent.setClass(mActivity, PublishActivity.class);

        startActivity(intent);
    }

    /**
     * On API 19 and newer a document URI is resolved through its document id first. Otherwise, or
     * when that fails, the DATA column of the URI's own row is read, and the URI's path is the
     * last resort.
     */
    public String generatePath(Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= 19;
        String filePath = null;
        if (isKitKat) {
            filePath = generateFromKitkat(uri);
        }

        if (filePath == null) {
            final String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (filePath == null) {
                filePath = uri.getPath();
            }
            return filePath;
        }
        return filePath;
    }

    /**
     * Document ids have the form "type:id", so "video:1234" gives "1234", which is then looked up
     * in the external video table. Non-document URIs return null, and generatePath falls back.
     */
    @TargetApi(19)
    private String generateFromKitkat(Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = mActivity.getContentResolver().
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Accepts only paths ending in "mp4" whose size, in MB rounded to one decimal, is at most 2.0.
     * 2090000 bytes are 1.99 MB and round to 2.0, so they pass; 2150000 bytes are 2.05 MB and
     * round to 2.1, so they are rejected. An empty or missing file returns false with no message.
     */
    private boolean checkFileFormatAndSize(String path) {
        if (path.endsWith("mp4")) {
            File file = new File(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(mActivity, Uri.fromFile(file));
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            long mbSize = 1048576;
            long lenght = file.length();
            if (lenght > 0) {
                // size in MB rounded to one decimal
                float roundOff = Math.round((float) lenght / mbSize * 10) / 10.0f;

                if (roundOff > 2.0f) {
                    showMsg("File size must be 1.5MB or less");
                } else {
                    return true;

                }
            }

        } else {
            showMsg("Only mp4 files are allowed");
        }
        return false;
    }

    /**
     * Called by the video and live chat dialogs when the user goes on. The type and access levels
     * are stored for PublishActivity and VideoCaptureActivity before the user chooses a source.
     */
    @Override
    public void onNextClick(int type, ArrayList<String> accessLevel) {
        this.type = type;
        acessLevelList = accessLevel;
        showVideoSelectionOption();
    }

    /**
     * A live chat skips media selection and creates the chat card directly.
     */
    @Override
    public void onLiveChatChosen(int type, MultipartModel multipartModel) {
        executeChatCardApi(multipartModel);
    }

    /**
     * Message dialog whose OK and Cancel buttons both only close it.
     */
    private void showMsg(String message) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message);
        builder.addButton("ok", getString(R.string.button_ok))
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(new IDialogListener() {

                    @Override
                    public void onDialogAction(String tag, String buttonTag) {
                    }
                });

        builder.showDialog(getBaseActivity());

    }

    /**
     * Explains a permission and, on "Request", asks again through the current permission helper.
     */
    private void showAlertDialog(String title, String message, final String[] permission) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Opens the capture screen with a recording time of 30, the type and the access levels.
     */
    private void launchVideoCaptureActivity(String filePath) {

        Intent intent = new Intent();
        intent.putExtra("RecordTime", 30);
        intent.putExtra("File_path", filePath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);
        intent.setClass(mActivity, VideoCaptureActivity.class);

        startActivity(intent);
    }

    /**
     * Publishes a gallery video after returning from the picker, once its format and size pass.
     * The flag is cleared only on success.
     */
    public void onPostResume() {
        if (isVideoSelectedFromGallery) {
            if (checkFileFormatAndSize(mRecordVideoPath)) {
                isVideoSelectedFromGallery = false;
                launchPublishActivity(mRecordVideoPath);
            }
        }

    }

    /**
     * Decides what a comment tap on a live chat card does. A card with no chat opens its
     * discussion. A chat marked ended shows the end message. A chat marked live is checked on the
     * server: still live opens the discussion, or, for a verified local user, ends the chat first;
     * ended updates the card and shows the end message.
     */
    private void checkStatusForLiveChat(final NewsFeedItem item) {
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                // check the live chat status on the server
                showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    public void run() {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog("unable to retrieve access token");
                        } else {
                            final Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), item.getContent().getId() + "");

                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showWarningDialog("Live Chat status is unknown.");
                            } else {
                                LiveChatStatusResponse liveChatStatusResponse = (LiveChatStatusResponse) response;
                                if (liveChatStatusResponse != null) {
                                    boolean status = liveChatStatusResponse.getStatus();
                                    if (status) {
                                        // A verified user's tap ends the chat. endChat then checks
                                        // the status again, and that check finds the chat ended.
                                        if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                                            endChat(item);
                                            return;
                                        }

                                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                                "Content Clicked", AppUtils.getEventProps(null, null, item));
                                        if (!commentClicked) {
                                            NewsFeedFragment.this.openDiscussion(item, status);
                                        }
                                    } else {
                                        // Kept so that the OK button of the end-of-chat dialog can
                                        // open this card's discussion.
                                        mChatItem = item;
                                        item.getContent().setTitle(liveChatStatusResponse.getTitle());
                                        item.getContent().setStatus(false);

                                        NewsFeedFragment.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                        showDialog(getString(R.string.msg_live_chat_end));
                                    }
                                }
                                dismissProgressDialog();

                            }
                        }
                    }
                }).start();

            } else {
                // chat has ended
                mChatItem = item;
                showDialog(getString(R.string.msg_live_chat_end));

            }
        } else {
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                    "Content Clicked", AppUtils.getEventProps(null, null, item));
            if (!commentClicked) {
                NewsFeedFragment.this.openDiscussion(item, false);
            }
        }
    }

    /**
     * Ends the card's live chat on the server on a worker thread, then checks the status again so
     * the card and dialog match the new state.
     */
    private void endChat(final NewsFeedItem item) {
        new Thread(new Runnable() {
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken == null) {
                    showWarningDialog("unable to retrieve access token");
                } else {
                    final Response response = RestContext.endChat(accessToken.getAccessToken(), "0", item.getContent().getId() + "", false, false, false, false, false, false, 0, -1);
                    if (!response.isSuccess()) {
                        showResponseError(response);
                    } else {
                        dismissProgressDialog();
                        checkStatusForLiveChat(item);
                    }

                }
            }
        }).start();

    }

    /**
     * Two-button dialog handled by this fragment's onDialogAction.
     */
    private void showDialog(String msg) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");

        builder.addButton("cancel", "Cancel");
        builder.addButton("ok", "Ok");

        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Only "ok" does anything: it opens the discussion of the card stored in mChatItem, unless a
     * discussion is already opening.
     */
    @Override
    public void onDialogAction(String tag, String buttonTag) {
        if (!StringUtils.isBlank(buttonTag)) {
            if (buttonTag.equals("cancel")) {

            } else if (buttonTag.equals("ok")) {
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                        "Content Clicked", AppUtils.getEventProps(null, null, mChatItem));
                if (!commentClicked) {
                    NewsFeedFragment.this.openDiscussion(mChatItem, false);
                }
            }
        }
    }


    /**
     * Same access rules as for cards, applied to a featured feed, with fewer unlock types. Type 4
     * opens the VIP screen with the feed's extras, 2 opens it without them, 1 asks for coins and 3
     * reports low status; any other type passes.
     */
    private boolean userHasAccess(FeaturedFeeds item) {


        // Return true if the user has access to view item, otherwise prompt user for actions
        // and return false.

        // Age/Gender gates only apply to guests
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            // Prompt guest user to sign up or login
            return getBaseActivity().checkGuestUserWithWarning();
        } else {
            int unlockType = item.getUnlockType();
            if (unlockType == 4) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .withExtras(item.toBundle())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else if (unlockType == 2) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else if (unlockType == 1) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Ask the user to spend coins to unlock this item
                    unlockCoinCard(item);
                }
            } else if (unlockType == 3) {
                // The user's status is not high enough to unlock
                String coinName = "coins";
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    Button okButton = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                            .setNeutralButton(R.string.button_ok, null)
                            .show().getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (okButton != null)
                        okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
            } else {
                // Do nothing, let the click do it's thing
                return true;
            }

            // Return false in all cases that didn't mean this card is already unlocked or doesn't need unlocking
            return false;
        }
    }

    /**
     * Unlocks the card for coins
     */
    private void unlockCoinCard(final FeaturedFeeds item) {
        // Same coin check and confirmation as for cards, but confirming unlocks the featured feed
        // by its id.
        String coinsStr = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        MainUser user = AppSession.getInstance().getMainUser();

        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;

            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coinsStr);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsStr, coinsStr);
            }

            // Not enough coins...
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                                profileIntent.setAction("show_purchase_coin");
                                startActivity(profileIntent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                // This community does have coin purchasing enabled
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog a = builder.create();
            a.show();

            Button okButton = a.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null)
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            Button cancelButton = a.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null)
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()),
                            coinsStr))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            AlertDialog a = builder.create();
            a.show();

            Button okButton = a.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null)
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            Button cancelButton = a.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null)
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
        }
    }

    /**
     * Calls the API to unlock the specified feed topic
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        // Spends the feed's coin cost and marks the feed id unlocked locally and on the server.
        // The list is not refreshed, since the feed is not one of the loaded cards.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {

            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    dismissProgressDialog();

                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {
                        MainUser user = AppSession.getInstance().getMainUser();

                        // Add this feed to the user's unlocked list
                        user.addUnlockedContent(String.valueOf(item.get_id()));

                        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.get_id());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getName());
                        props.put("Type", "unlock_feedtopic");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                    }
                }
            }
        });
    }

    @Override
    public void onReady() {

    }

    /**
     * A finished purchase marks the first loaded card with that product as purchased and adds the
     * product to the shared purchased map.
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
        if (purchase != null && adapter != null) {
            final String purchasedProductId = purchase.getProductId();
            addPurchasedInformationToList(purchasedProductId);
            addPurchasedProductInPurchasedList(purchasedProductId);
        }
    }

    /**
     * Adds a minimal sku holding only the product id to the shared purchased map, so
     * getListProductId and onNewsFeedResponse treat the product as bought. Nothing happens before
     * the map has been fetched, or when the id is already there.
     */
    private void addPurchasedProductInPurchasedList(String purchasedProductId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, BillingManager.Sku> hashMapPurchasedItem = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMapPurchasedItem.containsKey(purchasedProductId)) {
                BillingManager.Sku sku = new BillingManager.Sku();
                sku.setSku(purchasedProductId);
                hashMapPurchasedItem.put(purchasedProductId, sku);
            }
        }
    }

    @Override
    public void onPurchaseError(int errorCode) {
        // Any purchase error shows the same generic warning.
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Stops at the first matching card, so another card with the same product stays unchanged
     * until the purchase broadcast updates every match.
     */
    private void addPurchasedInformationToList(String purchasedProductId) {
        List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
        for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(purchasedProductId)) {
                newsFeedItem.setPurchased(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {

    }

    /**
     * A retry result updates the loaded cards, or warns when it is null or empty. Otherwise the
     * result finishes a pending page. With no skus the page is shown unpriced and its products are
     * kept for a later retry; with skus it is shown with prices. A pending page is shown only if
     * its tag still matches the latest request.
     */
    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {
        if (isFetchingSkuDetailAgain) {
            isFetchingSkuDetailAgain = false;
            // Update other news feed Sku
            if (skus == null) {
                showErrorIAPFetch();
            } else if (skus.size() == 0) {
                showErrorIAPFetch();
            } else {
                // update for all the newsfeed which has same product
                updateNewsFeedItems(skus);
            }
        } else if (skus == null && isCallToOnNewsFeedResponsePending) {
            // Products with no sku are kept, so tapping one of them later retries the lookup.
            if (listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }
            if (pendingCurrentRequestTag.equals(requestTag)) {
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);
            }

        } else if (skus.size() == 0) {
            // No sku details were returned for these products
            if (listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }
            if (pendingCurrentRequestTag.equals(requestTag)) {
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);
            }
        } else {
            // Skus are keyed by product id for the lookup in onNewsFeedResponse.
            final HashMap<String, BillingManager.Sku> hashMap = new HashMap<>();
            for (BillingManager.Sku sku : skus) {
                hashMap.put(sku.getSku(), sku);
            }

            if (pendingCurrentRequestTag.equals(requestTag)) {
                // pending current request token is also same as request token, not the new call made
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, hashMap);
            }
        }
    }

    /**
     * Gives fetched skus to loaded cards that have a product, are not purchased and have a match
     * in the result, then refreshes the list.
     */
    private void updateNewsFeedItems(List<BillingManager.Sku> skus) {
        if (skus != null) {
            HashMap<String, BillingManager.Sku> hashMapSku = new HashMap<>();
            for (BillingManager.Sku sku : skus) {
                hashMapSku.put(sku.getSku(), sku);
            }

            List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
            for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased()
                        && hashMapSku.containsKey(newsFeedItem.getProductId())) {
                    newsFeedItem.setSku(hashMapSku.get(newsFeedItem.getProductId()));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * The pending fields hold the page, its request tag and the query while sku details are
     * fetched; onSkuDetails reads them to finish that request.
     */
    private NewsFeedResponse pendingNewsFeedResponse;
    private boolean isCallToOnNewsFeedResponsePending;
    private String pendingCurrentRequestTag;
    /**
     * Holds the query between a deferred request and its completion, both across the purchase
     * fetch and across the sku lookup.
     */
    private String pendingSearchQuery;
    private boolean pendingIsTabSelected;
    /**
     * Unpurchased product ids of the page whose sku lookup is running.
     */
    private ArrayList<String> listProductId;

    /**
     * The fetched purchases become the shared purchased map and requestNewsFeed is called again
     * with the stored query and tab flag. Because the flag is now set, the page is loaded this
     * time.
     */
    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skus) {
        InAppItemsBean.getInstance().setPurchasedItems(skus);
        // Keep in track that purchases are fetched
        isPurchasesFetched = true;
        // Make News feed response api call
        requestNewsFeed(pendingSearchQuery, pendingIsTabSelected);
    }
}
