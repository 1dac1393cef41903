/*
 * Shows one featured feed as a paginated, themed card list inside FeaturedFeedActivity, and
 * handles the taps on its cards. Loading runs in stages: purchases come from the billing manager
 * first, then a worker thread fetches the feed page and the user's subscriptions, then store
 * details are requested for unpurchased product ids, and onNewsFeedResponse finally merges prices
 * and purchase flags and appends the cards on the UI thread. Card taps pass through userHasAccess,
 * which sends locked cards into VIP, coin, status or in-app purchase flows, before opening links,
 * players, quizzes, challenges, galleries, polls, rewards or chats. Audio playback, capped coin
 * rewards and sharing share list-position, player and pending-response state.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.river.integratedplayer.RiverVRUnityPlayerActivity;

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
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements the search, location, billing, dialog and card sub-item callbacks itself, so the
 * billing manager, dialog builders and adapter report straight back into this fragment; billing
 * callbacks are tied to this instance through billingManagerRequestToken.
 */
public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BillingManager.BillingListener, OnSubItemClickListener<NewsFeedItem>,IDialogListener {

    /**
     * Argument key for the card-type filter list, read in onCreate and again in updateCardTypes
     * and sent with every feed request; when the argument is absent cardTypes is null.
     */
    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    public static final String EXTRA_SHOW_TITLE_OR_LOGO = "newsfeed_show_logo_or_title";
    public static final String EXTRA_FEATURED_FEED_LOGO_URL = "newsfeed_show_logo_url";

    public static final String EXTRA_FEATURED_FEED_OBJECT = "selected_featured_feed_object";
    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";
    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";


    /**
     * Both tags append this instance's hash code, so two fragments of this class build different
     * tag strings.
     */
    private final String TAG_GET_OBVOMEX_NEWSFEED = "newsfeed_get_obvomex_newsfeed" + String.valueOf(hashCode());
    private final String TAG_GET_ALT_GROUPS = "newsfeed_get_alt_groups_newsfeed" + String.valueOf(hashCode());

    /**
     * Holds every card loaded so far across pages; its pagination object drives getPageNumber and
     * decides whether onLoadMore fetches another page.
     */
    private NewsFeedAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listView;
    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private View mLoaderView;
    /**
     * Card types passed with each feed request; replaced whenever updateCardTypes runs.
     */
    private ArrayList<String> cardTypes;
    /**
     * Random id of the latest feed request; a worker whose captured copy no longer matches does
     * not deliver its page on the direct path.
     */
    private String requestTag;
    private String oauthAccessToken;
    /**
     * Last video card tapped through the link and buy cases; onResume plays it when hasVideoPlayed
     * is still set and its unlock type is 0.
     */
    private NewsFeedItem tempVideoItem;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Kept as strings and sent with every feed request; they stay null until a location is known,
     * and keep their last value when no new location arrives.
     */
    private String latitude;
    private String longitude;
    /**
     * Product ids of the latest page that still need store details; onSkuDetails adds them to
     * arrayListProductIdNotHavingSku when details come back missing.
     */
    private ArrayList<String> listProductId;
    /**
     * Set just before store details are requested and cleared at the start of onNewsFeedResponse,
     * so onSkuDetails knows a parked page is waiting.
     */
    private boolean isCallToOnNewsFeedResponsePending;
    /**
     * Feed page parked while its store details are fetched; onSkuDetails delivers it.
     */
    private NewsFeedResponse pendingNewsFeedResponse;
    /**
     * Query of the current listing, reused by onLoadMore and onSkuDetails, and parked with
     * pendingIsTabSelected while purchases are fetched.
     */
    private String pendingSearchQuery;
    private boolean pendingIsTabSelected;
    /**
     * Gate for feed requests: until true, requestFeaturedFeedsDetails only asks billing for
     * purchases and returns; onGetPurchases sets it and retries with the parked arguments.
     */
    private boolean isPurchasesFetched;
    /**
     * Share text rebuilt on each card menu click; the email task reads it later on the UI thread.
     */
    private String body;
    /**
     * Restored from the saved state in onCreate under the same key onSaveInstanceState writes.
     */
    private int currentListViewPosition;
    /**
     * Progress ring of the audio card being played, taken from the tapped view's tag; its max and
     * progress count tenths of a second.
     */
    private RoundProgress roundProgress;
    private View newsFeedHeaderLayout;
    /**
     * Looked up from AppSession by the host's feed id in onCreateView; supplies theme colors,
     * header image, hero toggle and theme info.
     */
    private FeaturedFeeds mFeaturedFeed;
    private PermissionHelper permissionHelper;
    private ImageView imgHeroImage;
    private ImageView imgOverlayImage;
    private View news_feed_list_header_bg_view;
    private FloatingActionButton fab_featurefeed;


    private boolean googleApiClientConnected;
    private GoogleApiClient googleApiClient;
    private CustomGoogleAPIClient customGoogleAPIClient;
    /**
     * Marks that the next onSkuDetails answers a retry from fetchSkuDetailAgain rather than a feed
     * load, which changes how that callback uses the list.
     */
    private boolean isFetchingSkuDetailAgain;
    private FeaturedFeedActivity featuredFeedActivity;
    /**
     * Storage permissions that must be granted before the email share saves the card image.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Token passed with every billing request and used to register and remove this fragment's
     * billing listener.
     */
    private int billingManagerRequestToken = hashCode();
    private int featuredFeedId;
    /**
     * Set by the link and buy tap cases for video cards and cleared by playVideo; onResume uses it
     * to play a video card on return.
     */
    private boolean hasVideoPlayed;
    /**
     * Product ids whose store details were missing after a feed load; fetchSkuDetailAgain requests
     * these when a purchase card has no Sku. Ids from several loads accumulate, duplicates
     * included.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    /**
     * Chat card waiting for the user's answer in showDialog; onDialogAction opens its discussion
     * on OK.
     */
    private NewsFeedItem mChatItem;


    /**
     * Marks every loaded card with this product id as purchased, unlike
     * addPurchasedInformationToList, which stops at the first match; it does not notify the
     * adapter, because the receiver does that right after calling it.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter != null && !TextUtils.isEmpty(productId)) {
            List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
            for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                    newsFeedItem.setPurchased(true);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null purchased map in the shared InAppItemsBean means purchases were already
        // fetched, so the first feed request can skip the billing round trip.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }
        // The listener is registered under the same token sent with every billing request below;
        // onDestroy removes it and unbinds.
        getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
        getBaseActivity().getBillingManager().bind();

        // Created here rather than in onCreateView, so the list, the receiver and onDestroy all
        // find a non-null adapter.
        adapter = new NewsFeedAdapter(this.getActivity(), this);
        adapter.setOnSubItemClickListener(this);
        if(savedInstanceState !=null){
            currentListViewPosition = savedInstanceState.getInt("listview_position");
        }
        // Unchecked cast of the argument; a missing argument leaves cardTypes null.
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);

        // One receiver covers three actions; only the product purchase action changes purchase
        // state, while all three redraw the list.
        IntentFilter filter = new IntentFilter("user_vip_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        filter.addAction("user_product_purchase_success");
        getBaseActivity().registerReceiver(contentChangedReceiver, filter);

        // Used by playVideo to clear the open-player guard one second after opening.
        videoPlayHandler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A video card tapped through the link or buy cases sets hasVideoPlayed without playing;
        // on return, if that card's unlock type is 0, it plays now, and playVideo clears the flag
        // so the next resume does not replay it.
        if (hasVideoPlayed) {
            if (tempVideoItem != null && tempVideoItem.getUnlockType() == 0) {
                playVideo(tempVideoItem);
            }
        }
        if (adapter != null) {
            // A failure while refreshing like and comment counts is logged and swallowed so it
            // does not interrupt resuming.
            try {
                adapter.updateLikeAndComment();
            } catch (Exception e) {
                Log.e("DebugLog", e.getMessage());
            }
        }
    }

    /**
     * Public entry that re-reads the card-type argument and reloads from page 1: clearing the
     * pagination makes getPageNumber fall back to "1".
     */
    public void updateCardTypes(final boolean isTabSelected) {
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            adapter.notifyDataSetChanged();
        }
        requestFeaturedFeedsDetails(isTabSelected);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved index counts the header view, since getFirstVisiblePosition includes header
        // rows.
        if(listView!= null){
            outState.putInt("listview_position",listView.getFirstVisiblePosition());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        // The loader view belongs to the host activity's layout, not this fragment's;
        // dismissLoaderView hides it once a page arrives.
        mLoaderView = getActivity().findViewById(R.id.loaderview);
       // The host must be a FeaturedFeedActivity, otherwise this cast throws; its feed id selects
       // both the theme object and the feed requested.
       featuredFeedActivity = (FeaturedFeedActivity) getActivity();
        featuredFeedId = featuredFeedActivity.getFeaturedFeedId();
        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        listView.setDivider(new ColorDrawable(Color.parseColor("#EFEFEF")));
        // A 15 px gap between cards; updateUiWithTheme repaints the divider and sets the same
        // height again.
        listView.setDividerHeight(15);
        listView.setHeaderDividersEnabled(false);
        View headerView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);

        newsFeedHeaderLayout = (View) headerView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = headerView.findViewById((R.id.item_news_feed_headerView));
        // The header spacer mirrors the tab bar visibility at creation; onScroll later toggles
        // both together.
        if (featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }

        imgHeroImage = (ImageView) headerView.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) headerView.findViewById(R.id.img_overlay);

        tvNoContentIfHeaderShown = (TextView) headerView.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // Adding one header makes list positions one higher than adapter indexes, which is why
        // onScroll subtracts 1 from the visible positions.
        listView.addHeaderView(headerView);

        listView.setAdapter(adapter);
        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Converts dp to pixels: at density 2.0 the 80 dp offset becomes 160 px and the 16 dp
        // padding 32 px.
        final int progressviewoffset = (int) (80 * getResources().getDisplayMetrics().density);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        if (tvNoContent != null) {
            tvNoContent.setPadding(padding, progressviewoffset, padding, padding);
        }
        mSwipeLayout.setProgressViewOffset(false, 0, progressviewoffset);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // A pull to refresh clears the cards and pagination so the reload starts at page 1, with
        // no search query and false for the initial-load flag.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                adapter.setPagination(null);
                requestFeaturedFeedsDetails(false);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(true);


        // With the hero image turned off, hero and overlay are hidden and a negative top padding
        // pulls the list up by 15 px.
        if(!mFeaturedFeed.isToggle_hero_image()){
            imgHeroImage.setVisibility(View.GONE);
            imgOverlayImage.setVisibility(View.GONE);
            mSwipeLayout.setPadding(0, -15,0,0);
        }
        // Read once, so scroll-driven tab hiding follows the client setting as it was when the
        // view was created.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        listView.setOnScrollListener(new EndlessScrollListener() {

            // Previous first visible index, compared on each scroll to tell direction; it starts
            // at 0.
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Pauses the playing audio card once it leaves the screen. Adapter index is list
                // position minus 1: with first visible 5 and last visible 9, adapter items 4 to 8
                // are on screen, so a track playing at index 2 is paused.
                if (currentPlayingMediaItemPosition > -1) {
                    if(((currentPlayingMediaItemPosition < (view.getFirstVisiblePosition()-1)) ||
                            (currentPlayingMediaItemPosition > (view.getLastVisiblePosition()-1)))) {
                        NewsFeedItem item = adapter.getItem(currentPlayingMediaItemPosition);
                        if (item.getContent().getMediaPlayer() != null && item.getContent().getMediaPlayer().isPlaying()) {
                            pause(item);
                        }
                    }
                }

                // Scrolling down, where the first visible index grows, hides the tab bar and its
                // header spacer; scrolling up shows both again; an unchanged index does nothing.
                if (mLastFirstVisibleItem < firstVisibleItem ) {
                    if (isScrollable) {
                        if (featuredFeedActivity != null) {
                            featuredFeedActivity.getTabHostFragment().hideTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.GONE);

                        }
                    }

                }
                if (mLastFirstVisibleItem > firstVisibleItem ) {
                    if (isScrollable) {
                        if (featuredFeedActivity != null) {
                            featuredFeedActivity.getTabHostFragment().showTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);

                        }
                    }

                }

                mLastFirstVisibleItem = firstVisibleItem;

            }

            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // Loads more only when the current pagination has a non-blank next link, reusing
                // pendingSearchQuery so later pages of a search keep the query.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestFeaturedFeedsDetails(pendingSearchQuery, false);
                }

            }
        });
        if (featuredFeedActivity != null) {

            // Waits for the tab layout's first layout pass to size the header spacer to the tab
            // bar's height, then removes itself so it runs once.
            ViewTreeObserver viewTreeObserver = featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        news_feed_list_header_bg_view.getLayoutParams().height = featuredFeedActivity.getTabHostFragment().tabLayout.getHeight();
                    }
                });
            }

        }
        if (mFeaturedFeed != null) {
            // A feed without its own header image falls back to the community hero image.
            if (!TextUtils.isEmpty(mFeaturedFeed.getHeader_image())) {
                ImageHelper.displayDefaultImage(mFeaturedFeed.getHeader_image(), imgHeroImage);
            } else {

                ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);

            }
            updateUiWithTheme();
        }
        // The initial load passes true; pull to refresh and paging pass false.
        requestFeaturedFeedsDetails(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Releasing the players and forgetting the playing position keeps onScroll and the audio
        // tap from touching a released player after the fragment returns.
        releaseMediaPlayers();
        currentPlayingMediaItemPosition = -1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called outside the try block below, relying on the adapter built in onCreate.
        adapter.resetAdapterToNormalViews();
        // The three cleanup calls share one try block, so an exception from an earlier one skips
        // the later ones and is only printed.
        try {

            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
            getBaseActivity().getBillingManager().unbind();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper exists only once an email share has been started, so results before that are
        // ignored.
        if (permissionHelper != null)
            permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Assumes the email share path has already created permissionHelper before any permission
        // result arrives.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the page parameter from the adapter's next link: a next link with query page=3 gives
     * "3"; with no pagination or no next link it stays "1". A next link without a page parameter
     * gives null, since Uri.getQueryParameter returns null for a missing key.
     */
    private String getPageNumber() {
        String pageNumber = "1";
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            pageNumber = Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }
        return pageNumber;
    }

    private void requestLike(final NewsFeedItem item) {
        // Nothing happens if the main user already liked the card, so repeated taps do not stack
        // likes.
        if (!item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            Like like = new Like();
            like.setCreatedBy(AppSession.getInstance().getMainUser().getId());
            // Optimistic update: the like is shown at once and the server call follows on a worker
            // thread.
            item.getTotalLikes().add(like);
            adapter.notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Response response = RestContext.likeNewsFeedItem(item);
                    if (!response.isSuccess()) {
                        // On failure the last like is removed, which expects the optimistic like
                        // to still be the last entry.
                        item.getTotalLikes().remove(item.getTotalLikes().size() - 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            // On success the client's like coin value is awarded with 5 as the
                            // second amount and an empty type, so rewardCoins applies neither the
                            // daily caps nor the video time check.
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 5, "", "", false, true);
                        }

                    }
                }
            }).start();
        }
    }


    /**
     * Opens a card's discussion chat from a worker thread. A card without a discussion id gets a
     * new group created and its id stored on the item, so later opens fetch that group instead;
     * any error is shown and ends the flow, and success hands group and item bundles to
     * ApplicationPager on the UI thread.
     */
    private void openDiscussion(final NewsFeedItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String discussionId = item.getAftyDiscussionId();
                final Group group;
                if (StringUtils.isBlank(discussionId)) {
                    Response response = RestContext.createAltGroup(item);
                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                        return;
                    } else {
                        group = (Group) response;
                        item.setAftyDiscussionId(group.getId());
                    }
                } else {
                    // The wait dialog is shown only on the fetch path; the create path runs
                    // without it.
                    showProgressDialog(R.string.dialog_msg_wait);
                    Response response = RestContext.getGroup(discussionId);
                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                        dismissProgressDialog();
                        return;

                    } else {
                        group = (Group) response;
                    }
                }
                dismissProgressDialog();
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBundle("group", group.toBundle());
                        bundle.putBundle("newsfeeditem", item.toBundle());

                        ApplicationPager.openDiscussionChat(getActivity(), bundle);
                    }
                });

            }
        }).start();
    }

    private void requestFeaturedFeedsDetails(boolean isOnLoad) {
        // Loads without a search query.
        requestFeaturedFeedsDetails(null, isOnLoad);
    }

    private void requestFeaturedFeedsDetails(final String searchQuery, final boolean isOnLoad) {
        // Cards can only be flagged as purchased once purchases are known, so the first call parks
        // its arguments and asks billing for purchases; onGetPurchases calls back here with the
        // parked values.
        if (!isPurchasesFetched) {
            pendingSearchQuery = searchQuery;
            pendingIsTabSelected = isOnLoad;
            requestFetchPurchases();
            return;
        }

        // Kept so onLoadMore and onSkuDetails reuse the query of the current listing.
        pendingSearchQuery = searchQuery;

        // Handle location updates
        Location clocation = ((FeaturedFeedActivity) getActivity()).getCurrentLocationObject();
        // Takes the host activity's current location when it has one; otherwise latitude and
        // longitude keep their previous values, possibly null.
        if (clocation != null) {
            latitude = clocation.getLatitude() + "";
            longitude = clocation.getLongitude() + "";
        }

        Log.e("LOCATION", ":::::::" + latitude + ":::::::" + longitude);


        startRefreshing(isOnLoad);
        // A fresh random tag per request; the worker compares its captured copy with the field
        // before delivering directly, so an older request finishing after a newer one has started
        // does not append its page on that path.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        // Hides the search-empty text and detaches the empty view, so a stale message does not
        // show during the new load.
        tvNoContent.setVisibility(View.GONE);
        listView.setEmptyView(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        // Without an access token no feed is requested and the user only sees a
                        // warning.
                        showWarningDialog("unable to retrieve access token");
                    } else {

                        DateTime dt;
                        String age = null;
                        String gender = null;
                        // Age and gender are sent only for a signed-in non-guest user. Age is the
                        // current year minus the birth year, parsed as MM/dd/yyyy after
                        // DateUtils.formatBirthDate, so month and day are ignored.
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            dt = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            age = DateTime.now().minusYears(dt.year().get()).getYear() + "";
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();

                        }
                        // The page number comes from the adapter's pagination, so a cleared
                        // adapter requests page 1.
                        Response response = RestContext.getFeaturedFeeds(accessToken.getAccessToken(),
                                getPageNumber(), featuredFeedId, cardTypes, searchQuery, latitude, longitude, age, gender);

                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;


                            // Subscriptions are refreshed with each page, and the main user counts
                            // as VIP when at least one subscription comes back; a failed
                            // subscription call shows the error and drops the page already
                            // fetched.
                            Response subscriptionResponse = RestContext.getUserSubscriptions();
                            if (!subscriptionResponse.isSuccess()) {
                                showResponseError(subscriptionResponse);
                            } else {

                                ResponseList<UserSubscription> userSubscriptions = (ResponseList<UserSubscription>) subscriptionResponse;
                                AppSession.getInstance().getMainUser().setVipUser(userSubscriptions.size() > 0);

                                // Only product ids not yet purchased need store prices; the page
                                // is parked with the pending flag so onSkuDetails can finish it.
                                listProductId = getListProductId(newsFeedResponse.getCards());
                                pendingNewsFeedResponse = newsFeedResponse;
                                isCallToOnNewsFeedResponsePending = true;
                                // With ids to price, delivery moves to onSkuDetails; without them
                                // the page is delivered here, but only if no newer request has
                                // replaced requestTag.
                                if (listProductId != null && listProductId.size() > 0) {
                                    getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, listProductId, "inapp");
                                } else {
                                    if (currentRequestTag.equals(requestTag)) {
                                        onNewsFeedResponse(newsFeedResponse, searchQuery, null);
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception in the worker, such as a birth date that does not parse, is
                    // printed and the load ends without delivery.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Collects the non-empty product ids of the page's cards that are not in the shared purchased
     * map, keeping order and duplicates: cards with ids A, A, B where B is purchased give [A, A].
     * With no purchased map every non-empty id is kept.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> arrayProductId = new ArrayList<>();
        HashMap<String, BillingManager.Sku> hashMapPurchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem newsFeedItem : cards) {
            String productId = newsFeedItem.getProductId();
            if (productId != null && !productId.equals("")) {
                if (hashMapPurchasedItems != null && hashMapPurchasedItems.containsKey(productId)) {
                    continue;
                }
                arrayProductId.add(productId);
            }


        }

        return arrayProductId;
    }

    private void requestFetchPurchases() {
        // The answer arrives in onGetPurchases, which opens the request gate.
        getBaseActivity().getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    /**
     * Posted to the UI thread because onNewsFeedResponse can run on the feed worker thread.
     */
    private void dismissLoaderView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finishes a feed page, called from the feed worker or from onSkuDetails.
     * hashMapPurchasableItems maps product id to store details and is null when none were fetched.
     * The pending flag is cleared first, the loader and refresh indicator are stopped, and all
     * list work is posted to the UI thread.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse, final String searchQuery, final HashMap<String, BillingManager.Sku> hashMapPurchasableItems) {
        isCallToOnNewsFeedResponsePending = false;
        dismissLoaderView();


        finishRefreshing();


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check runs before the new cards are added, so it reflects the list as it
                // stood; the second runnable checks again after adding.
                if (adapter != null && adapter.getCount() == 0) {
                        tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }else{
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });




        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                List<NewsFeedItem> cards = newsFeedResponse.getCards();
                // Each card gets its store Sku when the map holds its product id, and is flagged
                // purchased when the shared purchased map holds it; a card without a product id is
                // looked up with null and is not flagged.
                for (NewsFeedItem card : cards) {
                    String productId = card.getProductId();

                    if (productId != null && !productId.equals("")) {
                        if (hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(productId)) {
                            BillingManager.Sku sku = hashMapPurchasableItems.get(productId);

                            card.setSku(sku);
                        }
                    }
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
                        if (InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId)) {
                            card.setPurchased(true);
                        }
                    }
                }
                // Cards are appended, not replaced, and this page's pagination replaces the old
                // one so the next load follows on.
                adapter.addAll(newsFeedResponse.getCards());
                adapter.setPagination(newsFeedResponse.getPagination());
                adapter.notifyDataSetChanged();
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }else{
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
                // The search-empty message is considered only on the first page, which has no
                // previous link, and only with a query; as the list's empty view it shows only
                // while the adapter is empty.
                if ((newsFeedResponse.getPagination() == null || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev()))) {
                    if (!StringUtils.isBlank(searchQuery)) {
                        tvNoContent.setText("No search results found for \"" + searchQuery + "\"");
                        tvNoContent.setVisibility(View.VISIBLE);
                        listView.setEmptyView(tvNoContent);
                    }
                }
                // show the list background as per the 1st item of the response.
                if (newsFeedResponse.getCards().size() > 0) {
                    // Each page repaints the list background and header tint from its own first
                    // card, so a later page can change the colors; a missing theme or bad color is
                    // printed and skipped.
                    try {
                        listView.setBackground(new ColorDrawable(Color.parseColor(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color())));
                        updateOverlayImageTexture(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                for (NewsFeedItem item : newsFeedResponse.getCards()) {
                    // One analytics event per card received on this page.
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Viewed", AppUtils.getEventProps(null, null, item));
                }

                // The overlay follows the first card of the whole list, not of this page: a video
                // card first with metadata enabled hides it; otherwise it is shown only when the
                // feed enables the hero image.
                if (adapter.getCount() > 0) {

                    NewsFeedItem newsFeedItem = adapter.getItem(0);

                    if (newsFeedItem.getType().toLowerCase().equals("video") && AppDelegate.getInstance().isMetaDataEnabled()) {

                        imgOverlayImage.setVisibility(View.GONE);
                    } else {
                        if(mFeaturedFeed.isToggle_hero_image()){
                            imgOverlayImage.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }
        });
    }

    /**
     * Applies the featured feed's theme. Each step sits in its own try block, so a color string
     * that Color.parseColor rejects with IllegalArgumentException skips only that step.
     */
    private void updateUiWithTheme() {

        //set list view background
        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mFeaturedFeed.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int bgColor = Color.parseColor(mFeaturedFeed.getBackground_color());
            // The divider uses the host's pattern tinted with the background color when the host
            // has a pattern, and a plain color otherwise.
            if (featuredFeedActivity.getPattern() != null) {
                listView.setDivider(ActionBarUtils.getBgPattern(bgColor, featuredFeedActivity.getPattern()));
            } else {
                listView.setDivider(new ColorDrawable(bgColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setDividerHeight(15);
//set theme attributes
        if (mFeaturedFeed.getTheme_info() != null) {
            // With theme info the adapter switches to featured-feed rendering and its static
            // textviews list is cleared; without it the adapter goes back to normal views.
            adapter.setFeedType(NewsFeedAdapter.FeedType.FEATURED_FEED);
            adapter.setThemeAttr(mFeaturedFeed.getTheme_info());
            NewsFeedAdapter.textviews.clear();
        } else {
            adapter.resetAdapterToNormalViews();
        }
        //set action bar color
        try {
            // A blank header color falls back to the default themed action bar.
            if (StringUtils.isBlank(mFeaturedFeed.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mFeaturedFeed.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Filter Image
        try {
            updateOverlayImageTexture(mFeaturedFeed.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the header layout and tints the overlay with one color string; it throws when the
     * string does not parse, so both callers wrap it in try blocks.
     */
    private void updateOverlayImageTexture(String background_color) throws Exception {
        BitmapFactory.decodeResource(getBaseActivity().getResources(), R.drawable.profile_hero_overlay);
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(background_color));
        imgOverlayImage.setColorFilter(Color.parseColor(background_color));
    }

    private void requestUnlockCard(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        // Spends the card's coin cost first; only after that succeeds is the unlock recorded
        // locally, sent to the server as an UnlockContent request, and shown by redrawing the
        // list. Results arriving after the fragment is gone are ignored through isAlive.
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost()
                , new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    dismissProgressDialog();
                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {
                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(item.getId()));

                        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.getId());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }


    private void unlockRewardCard(final NewsFeedItem item) {
        final MainUser user = AppSession.getInstance().getMainUser();
        final String rewardid = String.valueOf(item.getContent().getId());
        // Per-user redemption limits apply only when the reward has a follow-up URL or no virtual
        // prize URL, the same cases in which requestRedeemReward counts redemptions; with max 2
        // and a stored count of 2, only the no-redemptions dialog appears.
        if ((!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) && ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardid) >= item.getContent().getMax_redemption_per_user()) {
            final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
            builder.addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String dialogTag, String actionName) {
                    if (actionName.equals("ok")) {

                    }
                }
            });
            builder.showDialog(getBaseActivity());
        } else {
            // A reward already unlocked that has a virtual prize URL just reopens that URL without
            // spending coins again.
            if (user.hasUnlockedContent(rewardid) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                ApplicationPager.openLink(getActivity(), item.getContent().getVirtualPrizeUrl());
            } else {

                String title = getString(R.string.title_redeem_reward);
                // Dialog title, message and button labels use CMS text when set and resource
                // strings otherwise.
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title()))
                    title = item.getContent().getInitial_message_title();
                String coins_name = "coins";

                if (AppSession.getInstance().getObvoMexClient() != null)
                    coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();


                final long balance = user.getCoinBalance();
                // A cost above the balance, for example 500 against 300, shows a shortfall dialog
                // whose buy button exists only when the client allows coin purchases; otherwise a
                // confirm dialog leads to requestRedeemReward.
                if (item.getContent().getPointCost() > balance) {
                    String message;
                    final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    if (canPurchaseCoins) {
                        message = getString(R.string.message_redeem_reward_not_enough_coins, coins_name);
                    } else {
                        message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coins_name, coins_name);
                    }

                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    if (canPurchaseCoins) {
                        builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coins_name))
                                .addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String actionName) {
                                if (actionName.equals("buy_coins")) {

                                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                                    profileIntent.setAction("show_purchase_coin");
                                    startActivity(profileIntent);
                                }
                            }
                        });
                    } else {
                        builder.addButton("ok", getString(R.string.button_ok));
                    }
                    builder.showDialog(getBaseActivity());
                } else {

                    // NumberFormat.getInstance formats the cost with the device locale's grouping,
                    // so 1500 can read as 1,500.
                    String message = getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(item.getContent().getPointCost()), coins_name);

                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description()))
                        message = item.getContent().getInitial_message_description();
                    String redeemButtontext = getString(R.string.button_redeem);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text()))
                        redeemButtontext = item.getContent().getRedeem_button_text();

                    final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    builder.addButton("redeem", redeemButtontext)
                            .addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String dialogTag, String actionName) {
                            if (actionName.equals("redeem")) {
                                requestRedeemReward(item);
                            }
                        }
                    });
                    builder.showDialog(getActivity());


                }

            }
        }
    }

    private void requestRedeemReward(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        final String userId = AppSession.getInstance().getMainUser().getId();
        // The redemption is sent for the main user; the dialog and counters below change only
        // after a successful result while the fragment is alive.
        RestContext.redeemUserRewardAsync(userId, item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    dismissProgressDialog();
                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {

                        // Need to check whether CMS has rewards external url else just increment user redemption per reward card
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
                            ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                        }
                        // Available quantity drops by one locally; the redraw at the end shows it.
                        item.getContent().decreaseQuantity_availableByOne();

                        // Success Message
                        String title = getString(R.string.title_congrats);
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title()))
                            title = item.getContent().getFollow_up_message_title();
                        // default description msg
                        String message = getString(R.string.text_redeem_info);

                        // Remaining redemptions are the per-user maximum minus the stored count.
                        // With max 3 and the count now 1, remaining 2 picks the no-URL message
                        // filled with 2; with remaining 0 the default text gets the no-redemptions
                        // warning appended. A CMS follow-up description overrides both.
                        if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0) {
                            message = getString(R.string.text_redeem_info_no_url,
                                    (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))));
                        }
                        // If CMS does not have external reward url and max redemptions are also zero
                        if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) == 0) {
                            message = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                        }
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description()))
                            message = item.getContent().getFollow_up_message_description();

                        String followUpButtonText = getString(R.string.button_view_reward);
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label()))
                            followUpButtonText = item.getContent().getFollow_up_ext_button_label();


                        // A second redeem button appears only when a follow-up or virtual prize
                        // URL exists; its handler opens the follow-up URL in preference to the
                        // virtual prize URL.
                        final ButtonDialogFragment.Builder build = new ButtonDialogFragment.Builder(title, message);
                        // IF CMS does not have external url then ok button will be shown otherwise redeem & ok
                        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))
                            build.addButton("redeem", followUpButtonText)
                                    .addButton("cancel", getString(R.string.button_ok));
                        else
                            build.addButton("cancel", getString(R.string.button_ok));

                        build.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String actionName) {
                                if (actionName.equals("redeem")) {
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
     * Confirms a coin unlock. With cost 50 and balance 30 a shortfall dialog appears whose OK
     * opens the coin purchase screen only when purchases are allowed; with enough coins the OK
     * button calls requestUnlockCard, which does the spending.
     */
    private void unlockCoinCard(final NewsFeedItem item) {
        String coins_name = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null)
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();

        final MainUser user = AppSession.getInstance().getMainUser();
        final long balance = user.getCoinBalance();
        if (item.getAccess().getCoinAccessCost() > balance) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coins_name);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins_name, coins_name);
            }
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
            // Cancel is offered only when OK leads somewhere; otherwise the dialog has OK alone.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog a = builder.create();
            a.show();
            // Buttons are looked up after show, when AlertDialog has created them; the null checks
            // cover a button that was not added.
            Button okButton = a.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (null != okButton) {
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }

            Button cancelButton = a.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (null != cancelButton) {
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        } else {

            // The message shows the cost formatted by StringUtils.formatRelativeNumber with the
            // client's coin name.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coins_name))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            AlertDialog a = builder.create();
            a.show();
            Button okButton = a.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (null != okButton) {
                okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }

            Button cancelButton = a.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (null != cancelButton) {
                cancelButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        }
    }


    protected void finishRefreshing() {
        // Only while the fragment is alive; the indicator is touched on the UI thread because
        // callers include worker threads.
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

    protected void startRefreshing(boolean isOnLoad) {
        if (mSwipeLayout != null && !isOnLoad) {
        }
    }

    /**
     * Routes a tap inside a card by the clicked view's id; position is the card's adapter index
     * and is used only by the audio case.
     */
    @Override
    public void onClick(View v, final NewsFeedItem item, final int position) {
        switch (v.getId()) {

            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.videoLayout:
            case R.id.merchandiseLayout:
            case R.id.btnBuy:

                // Set on every tap in this group, true only for video cards, which onResume reads
                // to play the card on return.
                hasVideoPlayed = (item.getType().toLowerCase().equals("video"));
                if (hasVideoPlayed)
                    tempVideoItem = item;

                if (userHasAccess(item)) {

                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));


                    // Audio tracks open their store link; other types open the content URL.
                    String url;
                    if (item.getType().toLowerCase().equals("audiotrack")) {// for type Audio
                        url = item.getContent().getGooglePlayUrl();
                    } else {
                        url = item.getContent().getUrl();
                    }
                    ApplicationPager.openLink(getBaseActivity(), url);
                    // Coins follow the card type: listening for audio, merch only when the buy
                    // button is tapped on a product, article reading for articles; rewardCoins
                    // applies the daily caps.
                    if (item.getType().toLowerCase().equals("audiotrack")) { //music url openned
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "", false, false); //incrementing coin while tap list
                    } else if (v.getId() == R.id.btnBuy && item.getType().toLowerCase().equals("product")) { //merchandise url openned
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false); //incrementing coin while tap list
                    } else if (v.getId() == R.id.articleLayout && item.getType().toLowerCase().equals("article")) { //Article url openned
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap list
                    }
                }
                break;

            case R.id.ivImage:
                if (userHasAccess(item)) {
                    // Video cards play, social cards route by their content action, other cards
                    // fall through to image, article or URL handling.
                    if (item.getType().toLowerCase().equals("video")) {
                        //Video
                        playVideo(item);
                    } else if (item.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(item);
                    } else {
                        // The full-size image opens when the card type's filter does not lock
                        // photos to content; child card type 1 uses the card image, other cards
                        // the large discussion photo.
                        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                        if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                            Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                            imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                            startActivity(imageIntent);
                        }
                        else if (item.getType().toLowerCase().equals("article")) {
                            // Articles open their external URL, or else their internal content in
                            // a web view, earning article coins either way.
                            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap article

                                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());

                            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap article

                                // Open WebView when Internal Url
                                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());

                            }
                        }
                        //for merchandise openning url
                        else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            if (item.getType().toLowerCase().equals("product")) { //merchandise url openned
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false); //incrementing coin while tap list
                            }
                            ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
                        }
                    }
                }
                break;

            case R.id.btnCallToAction:
            case R.id.cardLayout:
            case R.id.articleLayout: // for click on layout
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                // Challenges require a signed-in user first; other types skip the guest check.
                if ((!item.getType().toLowerCase().equals("clientchallenge") || getBaseActivity().checkGuestUserWithWarning())) {
                    if (userHasAccess(item)) {

                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));

                        //Client Challenge
                        if (item.getType().toLowerCase().equals("clientchallenge")) {
                            // An unlocked challenge counts as completed unless it carries an
                            // instant reward, in which case it can be opened again.
                            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && (item.getContent().getInstantReward() == null)) {
                                getBaseActivity().showWarningDialog(R.string.message_challenge_already_completed);
                                return;
                            }
                            Intent challengeDetailIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                            // The card travels to the challenge screen as JSON.
                            challengeDetailIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                            startActivity(challengeDetailIntent);
                        } else if (v.getId() == R.id.btnCallToAction && item.getType().toLowerCase().equals("article")) { //Call To Action Button for Article Card Type
                            // The article call-to-action prefers the external URL and falls back
                            // to internal content.
                            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap list
                                // For External Url
                                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
                            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap list

                                // Open WebView when Internal Url
                                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), "article", item.getContent().getIc_title());

                            }
                        } else if (item.getType().toLowerCase().equals("article")) { //Click on articleview
                            // A tap on the article body opens only internal content; an article
                            // with just an external URL does nothing here.
                            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false); //incrementing coin while tap list

                                // Open WebView when Internal Url
                                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());

                            }
                        } else {
                            // All other types in this group open the card's discussion chat.
                            openDiscussion(item);
                        }

                    }
                }
                break;

            case R.id.ivLike:
                // Liking requires a signed-in user; the analytics event is recorded before the
                // request.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Liked", AppUtils.getEventProps(null, null, item));
                    requestLike(item);
                }
                break;


            case R.id.ivComment:
            case R.id.tv_comment:
            case R.id.btnJoinLiveChat:// for comment or live chat

                // The analytics event is recorded before the access check, so taps on locked cards
                // are counted too.
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                if (userHasAccess(item)) {
                    checkStatusForLiveChat(item);
                }

                break;

            case R.id.ivCardActionMenu:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // The menu shows icons; the chosen entry is handled by
                    // onCardActionMenuItemClick with this card.
                    PopupMenu popupMenu = AppUtils.getPopupMenuWithIconsEnabled(getActivity(), v);
                    popupMenu.inflate(R.menu.newsfeed_action_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            onCardActionMenuItemClick(item, menuItem);
                            return true;
                        }
                    });
                    popupMenu.show();
                }
                break;

            case R.id.btnStartQuiz:
                if (getBaseActivity().checkGuestUserWithWarning() && userHasAccess(item)) {

                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));

                    // The same completion rule as challenges: completed quizzes reopen only when
                    // they carry an instant reward.
                    boolean quizcompleted = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()));
                    if (quizcompleted && (item.getContent().getInstantReward() == null)) {
                        getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                        return;
                    }
                    Intent quizDetailIntent = new Intent(getActivity(), QuizFlowActivity.class);
                    quizDetailIntent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                    startActivity(quizDetailIntent);
                }
                break;

            case R.id.btnCompleteQuiz:

                // This button only warns about a completed quiz; it starts nothing.
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && (item.getContent().getInstantReward() == null)) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
                break;
            case R.id.btnViewGallery:

                if (userHasAccess(item)) {
                    // Gallery colors and title come from the card content and travel as a bundle
                    // to the gallery screen.
                    GalleryDetailTheme galleryDetailTheme = new GalleryDetailTheme(item.getContent().getGallery_header_title(), item.getContent().getBackground_color(), item.getContent().getText_color(),
                            item.getContent().getHeader_background_color(), item.getContent().getGrid_button_pressed_color(), item.getContent().getHeader_text_color(), item.getContent().getList_seperator_color());
                    galleryDetailTheme.set_id(item.getContent().getId());
                    Intent photoGalleryDetailActivityiIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                    photoGalleryDetailActivityiIntent.putExtra("GALLERY_THEME", galleryDetailTheme.toBundle());
                    getActivity().startActivity(photoGalleryDetailActivityiIntent);
                }

                break;

            case R.id.audioImageLayout:
                //Audio
                if (userHasAccess(item)) {
                    // Starting a track first pauses the one already playing, then stores the new
                    // position; pause resets the position to -1, so storing before pausing would
                    // lose it. A tap on a playing card pauses it.
                    if (!item.getContent().isPlaying()) {
                        // pause previous media player (if any)
                        if (currentPlayingMediaItemPosition > -1) {
                            final NewsFeedItem playingItem = adapter.getItem(currentPlayingMediaItemPosition);
                            pause(playingItem);
                        }
                        currentPlayingMediaItemPosition = position;
                        play(item, v);
                    } else {
                        pause(item);
                    }
                }
                break;


            case R.id.btnvote:


                if (getBaseActivity().checkGuestUserWithWarning() && userHasAccess(item)) {
                    // -1 means no poll option has been chosen yet.
                    if (item.getContent().getChoosen_poll_option_id() != -1) {
                        requestPollsVote(item);
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                    } else {
                        getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                    }

                }
                break;

            case R.id.btnReward:
                if (getBaseActivity().checkGuestUserWithWarning()) {

                    // Rewards need a signed-in user but skip userHasAccess.
                    unlockRewardCard(item);
                }
                break;

            case R.id.gifiImage_blur:
                if (userHasAccess(item)) {

                }
                break;
            default:
                break;


        }
    }

    /**
     * Chooses between ending a live chat and opening the discussion. A created chat marked active
     * is checked on the server from a worker thread: still active with a verified local user ends
     * it through endChat; still active otherwise opens the discussion with status true; ended
     * marks the card inactive, stores it in mChatItem and asks for confirmation. A created chat
     * already marked inactive asks at once, and a card without a chat opens its discussion
     * directly.
     */
    private void checkStatusForLiveChat(final NewsFeedItem item) {
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {

                showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog("unable to retrieve access token");
                        } else {

                            Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), item.getContent().getId() + "");
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showWarningDialog("Live Chat status is unknown.");

                            } else {
                                LiveChatStatusResponse liveChatStatusResponse = (LiveChatStatusResponse) response;

                                if (liveChatStatusResponse != null) {
                                    boolean status = liveChatStatusResponse.getStatus();

                                    if (status) {
                                        // Verification is stored as text and compared with "true"
                                        // ignoring case.
                                        if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                                            endChat(item);
                                            return;
                                        } else {
                                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));

                                            // Skipped while another discussion open is in flight.
                                            if (!commentClicked)
                                                openDiscussion(item, status);
                                        }

                                    } else {
                                        mChatItem = item;
                                        // The card takes the server's title and is marked
                                        // inactive, then the list is redrawn on the UI thread
                                        // before the confirmation dialog.
                                        item.getContent().setTitle(liveChatStatusResponse.getTitle());
                                        item.getContent().setStatus(false);
                                        runOnUiThread(new Runnable() {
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
                            ;


                        }

                    }
                }).start();
            } else {
                // The card is remembered so the dialog's OK can open its discussion.
                mChatItem = item;
                showDialog(getString(R.string.msg_live_chat_end));
            }

        } else {

            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
            if (!commentClicked)
                openDiscussion(item, false);
        }
    }

    /**
     * Static, so it is shared by every instance: while one discussion open is in flight, opens
     * from any instance are skipped. Each exit path of the worker in openDiscussion(item, status)
     * resets it.
     */
    public static boolean commentClicked = false;

    /**
     * Variant used by the chat flows: the group goes to SharedPref as JSON under group_key instead
     * of into the bundle, whose group entry is null, and the chat status travels with the card.
     */
    private void openDiscussion(final NewsFeedItem item, final boolean status) {
        commentClicked = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String discussionId = item.getAftyDiscussionId();
                    final Group group;
                    if (StringUtils.isBlank(discussionId)) {
                        Response response = RestContext.createAltGroup(item);
                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            commentClicked = false;
                            return;
                        } else {
                            group = (Group) response;
                            item.setAftyDiscussionId(group.getId());
                        }
                    } else {

                        // As in the other variant, the wait dialog appears only when an existing
                        // group is fetched.
                        showProgressDialog(R.string.dialog_msg_wait);
                        Response response = RestContext.getGroup(discussionId);
                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            commentClicked = false;
                            dismissProgressDialog();
                            return;

                        } else {
                            group = (Group) response;
                        }
                    }
                    dismissProgressDialog();
                    commentClicked = false;
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Gson gson = new Gson();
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
                    // A failure anywhere in the worker only resets the guard, so later taps can
                    // try again.
                    commentClicked = false;
                }

            }
        }).start();
    }

    /**
     * Confirmation for ended chats; this fragment is the listener, so OK reaches onDialogAction
     * and opens mChatItem's discussion.
     */
    private void showDialog(String msg) {

        final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
        builder.addButton("cancel", "Cancel");
        builder.addButton("ok", "Ok");
        builder.setListener(this);
        builder.showDialog(getActivity());

    }
    @Override
    public void onDialogAction(String dialogTag, String actionName) {
        if (!StringUtils.isBlank(actionName)) {
            if (actionName.equals("cancel")) {

            } else if (actionName.equals("ok")) {
                // Cancel does nothing; OK records the click and opens the stored card's discussion
                // unless another open is in flight.
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, mChatItem));
                if (!commentClicked)
                    openDiscussion(mChatItem, false);
            }
        }
    }

    /**
     * Ends the chat on the server from a worker thread, sending the card's content id with fixed
     * flags, then runs checkStatusForLiveChat on the same card again so the next step follows the
     * server's status.
     */
    private void endChat(final NewsFeedItem item){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken == null) {
                    showWarningDialog("unable to retrieve access token");
                } else {

                    Response response = RestContext.endChat(accessToken.getAccessToken(), "0", item.getContent().getId()+"", false, false, false, false, false, false, 0, -1);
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

    private void playVideo(final NewsFeedItem item) {
        // Cleared first so onResume does not play the same card again.
        hasVideoPlayed = false;

        // Non-guests earn watch-video coins, subject to the time check in rewardCoins.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false);
        }
        String url = item.getContent().getUrl();
        if (!item.getContent().isVREnabled()) {
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
            if (AppDelegate.getInstance().isAvpEnabled()) {


                // Blocks a second open while the first is starting: videoPlayerRunnable clears the
                // guard after 1000 ms.
                if (!isVideoPlayerAlreadyOpen) {
                    isVideoPlayerAlreadyOpen = true;

                    videoPlayHandler.postDelayed(videoPlayerRunnable, (1000));

                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideo(item, getActivity(), this);

                }

            } else {
                // Without the in-app player, the URL goes to any app that handles ACTION_VIEW.
                Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
                playVideoIntent.setData(Uri.parse(item.getContent().getUrl()));
                startActivity(playVideoIntent);
            }
        } else {
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
            // VR videos open in the imported VR player activity with preview image, title and
            // description extras.
            Intent playVideoIntent = new Intent(getActivity(), RiverVRUnityPlayerActivity.class);
            playVideoIntent.setData(Uri.parse(url));
            playVideoIntent.putExtra("previewURL", item.getContent().getImages().getThumbnail().getOriginalUrl());
            playVideoIntent.putExtra("title", item.getContent().getTitle());
            playVideoIntent.putExtra("description", item.getContent().getCaption());
            playVideoIntent.setFlags(android.R.id.background);
            startActivity(playVideoIntent);
        }

    }


    /**
     * Sends the chosen option and, on success, copies each returned option's percentage into the
     * card's options by option id; options missing from the response keep their old value. The
     * vote is then recorded as an unlock locally and on the server, and the chosen option id is
     * saved per user and card.
     */
    private void requestPollsVote(final NewsFeedItem item) {
        final long pollId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        final String userId = AppSession.getInstance().getMainUser().getId();
        RestContext.pollsVotyeAsync(pollId, userId, item, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        if (isAlive()) {
                            dismissProgressDialog();
                            if (!result.isSuccess()) {
                                getBaseActivity().showResponseError(result);
                            } else {
                                PollsOption pollsOptionListObj = (PollsOption) result;
                                HashMap<Long, Integer> pollsResponse = new HashMap<>();
                                for (int i = 0; i < pollsOptionListObj.getOptions().size(); i++) {
                                    pollsResponse.put(pollsOptionListObj.getOptions().get(i).get_id(), pollsOptionListObj.getOptions().get(i).getPercentage());
                                }
                                for (int j = 0; j < item.getContent().getOptions().size(); j++) {
                                    if (pollsResponse.containsKey(item.getContent().getOptions().get(j).get_id())) {
                                        item.getContent().getOptions().get(j).setPercentage(pollsResponse.get(item.getContent().getOptions().get(j).get_id()));
                                    }
                                }

                                MainUser user = AppSession.getInstance().getMainUser();
                                user.addUnlockedContent(String.valueOf(item.getId()));

                                APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                                reqstBuilder.setPathIds(user.getId(), item.getId());
                                AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                                ObvomexPrefs pref = ObvomexPrefs.getAppPrefs(getActivity());
                                pref.setChoosenPollOptionId((AppDelegate.getUserManager().getUser().getId()), item.getId(), pollId);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

        );


    }


    /**
     * Returns true only for cards whose unlock type is none of 1, 2, 3, 4, 6 and 7, or, for an
     * age- or gender-restricted card seen by a guest, the result of checkGuestUserWithWarning.
     * Each locked type returns false and starts its own flow, so type 0 gives true while type 1
     * gives false even after the coin dialog opens.
     */
    private boolean userHasAccess(NewsFeedItem item) {

        boolean hasAccess = false;
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            hasAccess = getBaseActivity().checkGuestUserWithWarning();
            return hasAccess;
        }
        // Clears any card saved by an earlier VIP prompt before deciding; only types 4 and 7 save
        // a new one.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        // Types 4 and 7 open the VIP dialog and save the card; type 2 opens the same dialog
        // without saving.
        if (unlockType == 4
                || unlockType == 7) {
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
            // Type 1 starts the coin unlock dialogs.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
        } else if (unlockType == 3) {
            // Type 3 only warns, naming the client's coins or "coins" when the name is blank or
            // the client is missing.
            String coins_name = "coins";
            if (AppSession.getInstance().getObvoMexClient() != null) {


                if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
            }

            if (getBaseActivity().checkGuestUserWithWarning()) {
                AlertDialog a = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.warning_msg_not_enough_status, coins_name))
                        .setNeutralButton(R.string.button_ok, null)
                        .show();

                Button okButton = a.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (null != okButton) {
                    okButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
            }
        } else if (unlockType == 6) {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                final BillingManager.Sku sku = item.getSku();
                // Without a Sku, because store details were missing at load, the ids collected in
                // arrayListProductIdNotHavingSku are requested again and the card stays locked for
                // this tap.
                if (sku == null) {
                    fetchSkuDetailAgain();
                } else {
                    showInAppPurchasePopup(item);
                }
            }
        } else {
            hasAccess = true;
        }
        return hasAccess;
    }

    /**
     * The flag makes the next onSkuDetails update loaded cards instead of finishing a feed page.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp");
    }

    /**
     * Full-screen transparent dialog showing the Sku price; Buy asks billing to purchase under
     * this fragment's token, with the result arriving in onPurchase or onPurchaseError, and both
     * buttons close the dialog.
     */
    public void showInAppPurchasePopup(NewsFeedItem item) {
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window dialogwindow = inAppDialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp;
        lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogwindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogwindow.setAttributes(lp);
        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        //populating dialog
        TextView title = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout layout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        Button buyButton = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        final BillingManager.Sku sku = item.getSku();
        if (sku != null) {
            title.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sku != null) {
                    getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                inAppDialog.dismiss();
            }
        });

        Button cancelButton = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * Player of the track currently started, read by the progress runnable.
     */
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Track duration in tenths of a second; the progress runnable stops once the position reaches
     * it.
     */
    int count;

    /**
     * Open-player guard set by playVideo and cleared by videoPlayerRunnable.
     */
    private boolean isVideoPlayerAlreadyOpen;

    /**
     * Starts or resumes a card's audio. A first play creates a MediaPlayer, prepares it
     * asynchronously and starts it once prepared; a card with a player resumes at once. Both paths
     * size the ring in tenths of a second: a 180000 ms track gives count and max 1800, and the
     * runnable ticks every second.
     */
    private void play(final NewsFeedItem item, final View view) {
        count = 0;
        if (item.getContent().getMediaPlayer() == null) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayerOutSide = mediaPlayer;
            try {
                // The card shows as playing while the stream is still being prepared.
                item.getContent().setPlaying(true);
                adapter.notifyDataSetChanged();
                mediaPlayer.setDataSource(item.getContent().getAudioFileUrl());

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        item.getContent().setDuration(mediaPlayer.getDuration());
                        item.getContent().setAudioFileDuration(AppUtils.getMiliTimetoMinSec(mediaPlayer.getDuration()));
                        FeaturedFeedFragment.this.onPrepared(mediaPlayer, item);
                        adapter.notifyDataSetChanged();
                        // mediaPlayerOutSide is this same player here, so count matches its
                        // duration.
                        count = mediaPlayerOutSide.getDuration() / 100;
                        roundProgress = (RoundProgress) view.getTag();
                        roundProgress.setMax(mediaPlayerOutSide.getDuration() / 100);
                        updateHandler.postDelayed(runnable, delay);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        long currentPos = mediaPlayer.getCurrentPosition();
                        long duration = mediaPlayer.getDuration();
                        // Completion more than one second before the end, for example at 150000 ms
                        // of 180000, keeps the card flagged as playing; otherwise the flag clears.
                        // Progress updates stop and non-guests earn listen coins either way.
                        if (currentPos < (duration - 1000)) {
                            item.getContent().setPlaying(true);
                        } else {
                            item.getContent().setPlaying(false);
                        }
                        adapter.notifyDataSetChanged();
                        updateHandler.removeCallbacks(runnable);

                        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "", false, false);
                        }

                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                getBaseActivity().showWarningDialog(e.toString());
            }
            // The player stays on the card so a later tap resumes it and releaseMediaPlayers can
            // free it.
            item.getContent().setMediaPlayer(mediaPlayer);
        } else {
            item.getContent().setPlaying(true);
            adapter.notifyDataSetChanged();
            onPrepared(item.getContent().getMediaPlayer(), item);
            mediaPlayerOutSide = item.getContent().getMediaPlayer();
            count = mediaPlayerOutSide.getDuration() / 100;
            roundProgress = (RoundProgress) view.getTag();
            roundProgress.setMax(mediaPlayerOutSide.getDuration() / 100);
            updateHandler.postDelayed(runnable, delay);
        }
    }


    /**
     * Pauses the card's player if any, clears the playing position and flag, stops progress
     * updates and records a pause event; the player is kept for resuming.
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
     * Releases and detaches every loaded card's player after stopping progress updates; a later
     * tap builds a fresh player through play.
     */
    private void releaseMediaPlayers() {
        if (updateHandler != null) {
            updateHandler.removeCallbacks(runnable);
        }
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
     * Adapter index of the playing audio card, or -1 when none plays.
     */
    private int currentPlayingMediaItemPosition = -1;


    /**
     * Starts playback and records the duration and a play event; play calls it both on first
     * prepare and when resuming an existing player.
     */
    public void onPrepared(MediaPlayer mp, NewsFeedItem item) {
        mp.start();
        item.getContent().setDuration(mp.getDuration());
        adapter.notifyDataSetChanged();
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());
        props.put("Post Name", item.getDisplayTitle());
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Song Played", props);
    }


    /**
     * A product purchase adds its id to the shared purchased map and flags matching cards; every
     * registered action redraws the list.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String productId;
            if (intent.getAction().equals("user_product_purchase_success")) {
                productId = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(productId);
                updateNewsFeedForPurchasedProduct(productId);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void onCardActionMenuItemClick(final NewsFeedItem newsFeedItem, MenuItem item) {

        String communityName = AppSession.getInstance().getCommunity().getName();
        // Spaces become plus signs before the name goes into the share link, so "My Club" becomes
        // "My+Club".
        if (communityName.contains(" "))
            communityName = communityName.replaceAll(" ", "+");

        final String link = getString(R.string.feed_card_share_url, communityName, newsFeedItem.getId());

        // Title and caption joined by the platform line separator, each added only when not blank.
        body = "";

        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle()))
            body += newsFeedItem.getContent().getTitle();

        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption()))
            body += System.getProperty("line.separator") + newsFeedItem.getContent().getCaption();

        HashMap<String, Object> props;
        switch (item.getItemId()) {
            case R.id.menu_mail:
                // Email share saves the card image in the background first, which needs storage
                // permissions, so the task runs at once when they are granted or later from
                // onPermissionGranted.
                final AsyncTask<Void, String, String> asyncTask = new AsyncTask<Void, String, String>() {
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
                            //incrementing coin while tap list
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);
                        }

                        String subject = AppSession.getInstance().getCommunity().getName();

                        final Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, body + System.getProperty("line.separator") + link);
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        // A null saved path sends the mail without an attachment.
                        if (s != null) {
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + s));
                        }
                        intent.setType("vnd.android.cursor.dir/email");
                        startActivity(intent);


                        HashMap<String, Object> props = AppUtils.getEventProps(null, null, newsFeedItem);
                        props.put("Shared Via", "Email");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                    }
                };
                permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {

                    // The explanation dialog is shown once per helper instance.
                    private boolean hasAskedFor;

                    @Override
                    public void onPermissionGranted(String[] permissionName) {
                        asyncTask.execute();
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissionName) {
                        showAlertDialog("Permission",
                                "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }

                    @Override
                    public void onPermissionNeedExplanation(String[] permissionName) {
                        if (!hasAskedFor) {
                            showAlertDialog("Permission",
                                    "Denying permissions may cause App to no longer function as intended.", permissions);
                            hasAskedFor = true;
                        }
                    }

                    @Override
                    public void onPermissionPermanentlyDeclined(String permissionName) {
                        PermissionHelper.showAlertDialog(getActivity(), "Permission",
                                "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }
                });
                // An AsyncTask can execute only once, and each menu click builds a new one, so
                // both paths run a fresh task.
                if (!permissionHelper.isPermissionGranted(permissions)) {
                    permissionHelper.request(permissions);
                } else {
                    asyncTask.execute();
                }
                break;
            case R.id.menu_facebook:


                // Share rewards pass true for fromshare, which skips the video time check; the
                // product and article daily caps still apply since they are checked first.
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);

                SharingUtils.shareViaFBMessage(getActivity(), link, newsFeedItem.getAftyDiscussionImageUrl());

                props = AppUtils.getEventProps(null, null, newsFeedItem);
                props.put("Shared Via", "Facebook");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);

                break;
            case R.id.menu_twitter:
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);

                SharingUtils.shareViaTwitterMessage(link, newsFeedItem.getAftyDiscussionImageUrl(), getActivity());
                props = AppUtils.getEventProps(null, null, newsFeedItem);
                props.put("Shared Via", "Twitter");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                break;

            case R.id.menu_sms:
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), newsFeedItem.getType(), "", true, false);

                SharingUtils.shareViaSMS(link, null, getBaseActivity());
                props = AppUtils.getEventProps(null, null, newsFeedItem);
                props.put("Shared Via", "SMS");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                break;
        }
    }

    /**
     * Awards only the CMS coin value, with zero as the second amount.
     */
    private void rewardCoins(int coinsValue, String type, String subType, boolean fromshare, boolean isSubstract) {
        rewardCoins(coinsValue, 0, type, subType, fromshare, isSubstract);
    }

    /**
     * Awards coins through CoinManager after local caps. Product and article rewards are limited
     * to 2 each per day: a new day resets both stored counters, and a third article on the same
     * day returns before any coins. Outside shares, video rewards, and social items whose subtype
     * is video, are skipped unless AppUtils.isTimeIsGreatorThanThreeMinute accepts the time since
     * the last stored video reward.
     */
    private void rewardCoins(int cmsCoinsValue, int aftyCoinsValue, String type, String subType, boolean fromshare, boolean isSubstract) {


        String currentDate = DateUtils.getTodayDate();
        //To check day is same of or not
        if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
            if ((SharedPref.getInstance(getActivity()).getCurrentDate() != null) && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                    return;
                } else if ((type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            if (type.toLowerCase().equals("product")) {
                // The counter rises before the coin request, so a failed request still uses up one
                // of the day's two rewards.
                if ((SharedPref.getInstance(getActivity()).getProductCount() < 2)) {
                    SharedPref.getInstance(getActivity()).setProductCount((SharedPref.getInstance(getActivity()).getProductCount() + 1));
                }
            } else if (type.toLowerCase().equals("article")) {
                if ((SharedPref.getInstance(getActivity()).getArticleCount() < 2)) {
                    SharedPref.getInstance(getActivity()).setArticleCount((SharedPref.getInstance(getActivity()).getArticleCount() + 1));
                }
            }
        } else {

            if (!fromshare) {
                if ((type.toLowerCase().equals("video") || ((type.toLowerCase().equals("socialitem") && (subType.equalsIgnoreCase("video")))))) {

                    if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                        return;
                    }
                    // The time is stored before the request, so the check measures from this
                    // attempt.
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());

                }
            }

        }
        CoinManager.incrementUserBalanceAsync(cmsCoinsValue, aftyCoinsValue, isSubstract, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // A failed coin request shows a server error only while the fragment is alive.
                if (isAlive()) {
                    if (!result.isSuccess()) {
                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Starts a fresh search: cards, pagination and page info are cleared, then page 1 loads
        // with the query as an initial load; onLoadMore carries the query to later pages.
        searchView.clearFocus();
        MenuItemCompat.collapseActionView(searchMenuItem);


        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        requestFeaturedFeedsDetails(query, true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the search view's default handling.
        return false;
    }


    /**
     * Routes a social card by its content action, compared ignoring case. Link and photo open the
     * image viewer when photos are not locked to content, and the external URL otherwise; video
     * earns watch-video coins with subtype video, which triggers the time check, then opens the
     * URL or the internal content. Other actions do nothing.
     */
    private void playVideoSocial(NewsFeedItem item) {
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
        if (item.getContent().getAction().equalsIgnoreCase("link")) {//flag will come through content as action(link)
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(imageIntent);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("video")) {//flag will come through content as action(video)
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false); //incrementing coin while tap list

                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false); //incrementing coin while tap list

                // Open WebView when Internal Url
                ApplicationPager.openWebView(getBaseActivity(), item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
            }

        } else if (item.getContent().getAction().equalsIgnoreCase("photo")) {//flag will come through content as action(photo)
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", AppUtils.getEventProps(null, null, item));
                Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                imageIntent.setData(item.getContent().getChild_card_type() == 1 ? Uri.parse(item.getContent().getCard_image()) : Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(imageIntent);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                ApplicationPager.openLink(getBaseActivity(), item.getContent().getUrl());
            }
        }
    }

    /**
     * Stores the last known location as strings for the next feed request; a null location only
     * dismisses the progress dialog.
     */
    @Override
    public void onConnected(Bundle bundle) {
        googleApiClientConnected = true;

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location == null) {

            if (getBaseActivity() != null) {
                getBaseActivity().dismissProgressDialog();
            }
        } else {
            String s =
                    location.getLatitude() +
                            "," +
                            location.getLongitude();

            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";


        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClientConnected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection clears the flag and shows the connection result as a warning.
        googleApiClientConnected = false;

        getBaseActivity().showWarning(connectionResult.toString());

    }

    /**
     * Reuses a connected client by calling onConnected directly; otherwise builds a location
     * client whose result arrives in onConnected or onConnectionFailed.
     */
    private void requestUserLocation() {


        if (googleApiClient != null && googleApiClientConnected) {
            onConnected(null);
        } else {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            googleApiClient.connect();
        }
    }

    /**
     * Form-encodes a value as UTF-8, so "a b" becomes "a+b"; returns null when encoding fails.
     */
    private String urlEncode(String value) {
        String s;
        try {
            s = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Featuredfeedfragment", e.toString());
            s = null;
        }
        return s;
    }

    /**
     * The Request button asks again for the given permissions through the helper after the
     * explanation.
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


    @Override
    public void onReady() {

    }

    /**
     * Flags the first loaded card with the bought product id and adds the id to the shared
     * purchased map; nothing happens when the purchase or adapter is null.
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {

        if (purchase != null && adapter != null) {
            String productId = purchase.getProductId();
            addPurchasedInformationToList(productId);
            addPurchasedProductInPurchasedList(productId);
        }

    }

    /**
     * Adds a placeholder Sku holding only the id, so getListProductId and onNewsFeedResponse treat
     * the product as bought; does nothing when purchases were never fetched or the id is already
     * present.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, BillingManager.Sku> hashMapPurchasedItem = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMapPurchasedItem.containsKey(productId)) {
                BillingManager.Sku sku = new BillingManager.Sku();
                sku.setSku(productId);
                hashMapPurchasedItem.put(productId, sku);
            }

        }
    }


    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * One callback serves two requests. After fetchSkuDetailAgain, a null or empty list shows an
     * error and a non-empty one updates loaded cards. After a feed load, a null or empty list
     * records the requested ids as lacking details and delivers the parked page without prices,
     * while a non-empty list becomes a map keyed by Sku id and is delivered with the page.
     */
    @Override
    public void onSkuDetails(List<BillingManager.Sku> skuDetails) {
        if (isFetchingSkuDetailAgain) {
            isFetchingSkuDetailAgain = false;
            if (skuDetails == null) {
                showErrorIAPFetch();
            } else if (skuDetails.size() == 0) {
                showErrorIAPFetch();
            } else {
                updateNewsFeedItems(skuDetails);
            }
        } else {
            if (skuDetails == null && isCallToOnNewsFeedResponsePending) {

                if (listProductId != null && listProductId.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductId);
                }
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);
            } else if (skuDetails.size() == 0) {
                if (listProductId != null && listProductId.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductId);
                }
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);
            } else {
                HashMap<String, BillingManager.Sku> hashMap = new HashMap<>();
                for (BillingManager.Sku skuDetail : skuDetails) {
                    hashMap.put(skuDetail.getSku(), skuDetail);
                }

                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, hashMap);
            }
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Attaches store details to loaded cards that have a product id and are not purchased, then
     * redraws once.
     */
    private void updateNewsFeedItems(List<BillingManager.Sku> skuDetails) {
        if (skuDetails != null) {
            HashMap<String, BillingManager.Sku> hashMapSku = new HashMap<>();
            for (BillingManager.Sku skuDetail : skuDetails) {
                hashMapSku.put(skuDetail.getSku(), skuDetail);
            }

            List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
            for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased()) {
                    if (hashMapSku.containsKey(newsFeedItem.getProductId())) {
                        newsFeedItem.setSku(hashMapSku.get(newsFeedItem.getProductId()));
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {

    }

    /**
     * Stores the purchases in the shared bean, opens the gate and retries the parked request,
     * which now passes the purchase check.
     */
    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skus) {
        InAppItemsBean.getInstance().setPurchasedItems(skus);
        isPurchasesFetched = true;
        requestFeaturedFeedsDetails(pendingSearchQuery, pendingIsTabSelected);
    }

    /**
     * Flags only the first loaded card with this product id, redrawing at once.
     */
    private void addPurchasedInformationToList(String productId) {
        List<NewsFeedItem> listNewsFeedItem = adapter.getAllItems();
        for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                newsFeedItem.setPurchased(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }



    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private android.os.Handler updateHandler = new android.os.Handler();
    int delay = 1000;
    /**
     * Advances the progress ring once a second while the track position in tenths differs from
     * count; when they match, at the end of the track, it stops rescheduling. Any exception is
     * printed and the tick is rescheduled.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    Log.i("Newsfeed Fragment", mediaPlayerOutSide.getCurrentPosition() / 100 + "==duration==" + count + "max=" + roundProgress.getMax());
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }


        }
    };
    private Handler videoPlayHandler;
    /**
     * Reopens the playVideo guard one second after a player was opened.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };


}
