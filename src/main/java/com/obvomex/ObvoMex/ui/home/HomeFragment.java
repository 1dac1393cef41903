/*
 * Builds the home screen: a header with the user's level progress or login buttons, an
 * auto-sliding card carousel, a pager of feed topics, a grid of call-to-action buttons and an
 * optional HTML widget, all themed from the session's client settings. Startup waits on billing.
 * Once InAppItemsBean holds the purchased-items map, executePendingOnActivityResult starts the
 * carousel, topic, button and widget requests. Cards that sell an unpurchased product wait for SKU
 * details, which come back through onSkuDetails and the pending fields and flags declared near the
 * end. Taps on cards and buttons pass through access checks that may show VIP, coin-unlock or
 * purchase dialogs, award coins, or open links, web views, feed screens and a city picker.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.river.integratedplayer.RiverVRUnityPlayerActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nexref.visualintuition.sdk.activities.VICameraActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.BillingManager.Purchase;
import com.obvomex.ObvoMex.BillingManager.Sku;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.CordovaLocationListAdapter;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.CordovaRetailTypeListAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Takes four listener roles: search queries from the action bar, billing callbacks keyed by
 * billingManagerRequestToken, the activity's back-button hook, and carousel card taps through
 * onClick(View, Object, int).
 */
public class HomeFragment extends BaseFragment implements
		SearchView.OnQueryTextListener, BillingManager.BillingListener,
		BaseActivity.BackButtonListener, OnSubItemClickListener {

	/**
	 * Set in onAttach, which runs before onActivityCreated, so findViews can pass it to the CTA
	 * adapter; video playback and CTA navigation use it as their context too.
	 */
	private Activity mActivity;

	/**
	 * Page count of the topic pager. ScreenSlidePagerAdapter.getCount writes it as a side effect,
	 * and getItem reads it, so it holds whatever the latest getCount call computed.
	 */
	private int mNumPages;
	private ViewPagerCustom mViewPager;
	private View mViewPagerLayout, mHtmlWidgetLayout;
	private CScrollView mScrollView;
	private WebView mWebview;
	private CarousalView mCarousalView;
	private ProgressBar carousalProgressBar;
	private RelativeLayout carousalViewLayout;
	private LinearLayout layoutGuestUser, layoutRegisteredUser;
	private RelativeLayout layoutTopHeader;
	private ImageView imageviewHeaderDc;
	private ProgressBar progressLevel;
	private ImageView mProfileImage;
	private Button buttonLogin, buttonRegister;
	private TextView mSupporterMinLevelTxt, mSupporterMaxLevelTxt,
			textviewUpgradeLevel, mReachedMaxLevelText, mUserPoints,
			mUserPointsTxt, mRegisterText;
	/**
	 * Last known coordinates as strings. Each content request refreshes them from HomeActivity
	 * before it starts. They stay null, and are sent as null, until a location has been seen once.
	 * All requests share them, so one request may send values that an earlier request stored.
	 */
	String latitude = null, longitude = null;
        
	private Location currentLocation;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * The city-picker dialog. It is kept in a field so filterListOfCities can dismiss it once the
	 * nearest city has been opened.
	 */
	private Dialog cordovaDialog;
	/**
	 * Set after the first render in updateUI. The progress animation therefore plays once per
	 * fragment instance, and later refreshes only set the value.
	 */
	private boolean mIsProgressAnimated;
	/**
	 * Point ceilings that updateUI uses for the level bar. PLATINUM_MIN is both the
	 * remaining-points target and the bar maximum for the last step.
	 */
	private final int BRONZE_MAX = 25000;
	private final int SILVER_MAX = 50000;
	private final int GOLD_MAX = 100000;
	private final int PLATINUM_MIN = 100001;
	private SearchView searchView;
	/**
	 * Indices of options-menu items that were already hidden when search expanded. Collapsing
	 * search re-shows only the items that search itself hid.
	 */
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<Integer>();

	private ExpandableHeightGridView gridviewCategories;
	private CategoryAdapter categoryAdapter;
	/**
	 * Backing data for categoryAdapter. displayCTAButtonData appends to it, and purchase callbacks
	 * change flags on the cards inside it.
	 */
	private ResponseList<CTAButtonBean> listCTAButton;
	private BaseActivity mBaseActivity;
        
        /**
         * Registers for billing callbacks under this fragment's token and binds billing before any
         * request is made, then listens for purchase and unlock broadcasts. onDestroy undoes all
         * three. With the tab bar enabled the fragment adds the search menu; otherwise the action
         * bar is hidden.
         */
        @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mBaseActivity = getBaseActivity();
		this.mBaseActivity.getBillingManager().addListener(
				billingManagerRequestToken, this);
		getBaseActivity().getBillingManager().bind();
		// Three actions are registered, but contentChangedReceiver acts only on the
		// product-purchase one.
		IntentFilter f = new IntentFilter("user_vip_purchase_success");
		f.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
		f.addAction("user_product_purchase_success");
		getBaseActivity().registerReceiver(contentChangedReceiver, f);
		if (Constants.IS_TAB_BAR_ENABLED) {
			setHasOptionsMenu(true);
			ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
		} else {
			ActionBarUtils.hide(mBaseActivity);
		}
	}

	/**
	 * Inflates the layout and loads the client's background image only when a URL is set. View
	 * lookup waits until onActivityCreated calls findViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		ImageView homeBgImage = (ImageView) rootView
				.findViewById(R.id.home_bg_image);
		String imgUrl = AppSession.getInstance().getObvoMexClient()
				.getHome_screen().getBackground_image();
		if (!StringUtils.isBlank(imgUrl)) {
			ImageHelper.displayDefaultImage(imgUrl, homeBgImage);
		}

		Bundle eventProperties = new Bundle();
		eventProperties.putString("engagement", "Home Screen");
		Bundle userattributes = new Bundle();
		MainUser user = AppSession.getInstance().getMainUser();
		if (user != null && !AppSession.getInstance().getMainUser().isGuest()) {
			userattributes.putString("DCAllAccessUserId", user.getId());
		}
		
		return rootView;
	}

	/**
	 * Binds every view field and wires listeners, then applies themes. The theme calls must come
	 * after the lookups because they write to those views. Every method that touches a view field
	 * relies on this running first in onActivityCreated.
	 */
	private void findViews(View rootView) {
		mScrollView = (CScrollView) rootView
				.findViewById(R.id.scroll_view_home);
		mCarousalView = (CarousalView) rootView
				.findViewById(R.id.carousal_view_home);
		carousalViewLayout = (RelativeLayout) rootView
				.findViewById(R.id.carousal_view_home_parent);
		mCarousalView.setOnImageClickListener(this);
		mCarousalView.setScrollViewRef(mScrollView);
		carousalProgressBar = (ProgressBar) rootView
				.findViewById(R.id.carousalpbImageLoading);
		layoutTopHeader = (RelativeLayout) rootView
				.findViewById(R.id.layout_top_header);
		layoutGuestUser = (LinearLayout) rootView
				.findViewById(R.id.layout_guest_user);
		layoutRegisteredUser = (LinearLayout) rootView
				.findViewById(R.id.layout_registered_user);
		imageviewHeaderDc = (ImageView) rootView
				.findViewById(R.id.imageview_header_dc);
		buttonLogin = (Button) rootView.findViewById(R.id.button_login);
		buttonRegister = (Button) rootView.findViewById(R.id.button_register);

		mSupporterMinLevelTxt = (TextView) rootView
				.findViewById(R.id.textview_min_level);
		mSupporterMaxLevelTxt = (TextView) rootView
				.findViewById(R.id.textview_max_level);
		mReachedMaxLevelText = (TextView) rootView
				.findViewById(R.id.textview_reach_max_level);

		// Caps the points labels at 16.4 percent of the physical screen width. For example, a
		// screen 1080 px wide gives a 177 px limit.
		int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		int maxWidth = (int) (deviceWidth * .164f);
		mUserPoints = (TextView) rootView.findViewById(R.id.textview_points);
		mUserPointsTxt = (TextView) rootView.findViewById(R.id.textview_pt);
		mUserPoints.setMaxWidth(maxWidth);
		mUserPointsTxt.setMaxWidth(maxWidth);

		mProfileImage = (ImageView) rootView
				.findViewById(R.id.imageview_profile_image);
		progressLevel = (ProgressBar) rootView
				.findViewById(R.id.progress_level);
		textviewUpgradeLevel = (TextView) rootView
				.findViewById(R.id.textview_upgrade_level);
		mRegisterText = (TextView) rootView.findViewById(R.id.register_text_home);
		
		// Both buttons use the dimming touch listener, which also does their navigation on
		// finger-up.
		buttonLogin.setOnTouchListener(mDimTouchListener);
		buttonRegister.setOnTouchListener(mDimTouchListener);

		mViewPagerLayout = rootView.findViewById(R.id.view_pager_layout);

		mViewPager = (ViewPagerCustom) rootView
				.findViewById(R.id.view_pager_home);
		mViewPager.setScrollDurationFactor(2.0);

		mHtmlWidgetLayout = rootView.findViewById(R.id.html_widget_layout);
		rooLayout = rootView.findViewById(R.id.root_layout);

		mWebview = (WebView) rootView.findViewById(R.id.html_widget_web_view);

		gridviewCategories = (ExpandableHeightGridView) rootView
				.findViewById(R.id.grid_view_category);

		updateStatusBarTheme();
		updateFeedTopicsTheme();
		// Starts from an empty list each time views are bound. The adapter is built from this
		// list, and displayCTAButtonData later appends to it and notifies the adapter.
		listCTAButton = new ResponseList<>();
		categoryAdapter = new CategoryAdapter(listCTAButton, mActivity);
		categoryAdapter.setOnCTAButtonClickListener(onCTAButtonClickListener);

		gridviewCategories.setAdapter(categoryAdapter);

	}

	/**
	 * Keeps the activity for later context use and, when the host is a BaseActivity, registers
	 * this fragment as its back-button listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (activity instanceof BaseActivity) {
			getBaseActivity().setBackButtonListener(this);
		}
	}

	private long startTime;

	/**
	 * Views are bound only when a view exists. Then there are two paths. If the purchased map is
	 * not cached yet, purchases are fetched first and onGetPurchases resumes the content requests.
	 * If it is already in InAppItemsBean, the requests start at once. Content cards need that map
	 * to tell purchased products apart from ones still to be priced.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startTime = System.currentTimeMillis();
		if (getView() != null) {
			findViews(getView());
			initializeWebView();
			requestContentFilterList();
			// The elapsed time is integer-divided by 1000, so the log shows whole seconds: 2500 ms
			// logs 2.
			Log.d("afgt", "Execution time onActivityCreated : "
					+ (System.currentTimeMillis() - startTime) / 1000);
		}
		if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
			requestFetchPurchases();
		} else {
			executePendingOnActivityResult();
		}
	}

	/**
	 * Starts the four content loads. Each runs asynchronously and fills its own section. The topic
	 * pager is hidden outright when the client turns topics off or its home-screen settings are
	 * absent.
	 */
	private void executePendingOnActivityResult() {
		requestHomeScreenCarouselFeeds();
		if (AppSession.getInstance().getObvoMexClient() != null
				&& AppSession.getInstance().getObvoMexClient().getHome_screen() != null
				&& AppSession.getInstance().getObvoMexClient().getHome_screen()
						.isEnable_feed_topic()) {
			requestFeaturedFeeds();
		} else {
			mViewPagerLayout.setVisibility(View.GONE);
		}
		requestCTAButtonList();
		loadHtmlWidget();
	}

	/**
	 * Scrolls back to the top and re-evaluates the user header on every resume, so level and
	 * points refresh after the user returns from other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Constants.IS_TAB_BAR_ENABLED) {
			ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
			ActionBarUtils.show(mBaseActivity);
		} else {
			ActionBarUtils.hide(mBaseActivity);
		}

		if (mScrollView != null) {
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
		}
		// The header shows only when the client enables the user status bar. If any settings
		// object in that chain is null, the header is hidden too.
		if (AppSession.getInstance().getObvoMexClient() != null
				&& AppSession.getInstance().getObvoMexClient().getHome_screen() != null
				&& AppSession.getInstance().getObvoMexClient().getHome_screen()
						.getUser_status_bar() != null
				&& AppSession.getInstance().getObvoMexClient().getHome_screen()
						.getUser_status_bar()
						.isEnable_user_status_bar()) {
			showRequriedView();
		} else {
			layoutTopHeader.setVisibility(View.GONE);
		}

		// Auto-sliding runs only between onResume and onPause.
		mCarousalView.startAutoSliding();
	}

	@Override
	public void onPause() {
		super.onPause();
		mCarousalView.stopAutoSliding();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("on stop");
	}

	/**
	 * Releases the receiver, billing listener and billing binding set up in onCreate. All three
	 * share one try block, so an exception in an earlier step skips the later ones and is only
	 * printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("on destroy");
		try {
			getBaseActivity().unregisterReceiver(contentChangedReceiver);
			mBaseActivity.getBillingManager().removeListener(
					billingManagerRequestToken);
			getBaseActivity().getBillingManager().unbind();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies user-status-bar colors from the client configuration. Each color string is parsed
	 * with Color.parseColor inside its own try, and an absent or malformed value keeps the preset
	 * default. For example, a login button color of "bluish" leaves the button at #555555. When
	 * parsing fails, login and register text fall back to white and the register prompt to black.
	 * Nothing happens when the status-bar settings are null.
	 */
	private void updateStatusBarTheme() {
		USBBean usbBean = AppSession.getInstance().getObvoMexClient()
				.getHome_screen().getUser_status_bar();
		if (usbBean == null) {
			return;
		}
		if (!StringUtils.isBlank(usbBean.getUsb_logo())) {
			imageviewHeaderDc.setVisibility(View.VISIBLE);
			ImageHelper.displayHomeAvatarImage(usbBean.getUsb_logo(),
					imageviewHeaderDc);
		} else {
			imageviewHeaderDc.setVisibility(View.GONE);
		}
		int loginFontColor = Color.parseColor("#D3D3D3");
		try {
			loginFontColor = Color.parseColor(usbBean.getLogin_font_color());
			buttonLogin.setTextColor(loginFontColor);
			buttonRegister.setTextColor(loginFontColor);
		} catch (Exception e) {
			buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
			buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
		}
		int firstColor = Color.parseColor("#D3D3D3");
		try {
			firstColor = Color.parseColor(usbBean.getFirst_font_color());
		} catch (Exception e) {
		}
		// The min, max and max-reached level labels share the first font color, or light grey if
		// it fails to parse.
		mSupporterMinLevelTxt.setTextColor(firstColor);
		mSupporterMaxLevelTxt.setTextColor(firstColor);
		mReachedMaxLevelText.setTextColor(firstColor);

		int secondcolor = Color.parseColor("#A9A9A9");
		try {
			secondcolor = Color.parseColor(usbBean.getSecond_font_color());
			mRegisterText.setTextColor(secondcolor);
		} catch (Exception e) {
			mRegisterText.setTextColor(Color.BLACK);
		}
		// The points and upgrade texts use the second font color, or the grey default if it failed
		// to parse.
		mUserPoints.setTextColor(secondcolor);
		textviewUpgradeLevel.setTextColor(secondcolor);
		mUserPointsTxt.setTextColor(secondcolor);

		int buttoncolor = Color.parseColor("#555555");
		try {
			buttoncolor = Color.parseColor(usbBean.getLogin_button_color());
		} catch (Exception e) {
		}
		buttonLogin.setBackgroundColor(buttoncolor);

		int registerbuttonclor = Color.parseColor("#555555");
		try {
			registerbuttonclor = Color.parseColor(usbBean
					.getRegister_button_color());
		} catch (Exception e) {
		}
		buttonRegister.setBackgroundColor(registerbuttonclor);

		int fillColor = Color.parseColor("#FFFFFF");
		int borderColor = Color.parseColor("#A9A9A9");
		Drawable drawable = null;
		try {
			fillColor = Color.parseColor(usbBean.getUsb_fill());
		} catch (Exception e) {
		}
		try {
			borderColor = Color.parseColor(usbBean.getUsb_border());
		} catch (Exception e) {
		}
		// The texture drawable stays null unless the client asks for one. It goes to
		// AppUtils.getFillDrawable together with the fill and border colors.
		if (usbBean.isUsb_apply_texture()) {
			drawable = ContextCompat.getDrawable(mBaseActivity,
					R.drawable.repeat_pattern_file);
		}
		layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity,
				fillColor, borderColor, drawable));
		// The level bar reuses the font colors: the first as the background argument and the
		// second as the progress argument, with greys as defaults.
		int progressbgcolor = Color.parseColor("#D3D3D3");
		int progressColor = Color.parseColor("#A9A9A9");
		try {
			progressbgcolor = Color.parseColor(usbBean.getFirst_font_color());
		} catch (Exception e) {

		}
		try {
			progressColor = Color.parseColor(usbBean.getSecond_font_color());
		} catch (Exception e) {

		}
		AppUtils.setProgressDrawable(progressLevel, progressbgcolor,
				progressColor);
	}

	/**
	 * Styles the topic area from the FTThemeBean that requestFeaturedFeeds stores in the session.
	 * When findViews makes the first call, that bean may not exist yet, and nothing changes.
	 * requestFeaturedFeeds calls this again once the bean is set. If parsing fails, the fill stays
	 * white and the border grey.
	 */
	private void updateFeedTopicsTheme() {
		FTThemeBean themeBean = AppSession.getInstance().getFtThemeBean();
		if (themeBean != null) {
			int fillColor = Color.parseColor("#FFFFFF");
			int borderColor = Color.parseColor("#A9A9A9");
			Drawable drawable = null;
			try {
				fillColor = Color.parseColor(themeBean.getFtBoxFill());
			} catch (Exception e) {
			}
			try {
				borderColor = Color.parseColor(themeBean.getFtBoxBorder());
			} catch (Exception e) {
			}
			if (themeBean.isFtApplyTexture() && mBaseActivity != null) {
				drawable = ContextCompat.getDrawable(mBaseActivity,
						R.drawable.repeat_pattern_file);
			}
			try {
				mViewPagerLayout.setBackground(AppUtils.getFillDrawable(
						mBaseActivity, fillColor, borderColor, drawable));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws the registered user's level, next level, points and progress. The level string is
	 * matched, ignoring case, against the four entries of R.array.supportlevel. Entries 0 to 2
	 * show the current and next level. Entry 3 swaps both labels for the reached-max text. A level
	 * that matches none of them leaves nextLevel empty, which later gives a full bar.
	 */
	private void updateUI(MainUser mainUser) {
		if (mainUser != null) {
			List<String> supportlevelArr = Arrays.asList(getResources()
					.getStringArray(R.array.supportlevel));
			String currentlevel = mainUser.getLevel();
			String currentLevelText = AppUtils
					.getSupporterLevelDisplayForHomeScreen(currentlevel
							.toLowerCase());
			String nextLevel = "";

			ImageHelper.displayHomeAvatarImage(mainUser.getThumbImgUrl(),
					mProfileImage);
			mSupporterMinLevelTxt.setText(currentLevelText.toUpperCase());

			if (currentlevel.equalsIgnoreCase(supportlevelArr.get(0))) {
				nextLevel = supportlevelArr.get(1);
				mReachedMaxLevelText.setVisibility(View.INVISIBLE);
				mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
				mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);

			} else if (currentlevel.equalsIgnoreCase(supportlevelArr.get(1))) {
				nextLevel = supportlevelArr.get(2);
				mReachedMaxLevelText.setVisibility(View.INVISIBLE);
				mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
				mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
			} else if (currentlevel.equalsIgnoreCase(supportlevelArr.get(2))) {
				nextLevel = supportlevelArr.get(3);
				mReachedMaxLevelText.setVisibility(View.INVISIBLE);
				mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
				mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
			} else if (currentlevel.equalsIgnoreCase(supportlevelArr.get(3))) {
				nextLevel = "";
				mReachedMaxLevelText.setVisibility(View.VISIBLE);
				mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
				mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
				mReachedMaxLevelText.setText(getString(
						R.string.reached_max_level_text, currentLevelText));
			}
			mSupporterMaxLevelTxt.setText(AppUtils
					.getSupporterLevelDisplayForHomeScreen(nextLevel
							.toLowerCase()).toUpperCase());
			// Negative scores are clamped to zero before the progress math.
			double score = mainUser.getScore();
			if (score < 0) {
				score = 0;
			}
			AppUtils.adjustEventReach10KPoint(mBaseActivity, score);
			// For each next level, remainScore is the points still needed and levelPoints is the
			// bar position. Example with entry 1 as next level: a score of 10,000 gives
			// remainScore 25,001 - 10,000 = 15,001, and levelPoints 25,000 - 15,001 = 9,999 on a
			// bar with maximum 25,000. For entry 3 the target is PLATINUM_MIN itself, so
			// levelPoints equals the score.
			double remainScore = 0;
			int levelPoints = 0;
			if (nextLevel.equalsIgnoreCase(supportlevelArr.get(1))) { // silver
				remainScore = (BRONZE_MAX + 1) - score;
				progressLevel.setMax(BRONZE_MAX);
				levelPoints = (int) (((double) BRONZE_MAX) - remainScore);
			} else if (nextLevel.equalsIgnoreCase(supportlevelArr.get(2))) { // gold
				remainScore = (SILVER_MAX + 1) - score;
				progressLevel.setMax(SILVER_MAX);
				levelPoints = (int) (((double) SILVER_MAX) - remainScore);
			} else if (nextLevel.equalsIgnoreCase(supportlevelArr.get(3))) { // platinum
				remainScore = (PLATINUM_MIN) - score;
				progressLevel.setMax(PLATINUM_MIN);
				levelPoints = (int) (((double) PLATINUM_MIN) - remainScore);
			} else {

				// No next level, meaning the top entry or an unknown level: a bar with maximum 1
				// at progress 1 shows as full.
				progressLevel.setMax(1);
				levelPoints = 1;
			}

			// The font size follows the longer of the two level labels; see
			// setTextSizeonUserStatusBar.
			setTextSizeonUserStatusBar(currentLevelText.length(),
					mSupporterMaxLevelTxt.getText().toString().length());
			NumberFormat nf = new DecimalFormat("#,###");
			DecimalFormat df = new DecimalFormat("#.#");
			// When there is a next-level label, the upgrade text uses #,### grouping and the
			// client's coin name in upper case, for example "15,001 COINS TO " followed by the
			// next label. An empty label shows the congratulations string instead.
			if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
				textviewUpgradeLevel.setText(nf.format(remainScore)
						+ " "
						+ AppSession.getInstance().getObvoMexClient()
								.getCoins_name().toUpperCase() + " TO "
						+ mSupporterMaxLevelTxt.getText().toString());
			} else {
				textviewUpgradeLevel
						.setText(getString(R.string.congrats_text));
			}

			// Points are truncated to a whole number and then shortened by
			// StringUtils.formatRelativeNumber.
			mUserPoints.setText(StringUtils.formatRelativeNumber((long) score));
			mUserPointsTxt.setText(getString(R.string.liftime).toUpperCase()
					+ "\n"
					+ AppSession.getInstance().getObvoMexClient()
							.getCoins_name().toUpperCase());
			// The value is set directly. The animation runs only on the first render, so repeated
			// refreshes from onResume do not replay it.
			progressLevel.setProgress(levelPoints);
			if (!mIsProgressAnimated) {
				AppUtils.progressBarAnimation(progressLevel, levelPoints);
				mIsProgressAnimated = true;
			}

		}
	}

	/**
	 * Loads the call-to-action buttons for the current location and, for registered users only,
	 * for their age and gender. If some card buttons sell a product not yet purchased, their SKU
	 * details are fetched first and onSkuDetails later shows pendingCTAButtonBeans. Otherwise,
	 * cards already bought are flagged and the buttons are shown at once. An error or an empty
	 * list hides the grid.
	 */
	private void requestCTAButtonList() {

		// The location is read only while the fragment is alive, and this needs the host to be
		// HomeActivity. Otherwise the stored latitude and longitude, possibly null, are sent as
		// they are.
		if (this.isAlive()) {
			Location clocation = ((HomeActivity) getActivity())
					.getCurrentLoacationObject();
			if (clocation != null) {
				latitude = "" + clocation.getLatitude();
				longitude = "" + clocation.getLongitude();
			}
		}

		// DateUtils.formatBirthDate puts the stored birth date into MM/dd/yyyy. The age is then
		// the difference of calendar years between today and that birth year. It stays null for
		// guests or a blank birth date. Gender is sent in lower case.
		String userAge = null;
		String userGender = null;
		if (AppSession.getInstance().getMainUser() != null
				&& !AppSession.getInstance().getMainUser().isGuest()) {
			if (!StringUtils.isBlank(AppSession.getInstance().getMainUser()
					.getBirthDate())) {
				String birthDate = DateUtils.formatBirthDate(AppSession
						.getInstance().getMainUser().getBirthDate());
				DateTime birthDay = DateTime.parse(birthDate,
						DateTimeFormat.forPattern("MM/dd/yyyy"));
				userAge = "" + DateTime.now().minusYears(birthDay.year().get())
						.getYear();
			}

			if (!StringUtils.isBlank(AppSession.getInstance().getMainUser()
					.getGender())) {
				userGender = AppSession.getInstance().getMainUser().getGender()
						.toLowerCase();
			}
		}

		RestContext.getCTAButtonDataAsync(latitude, longitude, userAge,
				userGender, new OnResultListener<Response>() {
					@Override
					public void onResult(Response result) {
						if (!result.isSuccess()) {
							gridviewCategories.setVisibility(View.GONE);
							showResponseError(result);
						} else {
							final ResponseList<CTAButtonBean> btnBeans = (ResponseList<CTAButtonBean>) result;
							if (btnBeans != null && btnBeans.size() > 0) {
								// Only card buttons with a non-empty product ID that is absent
								// from the purchased map need pricing. The flag tells onSkuDetails
								// which pending set the answer belongs to.
								listProductIdsOfCTA = getProductIdFromCTAButtonList(btnBeans);
								if (listProductIdsOfCTA.size() > 0) {
									pendingCTAButtonBeans = btnBeans;
									isCalledFromCTAButton = true;
									fetchSkuDetail(listProductIdsOfCTA);
								} else {
									addPurchasedProductsInCTAButtonResponse(btnBeans);
									displayCTAButtonData(btnBeans);
								}
							} else {
								gridviewCategories.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * Sets the purchased flag on each button card whose product ID is a key of the purchased map.
	 * Nothing happens if the list or the map is null, and no flag is ever cleared.
	 */
	private void addPurchasedProductsInCTAButtonResponse(
			ResponseList<CTAButtonBean> btnBeans) {
		HashMap<String, Sku> hashMap = InAppItemsBean.getInstance()
				.getPurchasedItems();
		if (btnBeans != null && hashMap != null) {
			for (CTAButtonBean ctaButtonBean : btnBeans) {
				NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
				if (newsFeedItem != null
						&& !TextUtils.isEmpty(newsFeedItem.getProductId())) {
					if (hashMap.containsKey(newsFeedItem.getProductId())) {
						newsFeedItem.setPurchased(true);
					}
				}
			}
		}
	}

	/**
	 * Asks the billing manager for in-app SKU details under this fragment's token. The answer
	 * arrives later in onSkuDetails, where the flags decide which pending set it fills.
	 */
	private void fetchSkuDetail(ArrayList<String> productIds) {
		mBaseActivity.getBillingManager().requestSkuDetails(
				billingManagerRequestToken, productIds,
				"inapp");
	}

	/**
	 * Collects product IDs of card buttons that still need pricing. Example: three card buttons
	 * with IDs p1, p2 and blank, where p1 is already purchased, give [p2]. If the purchased map is
	 * null, no ID qualifies, and the buttons are shown without a SKU lookup. Duplicate IDs are
	 * kept.
	 */
	private ArrayList<String> getProductIdFromCTAButtonList(
			ResponseList<CTAButtonBean> btnBeans) {
		ArrayList<String> listProductId = new ArrayList<String>();
		HashMap<String, Sku> hashMapPurchasedItem = InAppItemsBean
				.getInstance().getPurchasedItems();
		for (CTAButtonBean ctaButtonBean : btnBeans) {
			NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
			if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")
					&& (newsFeedItem != null)
					&& (newsFeedItem.getProductId() != null)
					&& (!newsFeedItem.getProductId().equals(""))
					&& (hashMapPurchasedItem != null && !hashMapPurchasedItem
							.containsKey(newsFeedItem.getProductId()))) {
				listProductId.add(newsFeedItem.getProductId());
			}
		}
		return listProductId;
	}

	/**
	 * Appends to the adapter's list instead of replacing it, so each call adds the given buttons
	 * after any already shown.
	 */
	private void displayCTAButtonData(ResponseList<CTAButtonBean> btnBeans) {
		gridviewCategories.setVisibility(View.VISIBLE);
		listCTAButton.addAll(btnBeans);
		categoryAdapter.notifyDataSetChanged();
	}

	private void initializeWebView() {
	}

	/**
	 * Fetches the optional HTML widget and shows it in mWebview inside a black, margin-free page.
	 * The location is read on the calling thread. Age and gender are worked out on a background
	 * thread, and then RestContext.getHtmlWidget reports through a callback. The widget background
	 * is set on the UI thread. The enabled flag and the content decide whether the web view and
	 * its frame are shown.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private void loadHtmlWidget() {

		if (this.isAlive()) {
			Location clocation = ((HomeActivity) getActivity())
					.getCurrentLoacationObject();
			if (clocation != null) {
				latitude = "" + clocation.getLatitude();
				longitude = "" + clocation.getLongitude();
			}
		}
		new Thread(new Runnable() {
			public void run() {
				String userAge = null;
				String userGender = null;
				if (AppSession.getInstance().getMainUser() != null
						&& !AppSession.getInstance().getMainUser().isGuest()) {
					if (!StringUtils.isBlank(AppSession.getInstance()
							.getMainUser().getBirthDate())) {
						String birthDate = DateUtils.formatBirthDate(AppSession
								.getInstance().getMainUser().getBirthDate());
						DateTime birthDay = DateTime.parse(birthDate,
								DateTimeFormat.forPattern("MM/dd/yyyy"));
						userAge = "" + DateTime.now()
								.minusYears(birthDay.year().get()).getYear();
					}

					if (!StringUtils.isBlank(AppSession.getInstance()
							.getMainUser().getGender())) {
						userGender = AppSession.getInstance().getMainUser()
								.getGender().toLowerCase();
					}
				}

				RestContext.getHtmlWidget(latitude, longitude, userAge,
						userGender, new OnResultListener<Response>() {
							@Override
							public void onResult(Response response) {
								if (!response.isSuccess()) {
									showResponseError(response);
								} else {
									final HomeScreenHtmlWidget homeScreenHtmlWidget = (HomeScreenHtmlWidget) response;
									if (homeScreenHtmlWidget != null) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The fill comes from the darkest color resource and
												// the border from the widget setting, defaulting to
												// grey.
												int fillColor = mBaseActivity
														.getResources()
														.getColor(
																R.color.darkest);
												int borderColor = Color
														.parseColor("#A9A9A9");
												try {
													borderColor = Color
															.parseColor(homeScreenHtmlWidget
																	.getWidget_border());
												} catch (Exception e) {
												}

												mHtmlWidgetLayout
														.setBackground(AppUtils
																.getFillDrawable(
																		mBaseActivity,
																		fillColor,
																		borderColor,
																		null));
											}
										});

										// The web view follows the enabled flag even when the
										// widget body is blank. The frame below needs both the
										// flag and non-blank content.
										mWebview.setVisibility(homeScreenHtmlWidget
												.isHs_widget_enabled() ? View.VISIBLE
												: View.GONE);

										if (homeScreenHtmlWidget
												.isHs_widget_enabled()
												&& !StringUtils
														.isBlank(homeScreenHtmlWidget
																.getHs_widget())) {
											mHtmlWidgetLayout
													.setVisibility(View.VISIBLE);
											// Wraps the server's markup in a full page with zero
											// margin and padding and a black background, so the
											// widget fills its frame edge to edge.
											String htmlwidget = "<!DOCTYPE html>\n"
													+ "<html>\n"
													+ "<body>\n"
													+ "<style type=\"text/css\">\n"
													+ "html, body {\n"
													+ "width:100%;\n"
													+ "height: 100%;\n"
													+ "background: #000000;"
													+ "margin: 0px;\n"
													+ "padding: 0px;\n"
													+ "}\n" + "</style>\n"
													+ homeScreenHtmlWidget
															.getHs_widget()
													+ "\n" + "</body>\n"
													+ "</html>";
											// A null base URL with UTF-8 text/html loads the built
											// string directly.
											mWebview.loadDataWithBaseURL(null,
													htmlwidget, "text/html",
													"UTF-8", null);
											// The initial zoom fits the widget's declared pixel
											// width to the width available; see getScale.
											if (isAlive()) {
												mWebview.setPadding(0, 0, 0, 0);
												mWebview.setInitialScale(getScale(homeScreenHtmlWidget
														.getHs_widget()));
											}

											// Link click listener
											mWebview.setWebViewClient(new WebViewClient() {
												// Every link tap is intercepted. A guest on a
												// restricted widget gets the guest warning; everyone
												// else has the link opened through
												// ApplicationPager.openLink. Returning true keeps
												// the WebView from loading the URL itself.
												@Override
												public boolean shouldOverrideUrlLoading(
														WebView view, String url) {
													if (AppSession
															.getInstance()
															.getMainUser()
															.isGuest()
															&& homeScreenHtmlWidget
																	.isRestrictedByAgeOrGender()) {
														mBaseActivity
																.checkGuestUserWithWarning();
													} else {
														ApplicationPager
																.openLink(
																		getActivity(),
																		url); // External
																				// browser
													}
													return true; // then it is
																	// not
																	// handled by
																	// default
																	// action
												}
											});

										} else {
											mHtmlWidgetLayout
													.setVisibility(View.GONE);
										}
									}
								}
							}
						});
			}
		}).start();
	}

	// Get initial zoom percent for content html
	@SuppressWarnings("deprecation")
	private int getScale(String htmlString) {
		// The available width is the display width minus the horizontal padding of the root and
		// the widget frame, plus the web view's left padding. Example: a 1080 px display with 40
		// px of padding and a widget width="640" gives 1040 / 640 = 1.625, returned as 162. A
		// content width of 0, from no width or a percentage width, returns 0, and so does any
		// exception.
		Display display = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();

		int extraPadding = rooLayout.getPaddingLeft()
				+ rooLayout.getPaddingRight()
				+ mHtmlWidgetLayout.getPaddingLeft()
				+ mHtmlWidgetLayout.getPaddingRight()
				+ mWebview.getPaddingLeft();

		try {
			double webviewWidth = width - extraPadding;
			double iframehtmlwidth = getContentWidth(htmlString);
			int scale;
			if (iframehtmlwidth == 0) {
				scale = 0;
			} else {
				Double val = new Double((webviewWidth / iframehtmlwidth));
				// Multiplying by 100 and truncating turns the ratio into the whole percent that
				// WebView.setInitialScale takes.
				scale = Double.valueOf(100 * val).intValue();
			}
			return scale;
		} catch (Exception e) {
			return 0;
		}
	}

	// Get the content html width
	private double getContentWidth(String iframehtml) {
		// Reads a pixel width from the widget markup. If the text contains width="N% anywhere, the
		// result is 0, so percentage layouts are not scaled. Otherwise the first width="N match is
		// parsed after its seven leading characters, so width="480" gives 480. Null markup or no
		// width gives 0.
		double contentWidth = 0.0;

		if (iframehtml != null) {
			Pattern Pat = Pattern.compile("width=\"\\d+%");
			Matcher matcher = Pat.matcher(iframehtml);
			if (!matcher.find()) {
				Pat = Pattern.compile("width=\"\\d+");
				matcher = Pat.matcher(iframehtml);
				if (matcher.find()) {
					String length = matcher.group();
					contentWidth = Integer.parseInt(length.substring(7));
				}
			}
		}
		return contentWidth;

	}

	/**
	 * Switches the header between the registered and guest layouts. For a registered user it draws
	 * at once from the cached user. It then fetches the user again on a background thread and
	 * redraws on the UI thread with the server's score and level. Taps on the header open the
	 * profile only with the tab bar enabled. For guests the touch listeners are cleared.
	 */
	private void showRequriedView() {
		if (!isGuestUser()) {
			layoutGuestUser.setVisibility(View.GONE);
			layoutRegisteredUser.setVisibility(View.VISIBLE);
			if (Constants.IS_TAB_BAR_ENABLED) {
				layoutTopHeader.setOnTouchListener(mDimTouchListener);
				layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
			}
			// The fetched values are copied into both this object and the session's main user.
			final MainUser mainUser = AppDelegate.getUserManager().getUser();
			// -------------------------- getting user --------------------------
			new Thread(new Runnable() {
				public void run() {
					final Response userResponse = RestContext
							.getUser(AppSession.getInstance().getMainUser()
									.getId());
					if (userResponse.isSuccess()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (AppSession.getInstance().getMainUser() != null
										&& mainUser != null) {

									mainUser.setScore(((MainUser) userResponse)
											.getScore());
									mainUser.setLevel(((MainUser) userResponse)
											.getLevel());

									AppSession
											.getInstance()
											.getMainUser()
											.setScore(
													((MainUser) userResponse)
															.getScore());
									AppSession
											.getInstance()
											.getMainUser()
											.setLevel(
													((MainUser) userResponse)
															.getLevel());

									// The coin balance is copied from the server only when either
									// local copy is below 1100. Otherwise both local balances stay
									// as they are. Example: local 900 and server 1500 sets both to
									// 1500, while 2000 on both keeps 2000.
									if (mainUser.getCoinBalance() < 1100
											|| AppSession.getInstance()
													.getMainUser()
													.getCoinBalance() < 1100) {
										mainUser.setCoinBalance(((MainUser) userResponse)
												.getCoinBalance());
										AppSession
												.getInstance()
												.getMainUser()
												.setCoinBalance(
														((MainUser) userResponse)
																.getCoinBalance());
									}

									updateUI(mainUser);

								}
							}
						});
					}
				}
			}).start();
			// Draws at once from cached data. The thread above redraws only if the fetch succeeds,
			// so a failed fetch leaves this first render.
			updateUI(mainUser);
		} else {
			layoutGuestUser.setVisibility(View.VISIBLE);
			layoutRegisteredUser.setVisibility(View.GONE);
			layoutTopHeader.setOnTouchListener(null);
			layoutRegisteredUser.setOnTouchListener(null);
		}
	}

	/**
	 * Counts any failure to read the session user, such as no user at all, as a guest, and prints
	 * the exception.
	 */
	private boolean isGuestUser() {
		boolean isGuseUser = true;
		try {
			isGuseUser = AppSession.getInstance().getMainUser().isGuest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isGuseUser;
	}

	/**
	 * Hands the carousel cards to the slider on the UI thread. The carousel gets a darkest-color
	 * fill with the response's border color or grey. listCarousalCards keeps the cards for later
	 * purchase updates, the loading spinner is hidden, and a Content Viewed event is recorded for
	 * each card.
	 */
	private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int fillColor = ContextCompat.getColor(mBaseActivity,
						R.color.darkest);
				int borderColor;
				try {
					borderColor = Color.parseColor(newsFeedResponse
							.getCarouselBorderColor());
				} catch (Exception e) {
					borderColor = Color.parseColor("#A9A9A9");
				}
				mCarousalView.setBackground(AppUtils.getFillDrawable(
						mBaseActivity, fillColor, borderColor, null));
				listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse
						.getCards();
				mCarousalView.addSlider(listCarousalCards);
				if (carousalProgressBar != null) {
					carousalProgressBar.setVisibility(View.GONE);
				}
				for (NewsFeedItem item : newsFeedResponse.getCards()) {
					AppDelegate
							.getInstance()
							.getAnalyticsProvider()
							.recordEvent(
									"Content Viewed",
									AppUtils.getEventProps(null, null, item));
				}
			}
		});
	}

	/**
	 * Identifies the latest carousel request. In the path without a SKU lookup, a background
	 * result is applied only if its captured tag still matches, so a newer request wins over a
	 * slower older one.
	 */
	private String requestTag;

	// 1) Get all cards for home screen carousel
	private void requestHomeScreenCarouselFeeds() {
		// Loads the carousel on a background thread in three steps: an OAuth access token, then
		// the home feed, then the user's subscriptions. When the feed or subscription call fails,
		// the error is shown and the spinner hidden. Cards selling unpurchased products wait for
		// SKU details through onSkuDetails; otherwise purchased cards are flagged and the cards
		// are shown.
		requestTag = UUID.randomUUID().toString();
		final String currentRequestTag = requestTag;
		if (isAlive()) {
			Location clocation = ((HomeActivity) getActivity())
					.getCurrentLoacationObject();
			if (clocation != null) {
				latitude = "" + clocation.getLatitude();
				longitude = "" + clocation.getLongitude();
			}
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					// startTime is reset here, so the later log measures only this request.
					startTime = System.currentTimeMillis();
					OAuthAccessToken accessToken = ObvoMexOAuthManager
							.getAccessToken();
					// Without a token, only a warning is shown: no feed is requested and the
					// spinner stays visible.
					if (accessToken == null) {
						showWarningDialog("unable to retrieve access token");
					} else {

						String userAge = null;
						String userGender = null;
						if (AppSession.getInstance().getMainUser() != null
								&& !AppSession.getInstance().getMainUser()
										.isGuest()) {
							if (!StringUtils.isBlank(AppSession.getInstance()
									.getMainUser().getBirthDate())) {
								String birthDate = DateUtils
										.formatBirthDate(AppSession
												.getInstance().getMainUser()
												.getBirthDate());
								DateTime birthDay = DateTime.parse(birthDate,
										DateTimeFormat
												.forPattern("MM/dd/yyyy"));
								userAge = "" + DateTime.now()
										.minusYears(birthDay.year().get())
										.getYear();
							}

							if (!StringUtils.isBlank(AppSession.getInstance()
									.getMainUser().getGender())) {
								userGender = AppSession.getInstance()
										.getMainUser().getGender().toLowerCase();
							}
						}

						final Response homeScreenCarouselFeedsResponse = RestContext
								.getHomeScreenFeeds(
										accessToken.getAccessToken(), latitude,
										longitude, userAge, userGender);
						if (!homeScreenCarouselFeedsResponse.isSuccess()) {
							showResponseError(homeScreenCarouselFeedsResponse);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (carousalProgressBar != null) {
										carousalProgressBar
												.setVisibility(View.GONE);
									}

								}
							});

						} else {
							final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) homeScreenCarouselFeedsResponse;
							Response subscriptionsResponse = RestContext
									.getUserSubscriptions();
							if (!subscriptionsResponse.isSuccess()) {
								showResponseError(subscriptionsResponse);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (carousalProgressBar != null) {
											carousalProgressBar
													.setVisibility(View.GONE);
										}

									}
								});

							} else {
								Log.d("afgt",
										"Execution time requestHomeScreenCarouselFeeds : "
												+ (System.currentTimeMillis() - startTime)
												/ 1000);
								final ResponseList<UserSubscription> subscriptions = (ResponseList<UserSubscription>) subscriptionsResponse;
								// An empty subscription list clears the session user's VIP flag,
								// and any entry sets it.
								AppSession.getInstance().getMainUser()
										.setVipUser(subscriptions.size() > 0);
								// The SKU path stores the response for onSkuDetails and does not
								// compare request tags.
								listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse
										.getCards());
								if (listProductIdsOfCarousal.size() > 0) {
									pendingCarousalListData = newsFeedResponse;
									isCalledFromCarouselFeeds = true;
									fetchSkuDetail(listProductIdsOfCarousal);
								} else {
									if (currentRequestTag
											.equals(requestTag)) {
										addPurchasedProductsInCarousalFeedResponse(newsFeedResponse
												.getCards());
										onNewsFeedResponse(newsFeedResponse);
									}
								}

							}
						}
					}
				} catch (Exception e) {
					// Any exception in the chain is printed and ends this request, leaving the
					// carousel unfilled.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sets the purchased flag on carousel cards whose product ID is a key of the purchased map. A
	 * null card list or map leaves every card as it is.
	 */
	private void addPurchasedProductsInCarousalFeedResponse(
			List<NewsFeedItem> cards) {
		HashMap<String, Sku> hashMap = InAppItemsBean.getInstance()
				.getPurchasedItems();
		if (cards != null && hashMap != null) {
			for (NewsFeedItem newsFeedItem : cards) {
				if (!TextUtils.isEmpty(newsFeedItem.getProductId())) {
					if (hashMap.containsKey(newsFeedItem.getProductId())) {
						newsFeedItem.setPurchased(true);
					}
				}
			}
		}
	}

	/**
	 * Collects non-empty product IDs that are not already purchased, in card order, keeping
	 * duplicates. Example: cards with IDs a, b and blank, where a is purchased, give [b].
	 */
	private ArrayList<String> getProductIdFromCarousalList(
			List<NewsFeedItem> cards) {
		ArrayList<String> productIds = new ArrayList<String>();
		HashMap<String, Sku> hashMapPurchasedItems = InAppItemsBean
				.getInstance().getPurchasedItems();
		for (NewsFeedItem newsFeedItem : cards) {
			String productId = newsFeedItem.getProductId();
			if (productId != null && !productId.equals("")
					&& !hashMapPurchasedItems.containsKey(productId)) {
				productIds.add(newsFeedItem.getProductId());
			}
		}
		return productIds;
	}

	/**
	 * Returns false for every press, so this fragment never reports a back press as consumed.
	 */
	@Override
	public boolean onBackButtonPressed() {

		return false;
	}

	// 2) Get featured feeds for feed topics area
	private void requestFeaturedFeeds() {

		// Loads feed topics for the pager and their theme. The main feed's theme is saved to
		// SharedPref and its header color applied to the action bar; a blank color gives the
		// default colored bar. A new FTThemeBean built from the response goes into the session
		// before the pager is built, so the closing updateFeedTopicsTheme call sees it. A null
		// topic list hides the pager area.
		if (this.isAlive()) {
			Location clocation = ((HomeActivity) getActivity())
					.getCurrentLoacationObject();
			if (clocation != null) {
				latitude = "" + clocation.getLatitude();
				longitude = "" + clocation.getLongitude();
			}
		}

		new Thread(new Runnable() {
			public void run() {
				String userAge = null;
				String userGender = null;
				if (AppSession.getInstance().getMainUser() != null
						&& !AppSession.getInstance().getMainUser().isGuest()) {
					if (!StringUtils.isBlank(AppSession.getInstance()
							.getMainUser().getBirthDate())) {
						String birthDate = DateUtils.formatBirthDate(AppSession
								.getInstance().getMainUser().getBirthDate());
						DateTime birthDay = DateTime.parse(birthDate,
								DateTimeFormat.forPattern("MM/dd/yyyy"));
						userAge = "" + DateTime.now()
								.minusYears(birthDay.year().get()).getYear();
					}

					if (!StringUtils.isBlank(AppSession.getInstance()
							.getMainUser().getGender())) {
						userGender = AppSession.getInstance().getMainUser()
								.getGender().toLowerCase();
					}
				}

				RestContext.getFeaturedFeedListAsync(latitude, longitude,
						userAge, userGender, new OnResultListener<Response>() {

							@Override
							public void onResult(Response response) {
								if (!response.isSuccess()) {
									showResponseError(response);
								} else {
									FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) response;

									FeaturedFeeds mainFeedThemeInfo = featuredFeedsMain
											.getMain_feed();

									if (mainFeedThemeInfo != null) {
										// Save main theme info
										SharedPref
												.getInstance(getActivity())
												.saveMainThemeInfoObject(
														mainFeedThemeInfo);
										if (StringUtils
												.isBlank(mainFeedThemeInfo
														.getHeader_theme_color())) {
											if (isAlive()) {
												ActionBarUtils
														.makeActionBarThemeColored(mBaseActivity);
											}
										} else {
											if (isAlive()) {
												ActionBarUtils
														.setColor(
																mBaseActivity,
																mainFeedThemeInfo
																		.getHeader_theme_color());
											}
										}
									}

									FTThemeBean ftThemeBean = new FTThemeBean();
									ftThemeBean.setFtTitle(featuredFeedsMain
											.getFt_title());
									ftThemeBean.setFtFont(featuredFeedsMain
											.getFt_font());
									ftThemeBean.setFtBoxFill(featuredFeedsMain
											.getFt_box_fill());
									ftThemeBean
											.setFtBoxBorder(featuredFeedsMain
													.getFt_box_border());
									ftThemeBean
											.setFtApplyTexture(featuredFeedsMain
													.getFt_apply_texture());

									// Stored in the session so updateFeedTopicsTheme, and any
									// later bind of this screen, can style the topic box.
									AppSession.getInstance().setFtThemeBean(
											ftThemeBean);
									List<FeaturedFeeds> featuredFeedsList = featuredFeedsMain
											.getFeatured_feeds();
									if (featuredFeedsList != null) {
										// Add main feed in feed topics

										if (mBaseActivity != null && Constants.IS_TAB_BAR_ENABLED) {
											((HomeActivity) mBaseActivity)
													.makeVisibleHomeIcon(featuredFeedsList
															.size());
										}
										// Unless the response hides the main feed, it is put first
										// with id -1. The insert is skipped when the first topic
										// already has id -1. For example, topics [7, 9] become
										// [-1, 7, 9], while [-1, 7, 9] stays as it is. If the
										// response has no main feed, a default entry named after
										// the client plus " (All News)" is created.
										if (!featuredFeedsMain
												.isHide_main_feed()) {
											if (featuredFeedsList.size() == 0
													|| (featuredFeedsList
															.size() > 0 && featuredFeedsList
															.get(0).get_id() != -1)) {
												FeaturedFeeds allNewsFeed = featuredFeedsMain
														.getMain_feed();

												if (allNewsFeed == null) { // set
																			// by
																			// default
																			// all
																			// news
													allNewsFeed = new FeaturedFeeds();
													allNewsFeed
															.setName(getString(R.string.client_name)
																	+ " (All News)");
												}
												allNewsFeed.set_id(-1);
												featuredFeedsList.add(0,
														allNewsFeed);
											}
										}

										// A list that is still empty after that step hides the
										// area, though the adapter is still set with zero pages.
										if (featuredFeedsList.size() == 0) {
											mViewPagerLayout
													.setVisibility(View.GONE);
										}

										mViewPager.setAdapter(new ScreenSlidePagerAdapter(
												getChildFragmentManager(),
												featuredFeedsList));
										updateFeedTopicsTheme();
									} else {
										mViewPagerLayout
												.setVisibility(View.GONE);
									}
								}
							}
						});
			}
		}).start();
	}

	/**
	 * Plain holder of an image, a title and a badge string, all public and set once by the
	 * constructor.
	 */
	public class FeedBean {
		public String image;
		public String title;
		public String badge;

		public FeedBean(String image, String title, String badge) {
			this.image = image;
			this.title = title;
			this.badge = badge;
		}
	}

	/**
	 * Pages the topic list three per page. Each page fragment receives the whole list, its page
	 * index and the page count, and is handed mViewPager.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

		List<FeaturedFeeds> featureFeedList;

		public ScreenSlidePagerAdapter() {
			super(getChildFragmentManager());

		}

		public ScreenSlidePagerAdapter(FragmentManager fm,
				List<FeaturedFeeds> featureFeed) {
			super(fm);
			featureFeedList = featureFeed;
		}

		/**
		 * Builds the page for a position, using mNumPages as the latest getCount computed it.
		 */
		@Override
		public Fragment getItem(int position) {
			ScreenSlidePageFragment screenSlidePageFragment = ScreenSlidePageFragment
					.getInstance(position, featureFeedList, mNumPages);
			screenSlidePageFragment.setViewPager(mViewPager);
			return screenSlidePageFragment;
		}

		/**
		 * Rounds the topic count up to whole pages of three and stores the result in mNumPages. 7
		 * topics give 7 / 3 = 2, plus 1 for the remainder, so 3 pages; 6 give exactly 2; 0 give 0.
		 */
		@Override
		public int getCount() {
			mNumPages = featureFeedList.size() / 3;
			if (featureFeedList.size() % 3 > 0) {
				mNumPages = mNumPages + 1;
			}
			return mNumPages;
		}
	}

	/**
	 * Handles a carousel tap. It records a Content Clicked event with the community name and, when
	 * the tapped object is a card, its type, title and access text. It then runs the same handling
	 * as a card button. The caller object is cast to NewsFeedItem, so the carousel must pass
	 * cards.
	 */
	@Override
	public void onClick(View v, Object caller, int position) {
		NewsFeedItem item = (NewsFeedItem) caller;
		HashMap<String, Object> props = new HashMap<String, Object>();
		props.put("Community", AppSession
				.getInstance().getCommunity().getName());
		if (item != null) {
			props.put("Content Type", item.getType());
			props.put("Post Name Carousel",
					item.getDisplayTitle());
			if (item.getAccess() != null) {
				props.put("Content Restriction", item
						.getAccess().getAccessLevelDisplayText());
			}
		}
		AppDelegate
				.getInstance()
				.getAnalyticsProvider()
				.recordEvent("Content Clicked",
						props);

		onCardClicked(item);
	}

	/**
	 * Opens an article in order of preference: an external URL as a link, else inline HTML in the
	 * in-app web view under the item's title, else the feed screen. The first two paths award the
	 * read-article amount when the client defines coin rewards, subject to the daily cap in
	 * rewardCoins.
	 */
	private void openArticle(NewsFeedItem item) {
		if (item.getContent() != null
				&& !StringUtils.isBlank(item.getContent().getUrl())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient()
						.getCoin_earned().getRead_article(), item.getType(),
						"");
			}
			ApplicationPager.openLink(mBaseActivity, item.getContent()
					.getUrl());
		} else if (item.getContent() != null
				&& !StringUtils.isBlank(item.getContent().getInternalContent())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient()
						.getCoin_earned().getRead_article(), item.getType(),
						"");
			}
			ApplicationPager.openWebView(mBaseActivity, item.getContent()
					.getInternalContent(), "article", item.getContent()
					.getIc_title());
		} else {
			openFeedActivity(item);
		}
	}

	/**
	 * For registered users, first rewards watching, subject to the video interval in rewardCoins.
	 * Non-VR videos play through AppUtils.playVideo behind a wait dialog when
	 * AppDelegate.isAvpEnabled is true. Otherwise they go to any app that handles ACTION_VIEW on
	 * the URL. VR-enabled videos start the VR player activity with the URL plus preview image,
	 * title and caption extras.
	 */
	private void playVideo(NewsFeedItem item) {
		if (!AppSession.getInstance().getMainUser().isGuest()
				&& AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
			rewardCoins(AppSession.getInstance().getObvoMexClient()
					.getCoin_earned().getWatch_video(), item.getType(), "");
		}
		String url = item.getContent().getUrl();
		if (!item.getContent().isVREnabled()) {
			if (AppDelegate.getInstance().isAvpEnabled()) {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideo(item, mActivity, this);
			} else {
				Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
				playVideoIntent.setData(Uri.parse(item.getContent().getUrl()));
				startActivity(playVideoIntent);
			}
		} else {
			Intent playVideoIntent = new Intent(getActivity(),
					RiverVRUnityPlayerActivity.class);
			playVideoIntent.setData(Uri.parse(url));
			playVideoIntent.putExtra("previewURL", item.getContent().getImages()
					.getThumbnail().getOriginalUrl());
			playVideoIntent.putExtra("title", item.getContent().getTitle());
			playVideoIntent.putExtra("description", item.getContent()
					.getCaption());
			playVideoIntent.setFlags(android.R.id.background);
			startActivity(playVideoIntent);
		}
	}

	/**
	 * Decides whether a card may open now. A guest on an age- or gender-restricted card gets the
	 * guest warning, and its result is the answer. Otherwise, unlock types 4, 7, 2, 1, 3 and 6
	 * each start their own flow once the guest check passes, and return false. Every other type
	 * returns true. The saved pending card is cleared first, and types 4 and 7 save the current
	 * card after showing the VIP dialog.
	 */
	private boolean userHasAccess(NewsFeedItem item) {
		boolean hasAccess = false;
		if (AppSession.getInstance().getMainUser().isGuest()
				&& item.isRestrictedByAgeOrGender()) {
			hasAccess = mBaseActivity.checkGuestUserWithWarning();
		} else {
			SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
			int unlockType = item.getUnlockType();
			if (unlockType == 4
					|| unlockType == 7) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					new DialogActivity.Builder(getActivity())
							.fragmentClass(BecomeVIPFragment.class)
							.dimBackground(true) // Will dim the background
							.enableCloseButton(true) // Will show close button
							.show();
					SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(item);
				}
			} else if (unlockType == 2) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					new DialogActivity.Builder(getActivity())
							.fragmentClass(BecomeVIPFragment.class)
							.dimBackground(true) // Will dim the background
							.enableCloseButton(true) // Will show close button
							.show();
				}
			} else if (unlockType == 1) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					unlockCoinCard(item);
				}
			} else if (unlockType == 3) {
				String coinsName = "coins";
				if (AppSession.getInstance().getObvoMexClient() != null
						&& !StringUtils.isBlank(AppSession.getInstance()
								.getObvoMexClient().getCoins_name())) {
					coinsName = AppSession.getInstance().getObvoMexClient()
							.getCoins_name();
				}
				if (mBaseActivity.checkGuestUserWithWarning()) {
					// The OK button is colored after show(), because an AlertDialog's buttons
					// exist only once it is shown; the null check covers a missing button.
					Button okButton = new AlertDialog.Builder(getActivity())
							.setMessage(
									getString(
											R.string.warning_msg_not_enough_status,
											coinsName))
							.setNeutralButton(R.string.button_ok, null).show()
							.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (okButton != null) {
						okButton.setTextColor(getResources().getColor(
								R.color.obvomex_primary_color));
					}
				}
			} else if (unlockType == 6) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					Sku sku = item.getSku();
					// A card without SKU details has no price to show, so every ID gathered in
					// arrayListProductIdNotHavingSku is requested again instead of opening the
					// popup.
					if (sku == null) {
						fetchSkuDetailAgain();
					} else {
						showInAppPurchasePopup(item);
					}
				}
			} else {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * Requests SKU details again for every product ID whose first request came back empty. The
	 * flag makes onSkuDetails only check the answer for emptiness and show an error when nothing
	 * came back; the SKUs are not attached to cards on this path.
	 */
	private void fetchSkuDetailAgain() {
		isFetchingSkuDetailAgain = true;
		mBaseActivity.getBillingManager().requestSkuDetails(
				billingManagerRequestToken, arrayListProductIdNotHavingSku,
				"inapp");
	}

	/**
	 * Shows a full-screen purchase dialog with a transparent background and the SKU's price in its
	 * title. Buy starts an in-app purchase of that SKU under this fragment's token, if the card
	 * has a SKU. Both buttons dismiss the dialog.
	 */
	public void showInAppPurchasePopup(NewsFeedItem item) {
		final Dialog inAppDialog = new Dialog(mBaseActivity);
		inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inAppDialog.setContentView(R.layout.dialog_inapp_purchase);

		Window dialogwindow = inAppDialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogwindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogwindow.setAttributes(lp);
		dialogwindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		inAppDialog.show();
		TextView title = (TextView) inAppDialog
				.findViewById(R.id.inapp_pop_up_text);
		LinearLayout layout = (LinearLayout) inAppDialog
				.findViewById(R.id.emoji_root_layout);
		Button buyButton = (Button) inAppDialog
				.findViewById(R.id.button_buy_inapp);

		final Sku sku = item.getSku();
		if (sku != null) {
			title.setText(mBaseActivity.getString(
					R.string.inapp_purchase_title, sku.getPrice()));
		}

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sku != null) {
					mBaseActivity.getBillingManager().requestPurchase(
							billingManagerRequestToken, sku.getSku(),
							"inapp");
				}
				inAppDialog.dismiss();
			}
		});

		Button cancelButton = (Button) inAppDialog
				.findViewById(R.id.button_cancel_inapp);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inAppDialog.dismiss();
			}
		});
	}

	/**
	 * Credits coins for opening content and limits how often. Products and articles are each
	 * capped at two rewards per calendar day. The stored date is compared with today, and a new
	 * day resets both counters, so a third article on the same day returns early. Videos, and
	 * social items with a video sub-type, are credited only when
	 * AppUtils.isTimeIsGreatorThanThreeMinute accepts the gap since the saved reward time, which
	 * is then updated. Other types are credited with no limit.
	 */
	private void rewardCoins(int coinValueToReward, String type, String subType) {
		String today = DateUtils.getTodayDate();
		if (type.toLowerCase().equals("product")
				|| type.toLowerCase().equals("article")) {
			if (SharedPref.getInstance(getActivity()).getCurrentDate() != null
					&& today.equals(SharedPref.getInstance(getActivity())
							.getCurrentDate())) {
				if ((type.toLowerCase().equals("product") && SharedPref
						.getInstance(getActivity()).getProductCount() >= 2)
						|| (type.toLowerCase().equals(
								"article") && SharedPref
								.getInstance(getActivity()).getArticleCount() >= 2)) {
					return;
				}
			} else {
				SharedPref.getInstance(getActivity()).setCurrentDate(today);
				SharedPref.getInstance(getActivity()).setArticleCount(0);
				SharedPref.getInstance(getActivity()).setProductCount(0);
			}

			// The counter goes up before the credit request is sent, so a failed credit still uses
			// up one of the day's two.
			if (type.toLowerCase().equals("product")
					&& SharedPref.getInstance(getActivity()).getProductCount() < 2) {
				SharedPref.getInstance(getActivity()).setProductCount(
						SharedPref.getInstance(getActivity()).getProductCount()
								+ 1);
			} else if (type.toLowerCase()
					.equals("article")
					&& SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
				SharedPref.getInstance(getActivity()).setArticleCount(
						SharedPref.getInstance(getActivity()).getArticleCount()
								+ 1);
			}

		} else if (type.toLowerCase().equals("video")
				|| (type.toLowerCase().equals("socialitem") && subType
						.equalsIgnoreCase("video"))) {

			if (!AppUtils.isTimeIsGreatorThanThreeMinute(
					System.currentTimeMillis(), SharedPref
							.getInstance(getActivity()).getTimeofVedioReward())) {
				return;
			}
			SharedPref.getInstance(getActivity()).saveTimeofVedioReward(
					System.currentTimeMillis());
		}

		CoinManager.incrementUserBalanceAsync(coinValueToReward, false,
				new OnResultListener<Response>() {
					@Override
					public void onResult(Response result) {
						// A failed credit shows a server error only while the fragment is alive.
						if (isAlive()) {
							if (!result.isSuccess()) {
								mBaseActivity
										.showMsgServerError(getString(R.string.error_message_coin_api_failed));
							}
						}
					}
				});
	}

	/**
	 * Asks the user to confirm a coin unlock. If the card costs more than the balance, a
	 * not-enough-coins message is shown. When coin purchase is allowed, OK opens the profile
	 * screen on its purchase-coin action and a Cancel button is added. Otherwise the user confirms
	 * spending the formatted cost, and OK calls requestUnlockCard. Example: cost 500 with balance
	 * 300 takes the first path; cost 300 with balance 300 takes the second.
	 */
	private void unlockCoinCard(final NewsFeedItem item) {
		String coinsStr = "coins";

		if (AppSession.getInstance().getObvoMexClient() != null) {
			coinsStr = AppSession.getInstance().getObvoMexClient()
					.getCoins_name();
		}

		final MainUser user = AppSession.getInstance().getMainUser();
		if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
			final boolean canPurchaseCoins = AppSession.getInstance()
					.getObvoMexClient().canPurchaseCoins();
			String msgForNotEnoughCoins = AppSession.getInstance()
					.getObvoMexClient().canPurchaseCoins() ? getString(
					R.string.warning_msg_not_enough_coins, coinsStr) : getString(
					R.string.warning_msg_not_enough_coins_purchase_disabled,
					coinsStr, coinsStr);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(msgForNotEnoughCoins).setNeutralButton(
							R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (canPurchaseCoins) {
										Intent profileIntent = new Intent(
												getActivity(),
												ProfileActivity.class);
										profileIntent
												.setAction("show_purchase_coin");
										startActivity(profileIntent);
									}
								}
							});

			if (canPurchaseCoins) {
				builder.setNegativeButton(R.string.cancel, null);
			}

			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();

			Button okButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (okButton != null) {
				okButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
			Button cancelButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(getString(
							R.string.warning_msg_spent_coins,
							StringUtils.formatRelativeNumber(item.getAccess()
									.getCoinAccessCost()), coinsStr))
					.setNeutralButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestUnlockCard(item);
								}
							}).setNegativeButton(R.string.cancel, null);
			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();

			Button okButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (okButton != null) {
				okButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
			Button cancelButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
		}
	}

	/**
	 * Deducts the card's coin cost through CoinManager behind a wait dialog. On success, while the
	 * fragment is alive, the card ID is added to the user's unlocked content, an UnlockContent
	 * request is sent with the user and card IDs as path parameters, and a Coins Spent event is
	 * recorded. On failure the response error is shown.
	 */
	private void requestUnlockCard(final NewsFeedItem item) {
		mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
		CoinManager.decrementUserBalanceAsync(item.getAccess()
				.getCoinAccessCost(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (isAlive()) {
					dismissProgressDialog();
					if (!result.isSuccess()) {
						showResponseError(result);
					} else {
						final MainUser user = AppSession.getInstance()
								.getMainUser();
						user.addUnlockedContent(String.valueOf(item.getId()));
						APIRequest.Builder request = RequestBuilder
								.getBuilder();
						request.setPathIds(user.getId(), item.getId());
						AppDelegate.getAPIClient().request(
								RequestType.UnlockContent, request.build());

						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("Community",
								AppSession.getInstance().getCommunity()
										.getName());
						props.put("Amount Coins", item
								.getAccess().getCoinAccessCost());
						props.put("Post Name",
								item.getDisplayTitle());
						props.put("Type",
								"unlock_card");
						AppDelegate
								.getInstance()
								.getAnalyticsProvider()
								.recordEvent(
										"Coins Spent",
										props);
					}
				}
			}
		});
	}

	@Override
	public void onReady() {
		// Not required for this class
	}

	/**
	 * After a purchase, flags the matching carousel card and CTA card as purchased and adds the
	 * product to the purchased map, so later pricing passes skip it.
	 */
	@Override
	public void onPurchase(Purchase purchase) {
		if (purchase != null) {
			String purchasedProductId = purchase.getProductId();
			if (listCarousalCards != null) {
				updateCarousalData(purchasedProductId);
			}

			if (listCTAButton != null) {
				updateCTAData(purchasedProductId);
			}

			addPurchasedProductInPurchasedList(purchasedProductId);
		}
	}

	/**
	 * Adds a bought product to the cached map with a SKU that holds only its ID. The containsKey
	 * checks elsewhere then treat it as purchased. Nothing changes when the map was never loaded
	 * or already has the ID.
	 */
	private void addPurchasedProductInPurchasedList(String purchasedProductId) {
		if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
			HashMap<String, Sku> hashMapPurchasedItem = InAppItemsBean
					.getInstance().getPurchasedItems();
			if (!hashMapPurchasedItem.containsKey(purchasedProductId)) {
				Sku sku = new Sku();
				sku.setSku(purchasedProductId);
				hashMapPurchasedItem.put(purchasedProductId, sku);
			}
		}
	}

	/**
	 * Every purchase error code shows the same product-error message.
	 */
	@Override
	public void onPurchaseError(int errorCode) {
		getBaseActivity().showWarningDialog(
				getBaseActivity().getString(
						R.string.inapp_purchase_product_error));
	}

	/**
	 * Flags as purchased the first CTA card whose product ID matches.
	 */
	private void updateCTAData(String purchasedProductId) {
		for (CTAButtonBean ctaButtonBean : listCTAButton) {
			NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
			if (newsFeedItem == null) {
				break;
			}
			if (!TextUtils.isEmpty(newsFeedItem.getProductId())
					&& newsFeedItem.getProductId().equals(purchasedProductId)) {
				newsFeedItem.setPurchased(true);
				break;
			}
		}

	}

	/**
	 * Flags the first carousel card with the product ID as purchased, then stops.
	 */
	private void updateCarousalData(String purchasedProductId) {

		for (NewsFeedItem newsFeedItem : listCarousalCards) {
			if (!TextUtils.isEmpty(newsFeedItem.getProductId())
					&& newsFeedItem.getProductId().equals(purchasedProductId)) {
				newsFeedItem.setPurchased(true);
				break;
			}
		}
	}

	/**
	 * Routes a SKU answer by the request flags, checked in this order. A refetch only checks that
	 * something came back. A CTA answer attaches SKUs to pendingCTAButtonBeans by product ID,
	 * re-applies purchased flags and shows the buttons. A carousel answer does the same for
	 * pendingCarousalListData and fills the slider. An empty answer queues that set's IDs in
	 * arrayListProductIdNotHavingSku. A null list is ignored.
	 */
	@Override
	public void onSkuDetails(List<Sku> skus) {
		if (skus != null) {
			if (isFetchingSkuDetailAgain) {
				isFetchingSkuDetailAgain = false;
				if (skus == null) {
					showErrorIAPFetch();
				} else if (skus.size() == 0) {
					showErrorIAPFetch();
				}
			} else if (isCalledFromCTAButton) {
				// Adding all productIds in arrayListProductIdNotHavingSku list
				// if card don't has purchased productid in Invitem list at
				// first
				if (skus.size() == 0) {
					if (listProductIdsOfCTA != null
							&& listProductIdsOfCTA.size() > 0) {
						arrayListProductIdNotHavingSku
								.addAll(listProductIdsOfCTA);
					}
				}

				try {
					isCalledFromCTAButton = false;
					// Nested loops compare every SKU with every button card, so all cards sharing
					// a product ID get the SKU; 2 SKUs and 5 buttons make 10 comparisons.
					for (Sku sku : skus) {
						for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
							if (sku.getSku().equals(
									ctaButtonBean.getCard().getProductId())) {
								ctaButtonBean.getCard().setSku(sku);
							}
						}
					}
					HashMap<String, Sku> hashMapPurchasedItems = InAppItemsBean
							.getInstance().getPurchasedItems();
					for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
						String productId = ctaButtonBean.getCard()
								.getProductId();
						if (productId != null) {
							if (hashMapPurchasedItems.containsKey(productId)) {
								ctaButtonBean.getCard().setPurchased(true);
							}
						}
					}

				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block shows the buttons even when attaching SKUs throws, so the
					// grid is never left waiting.
					displayCTAButtonData(pendingCTAButtonBeans);
				}
			} else if (isCalledFromCarouselFeeds) {
				// Adding all productIds in arrayListProductIdNotHavingSku list
				// if card don't has purchased productid in Invitem list at
				// first
				if (skus.size() == 0) {
					if (listProductIdsOfCarousal != null
							&& listProductIdsOfCarousal.size() > 0) {
						arrayListProductIdNotHavingSku
								.addAll(listProductIdsOfCarousal);
					}
				}

				isCalledFromCarouselFeeds = false;

				try {
					List<NewsFeedItem> listNewsFeedItem = pendingCarousalListData
							.getCards();
					for (Sku sku : skus) {
						for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
							if (sku.getSku().equals(
									newsFeedItem.getProductId())) {
								newsFeedItem.setSku(sku);
							}
						}
					}

					HashMap<String, Sku> hashMapPurchasedItems = InAppItemsBean
							.getInstance().getPurchasedItems();
					for (NewsFeedItem newsFeedItem : listNewsFeedItem) {
						String productId = newsFeedItem.getProductId();
						if (productId != null) {
							if (hashMapPurchasedItems.containsKey(productId)) {
								newsFeedItem.setPurchased(true);
							}
						}
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The finally block fills the carousel even when attaching SKUs throws.
					onNewsFeedResponse(pendingCarousalListData);
				}
			}
		}
	}

	/**
	 * Shown when a refetch returns no SKU details.
	 */
	private void showErrorIAPFetch() {
		mBaseActivity
				.showWarningDialog(mBaseActivity
						.getString(R.string.inapp_fetch_product_error));
	}

	@Override
	public void onPurchaseConsumed(Purchase purchase) {

	}

	@Override
	public void onPurchaseConsumeError(int errorCode) {

	}

	/**
	 * Caches the purchased-items map that requestFetchPurchases asked for, then starts the content
	 * requests that onActivityCreated held back, so their pricing decisions can see the map.
	 */
	@Override
	public void onGetPurchases(HashMap<String, Sku> purchasedItems) {
		InAppItemsBean.getInstance().setPurchasedItems(purchasedItems);
		executePendingOnActivityResult();
	}

	/**
	 * Kept so that a submitted query can collapse the search action view.
	 */
	private MenuItem searchMenuItem;

	/**
	 * Adds the search item, visible only with the tab bar, and hides every other item while search
	 * is expanded. On expand, the indices already hidden are recorded. On collapse, and when the
	 * search view closes, the other items are shown again. Example: with items 0 to 3 and item 2
	 * hidden beforehand, collapsing shows 0, 1 and 3 and leaves 2 hidden.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.newsfeed_menu, menu);
		searchMenuItem = menu.findItem(R.id.search);
		// For New News Feed Screen
		if (Constants.IS_TAB_BAR_ENABLED) {
			searchMenuItem.setVisible(true);
		} else {
			searchMenuItem.setVisible(false);
		}

		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						invisibleMenuItem.clear();
						for (int i = 0; i < menu.size(); i++) {

							if (!menu.getItem(i).isVisible()) {
								invisibleMenuItem.add(i);
							}
							menu.getItem(i).setVisible(false);
						}
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						for (int i = 0; i < menu.size(); i++) {
							if (!invisibleMenuItem.contains(i)) {
								menu.getItem(i).setVisible(true);
							}

						}
						return true;
					}
				});

		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Search for...");

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {

				for (int i = 0; i < menu.size(); i++) {
					if (!invisibleMenuItem.contains(i)) {
						menu.getItem(i).setVisible(true);
					}

				}
				return true;
			}
		});
	}

	/**
	 * Clears focus and collapses search, sets the from-outside preference flag, and then passes
	 * the query to FeedActivity as search_extra. Returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		MenuItemCompat.collapseActionView(searchMenuItem);
		ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
		Intent intent = new Intent(getActivity(), FeedActivity.class);
		intent.putExtra("search_extra", query);
		startActivity(intent);
		return true;
	}

	/**
	 * Typing does nothing; only a submitted query acts.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Shows the full-screen city picker. It has a header row for choosing by current location,
	 * followed by cities loaded on a background thread. A failed or non-CityList response shows
	 * the error and dismisses the dialog. Picking a city opens the retailer-type dialog when the
	 * response turns that filter on and lists types. Otherwise it starts the city activity with
	 * the OAuth identifier and secret resources, client ID, city ID, API host, filter 0 and
	 * package ID.
	 */
	public void showLocationDialog() {

		cordovaDialog = new Dialog(mBaseActivity);
		cordovaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cordovaDialog.setContentView(R.layout.dialog_cordova_pop_up);

		Window dialogwindow = cordovaDialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogwindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialogwindow.setAttributes(lp);
		dialogwindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		ImageView crossBtn = (ImageView) cordovaDialog
				.findViewById(R.id.d_btn_cross);

		crossBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cordovaDialog.dismiss();
			}
		});

		// The title is the app's purchase-option name from AppDelegate.
		String titleName = AppDelegate.getInstance().getPurchaseOptionName();

		TextView title = (TextView) cordovaDialog
				.findViewById(R.id.pop_up_title);
		title.setText(titleName);

		// Load list of cities
		final ListView locationList = (ListView) cordovaDialog
				.findViewById(R.id.location_list);
		final ProgressBar progressBar = (ProgressBar) cordovaDialog
				.findViewById(R.id.progressBar);
		final TextView noCities = (TextView) cordovaDialog
				.findViewById(R.id.no_cities_txt);
		final TextView chooseLocation = (TextView) cordovaDialog
				.findViewById(R.id.choose_location_lable);
		LayoutInflater inflater = (LayoutInflater) mBaseActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myLocation = inflater.inflate(R.layout.mylocationheaderlayout,
				locationList, false);
		// The header row takes list position 0, so the click handler below shifts adapter
		// positions by one.
		locationList.addHeaderView(myLocation);
		final CordovaLocationListAdapter adapter = new CordovaLocationListAdapter(
				mBaseActivity);
		locationList.setAdapter(adapter);
		locationList.setVisibility(View.GONE);
		chooseLocation.setVisibility(View.GONE);
		cordovaDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// Stored in a field because the click handlers and retailer dialog read it later
				// to decide on and list retailer types.
				cityResponse = RestContext.requestGetCities();
				if (cityResponse instanceof CityList) {
					final CityList cityListResponse = (CityList) cityResponse;
					if (!cityListResponse.isSuccess()) {
						showResponseError(cityListResponse);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cordovaDialog.dismiss();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								ArrayList<CitySections> listSections = cityListResponse
										.getList_sections();
								// The sorted sections are regrouped with one lower-case letter
								// header before the first city with each initial. Austin, Boston
								// and Buffalo become a, Austin, b, Boston, Buffalo.
								Collections.sort(listSections);
								ArrayList<CitySections> newList = new ArrayList<CitySections>();
								ArrayList<String> alphabateList = new ArrayList<String>();
								for (int i = 0; i < listSections.size(); i++) {
									String name = listSections.get(i).getName();
									if (alphabateList.contains(name
											.substring(0, 1).toLowerCase())) {
										newList.add(listSections.get(i));
									} else {
										alphabateList.add(name.substring(0, 1)
												.toLowerCase());
										newList.add(new CitySections(
												(listSections.get(i).getName()
														.charAt(0) + "")
														.toLowerCase(), true));
										newList.add(listSections.get(i));
									}
								}

								// The list and its label appear only when sections exist;
								// otherwise the no-cities text is shown.
								if (listSections != null
										&& listSections.size() > 0) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the current-location row, which has its own click listener. Letter
				// headers are ignored.
				if (position != 0) {
					CitySections citySections = adapter
							.getCitySection(position - 1);
					if (citySections != null && !citySections.isHeader()) {
						if (cityResponse != null
								&& cityResponse instanceof CityList
								&& ((CityList) cityResponse)
										.isRetailer_type_filter()
								&& ((CityList) cityResponse)
										.getRetailer_types().size() > 0) {
							showRetailTypeDialog(citySections);
						} else {
							Intent intent = new Intent(mBaseActivity,
									ObvoMexActivity.class);
							intent.putExtra("oathId",
									getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
							intent.putExtra("oathSecret",
									getString(R.string.OBVOMEX_OAUTH_SECRET));
							intent.putExtra("clientId",
									AppDelegate.getInstance().getClientId());
							intent.putExtra("cityId",
									citySections.getId());
							intent.putExtra("hostName",
									getResources().getString(
											R.string.OBVOMEX_API_HOST_URL));
							intent.putExtra("filterId", 0);
							intent.putExtra("appId",
									AppUtils.getPackageId());
							startActivity(intent);
						}
						cordovaDialog.dismiss();
					}
				}
			}
		});

		// Finds the nearest city among the entries the adapter holds, and does nothing until
		// cities have loaded.
		myLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrayCityList = adapter.getCitiesList();
				if (arrayCityList != null && arrayCityList.size() > 0) {
					filterListBasedOnCurrentLocation(arrayCityList);
				}
			}
		});
	}

	/**
	 * Lists the loaded response's retailer types for the chosen city. A tap starts the city
	 * activity with that type's ID as filterId. It casts cityResponse to CityList, which both
	 * callers check before calling.
	 */
	public void showRetailTypeDialog(final CitySections citySections) {
		final Dialog cordovaRetailDialog = new Dialog(mBaseActivity);
		cordovaRetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cordovaRetailDialog.setContentView(R.layout.dialog_cordova_retail_pop_up);

		Window dialogwindow = cordovaRetailDialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogwindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialogwindow.setAttributes(lp);
		dialogwindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		ImageView crossBtn = (ImageView) cordovaRetailDialog
				.findViewById(R.id.d_btn_cross);

		crossBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cordovaRetailDialog.dismiss();
			}
		});

		String titleName = "Location: " + citySections.getName();

		TextView title = (TextView) cordovaRetailDialog
				.findViewById(R.id.pop_up_title);
		title.setText(titleName);

		// Load list of retailer types
		final ListView retailList = (ListView) cordovaRetailDialog
				.findViewById(R.id.retail_list);

		CordovaRetailTypeListAdapter adapter = new CordovaRetailTypeListAdapter(
				mBaseActivity);
		retailList.setAdapter(adapter);
		cordovaRetailDialog.show();

		// This list has no header row, so a tapped position is a direct index into
		// getRetailer_types.
		adapter.addAll(((CityList) cityResponse).getRetailer_types());
		adapter.notifyDataSetChanged();

		retailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);
				intent.putExtra("oathId",
						getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
				intent.putExtra("oathSecret",
						getString(R.string.OBVOMEX_OAUTH_SECRET));
				intent.putExtra("clientId", AppDelegate
						.getInstance().getClientId());
				intent.putExtra("cityId", citySections.getId());
				intent.putExtra("hostName", getResources()
						.getString(R.string.OBVOMEX_API_HOST_URL));
				intent.putExtra("filterId",
						((CityList) cityResponse)
								.getRetailer_types().get(position).getId());
				intent.putExtra("appId",
						AppUtils.getPackageId());
				startActivity(intent);
				cordovaRetailDialog.dismiss();
			}
		});

	}

	/**
	 * Needs location services on, or it shows the settings prompt, and a location from
	 * HomeActivity, or it shows a not-found alert, before searching for the nearest city. If the
	 * host is not a HomeActivity, any previously stored location is used.
	 */
	private void filterListBasedOnCurrentLocation(
			ArrayList<CitySections> arrayCityList) {
		if (!isLocationServiceActive()) {
			showSettingsAlert();
		} else {
			if (mBaseActivity != null && mBaseActivity instanceof HomeActivity) {
				currentLocation = ((HomeActivity) mBaseActivity)
						.getCurrentLoacationObject();
			}
			if (currentLocation == null) {
				showAlertNoLocationFound();
			} else {
				filterListOfCities(arrayCityList, currentLocation);
			}
		}
	}

	/**
	 * True when either the GPS or the network provider is enabled. An exception from either query
	 * counts as disabled.
	 */
	private boolean isLocationServiceActive() {
		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null)
			lm = (LocationManager) mBaseActivity
					.getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (gps_enabled || network_enabled) {
			return true;
		}
		return false;
	}

	/**
	 * Offers to open the system location settings with request code 100, or cancels and clears
	 * currentLocation. Touching outside does not close it.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
		alertDialog.setTitle(getResources().getString(
				R.string.dialog_title_turn_on_location));
		alertDialog
				.setMessage(getResources().getString(R.string.client_name)
						+ " cannot access your location. Please turn on Location Services in your device settings.");
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 100);
						dialog.cancel();
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						currentLocation = null;

					}
				});
		alertDialog.show().setCanceledOnTouchOutside(false);

	}

	/**
	 * Alert for when no current location is available; touching outside closes it.
	 */
	private void showAlertNoLocationFound() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
		alertDialog.setTitle("Current Location not found.");
		alertDialog.setMessage("Current Location not found.");
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.setNegativeButton("",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show().setCanceledOnTouchOutside(true);
	}

	/**
	 * Finds the non-header city nearest the current location using Location.distanceTo, truncated
	 * to whole meters. Distances of 1200, 800 and 1500 m keep the index of the 800 m city. A blank
	 * latitude or longitude counts as 0. The nearest city must then pass
	 * AppDelegate.isEventLocationInRange. If it does, it opens the same way a list tap would and
	 * the picker closes; otherwise a no-location-near alert is shown.
	 */
	private void filterListOfCities(ArrayList<CitySections> arrayCityList,
			Location currentLocation) {
		int distanceInMtr = 0;
		int shortestDistanceInMtr = 0;
		int nearestCityIndex = -1;
		if (arrayCityList != null) {
			for (int i = 0; i < arrayCityList.size(); i++) {
				CitySections citySections = arrayCityList.get(i);
				if (citySections != null && !citySections.isHeader()) {
					double cityLatitude = 0.0d;
					double cityLongitude = 0.0d;

					if (citySections.getLatitude() != null
							&& citySections.getLatitude().trim().length() != 0) {
						cityLatitude = Double.parseDouble(citySections
								.getLatitude());
					}
					if (citySections.getLongitude() != null
							&& citySections.getLongitude().trim().length() != 0) {
						cityLongitude = Double.parseDouble(citySections
								.getLongitude());
					}

					Location cityLocation = new Location("");
					cityLocation.setLatitude(cityLatitude);
					cityLocation.setLongitude(cityLongitude);

					// A shortest distance of 0 means no city has been measured yet, so the first
					// measured city becomes the candidate.
					if (shortestDistanceInMtr == 0) {
						distanceInMtr = (int) currentLocation
								.distanceTo(cityLocation);
						shortestDistanceInMtr = distanceInMtr;
						nearestCityIndex = i;
					} else {
						if (currentLocation.distanceTo(cityLocation) < shortestDistanceInMtr) {
							shortestDistanceInMtr = (int) currentLocation
									.distanceTo(cityLocation);
							nearestCityIndex = i;
						}
					}
				}
			}
			if (nearestCityIndex == -1) {
				Log.e("FeedActivity:", "****** Nearest city not found ********");
			}

			if (AppDelegate.getInstance().isEventLocationInRange(
					currentLocation, arrayCityList.get(nearestCityIndex).getLatitude(),
					arrayCityList.get(nearestCityIndex).getLongitude())) {

				if (cityResponse != null && cityResponse instanceof CityList
						&& ((CityList) cityResponse).isRetailer_type_filter()
						&& ((CityList) cityResponse).getRetailer_types().size() > 0) {
					showRetailTypeDialog(arrayCityList.get(nearestCityIndex));
				} else {
					Intent intent = new Intent(mBaseActivity,
							ObvoMexActivity.class);
					intent.putExtra("oathId",
							getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
					intent.putExtra("oathSecret",
							getString(R.string.OBVOMEX_OAUTH_SECRET));
					intent.putExtra("clientId", AppDelegate
							.getInstance().getClientId());
					intent.putExtra("cityId", arrayCityList
							.get(nearestCityIndex).getId());
					intent.putExtra("hostName", getResources()
							.getString(R.string.OBVOMEX_API_HOST_URL));
					intent.putExtra("filterId", 0);
					intent.putExtra("appId",
							AppUtils.getPackageId());
					startActivity(intent);
				}

				// The picker is closed only after a city has been opened, and only if it is still
				// showing.
				if (cordovaDialog != null && cordovaDialog.isShowing()) {
					cordovaDialog.dismiss();
				}
			} else {
				showAlertNearestCityNotFound();
			}
		}
	}

	/**
	 * Alert for when the nearest city is out of range; touching outside closes it.
	 */
	private void showAlertNearestCityNotFound() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
		alertDialog.setMessage("No Location Near You.");
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.setNegativeButton("",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show().setCanceledOnTouchOutside(true);
	}

	/**
	 * Checks location services, then builds and connects the Google API client only once. The
	 * connection callback stores the last known location in currentLocation.
	 */
	private void getCurrentLocation() {
		if (!isLocationServiceActive()) {
			showSettingsAlert();
		} else if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mBaseActivity)
					.addConnectionCallbacks(connectionCallbacks)
					.addOnConnectionFailedListener(connectionFailedListener)
					.addApi(LocationServices.API).build();
			mGoogleApiClient.connect();
		}
	}

	/**
	 * On connect, reads the fused provider's last location, which may be null, and disconnects at
	 * once, so each connection gives one reading.
	 */
	GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int arg0) {

		}

		@Override
		public void onConnected(Bundle arg0) {
			currentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	};
	/**
	 * Connection failures are ignored, which leaves currentLocation unchanged.
	 */
	GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
		}
	};

	/**
	 * Shrinks the header texts as the level names get longer, based on the longer of the two.
	 * Above 16 characters the size is 8sp, above 8 characters 10sp, otherwise 11sp. Lengths 6 and
	 * 12 give 10sp.
	 */
	private void setTextSizeonUserStatusBar(int supporterMinSize,
			int supporterMaxSize) {
		float textSize;
		if (supporterMinSize > 16 || supporterMaxSize > 16) {
			textSize = 8.0f;
		} else if (supporterMinSize > 8 || supporterMaxSize > 8) {
			textSize = 10.0f;
		} else {
			textSize = 11.0f;
		}
		mSupporterMinLevelTxt.setTextSize(textSize);
		mReachedMaxLevelText.setTextSize(textSize);
		mSupporterMaxLevelTxt.setTextSize(textSize);
		textviewUpgradeLevel.setTextSize(textSize);
		mUserPointsTxt.setTextSize(textSize);
	}

	/**
	 * Root layout bound in findViews. getScale subtracts its horizontal padding from the width
	 * available to the widget.
	 */
	private View rooLayout;

	/**
	 * Full-screen dialog asking the user to enable a keyboard, titled with the client name. Its
	 * root is made as tall as half the screen width, so 1080 px gives 540 px. The button closes
	 * the dialog and opens the system input-method settings.
	 */
	public void showEmojiKeyBoardPopup() {
		final Dialog emojiKeyBoardDialog;
		emojiKeyBoardDialog = new Dialog(mBaseActivity);
		emojiKeyBoardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emojiKeyBoardDialog.setContentView(R.layout.dialog_emojikeyboard);

		Window dialogwindow = emojiKeyBoardDialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogwindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogwindow.setAttributes(lp);
		dialogwindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		emojiKeyBoardDialog.show();
		TextView title = (TextView) emojiKeyBoardDialog
				.findViewById(R.id.emoji_pop_up_text);
		LinearLayout rootLayout = (LinearLayout) emojiKeyBoardDialog
				.findViewById(R.id.emoji_root_layout);
		int dialogHeight = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
		rootLayout.getLayoutParams().height = dialogHeight;
		title.setText(getString(R.string.enable_makemoji_keyboard,
				AppSession.getInstance().getObvoMexClient().getName()));

		Button activateKeyboardButton = (Button) emojiKeyBoardDialog
				.findViewById(R.id.button_activate_emoji_keyboard);
		activateKeyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				emojiKeyBoardDialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivity(intent);

			}
		});
	}

	/**
	 * Dims the touched view to half opacity while pressed and restores it on release or cancel.
	 * Navigation happens on finger-up. Login or register opens the user form in that state, added
	 * to the back stack. The header or the registered layout opens the profile. Returning true
	 * consumes every event, so these views get no ordinary click callbacks.
	 */
	private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				v.setAlpha(0.5f);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.setAlpha(1.0f);
				break;
			}
			case MotionEvent.ACTION_UP: {
				v.setAlpha(1.0f);
				if (v == buttonLogin) {
					Bundle bundle = new Bundle();
					bundle.putInt(UserFormFragment.EXTRA_STATE, UserFormFragment.STATE_LOGIN_FORM);
					((BaseActivity) getActivity())
							.getSegueBuilderTo(UserFormFragment.class)
							.withArgs(bundle).addToBackStack().segueTo();
				} else if (v == buttonRegister) {
					Bundle bundle = new Bundle();
					bundle.putInt(UserFormFragment.EXTRA_STATE, UserFormFragment.STATE_REGISTER_FORM);
					((BaseActivity) getActivity())
							.getSegueBuilderTo(UserFormFragment.class)
							.withArgs(bundle).addToBackStack().segueTo();
				} else if (v == layoutTopHeader || v == layoutRegisteredUser) {
					ApplicationPager.openProfile(mBaseActivity, null);
				}
				break;
			}
			}
			return true;
		}
	};

	/**
	 * Topic version of the access check, with fewer unlock types. Type 4 opens the VIP dialog with
	 * the topic's bundle as extras, 2 the plain VIP dialog, 1 the coin unlock and 3 the status
	 * warning, each after the guest check passes. All other types return true. It neither clears
	 * nor saves a pending card.
	 */
	private boolean userHasAccess(FeaturedFeeds item) {
		boolean hasAccess = false;
		if (AppSession.getInstance().getMainUser().isGuest()
				&& item.isRestrictedByAgeOrGender()) {
			hasAccess = mBaseActivity.checkGuestUserWithWarning();
		} else {
			int unlockType = item.getUnlockType();
			if (unlockType == 4) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					new DialogActivity.Builder(getActivity())
							.fragmentClass(BecomeVIPFragment.class)
							.withExtras(item.toBundle()).dimBackground(true) // Will
																				// dim
																				// the
																				// background
							.enableCloseButton(true) // Will show close button
							.show();
				}
			} else if (unlockType == 2) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					new DialogActivity.Builder(getActivity())
							.fragmentClass(BecomeVIPFragment.class)
							.dimBackground(true) // Will dim the background
							.enableCloseButton(true) // Will show close button
							.show();
				}
			} else if (unlockType == 1) {
				if (mBaseActivity.checkGuestUserWithWarning()) {
					unlockCoinCard(item);
				}
			} else if (unlockType == 3) {
				String coinsName = "coins";
				if (AppSession.getInstance().getObvoMexClient() != null
						&& !StringUtils.isBlank(AppSession.getInstance()
								.getObvoMexClient().getCoins_name())) {
					coinsName = AppSession.getInstance().getObvoMexClient()
							.getCoins_name();
				}
				if (mBaseActivity.checkGuestUserWithWarning()) {
					Button okButton = new AlertDialog.Builder(getActivity())
							.setMessage(
									getString(
											R.string.warning_msg_not_enough_status,
											coinsName))
							.setNeutralButton(R.string.button_ok, null).show()
							.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (okButton != null) {
						okButton.setTextColor(getResources().getColor(
								R.color.obvomex_primary_color));
					}
				}
			} else {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * Same confirmation flow as the card version, using the topic's access cost. Confirming calls
	 * the topic overload of requestUnlockCard.
	 */
	private void unlockCoinCard(final FeaturedFeeds item) {
		String coinsStr = "coins";

		if (AppSession.getInstance().getObvoMexClient() != null) {
			coinsStr = AppSession.getInstance().getObvoMexClient()
					.getCoins_name();
		}

		final MainUser user = AppSession.getInstance().getMainUser();
		if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
			final boolean canPurchaseCoins = AppSession.getInstance()
					.getObvoMexClient().canPurchaseCoins();
			String msgForNotEnoughCoins = AppSession.getInstance()
					.getObvoMexClient().canPurchaseCoins() ? getString(
					R.string.warning_msg_not_enough_coins, coinsStr) : getString(
					R.string.warning_msg_not_enough_coins_purchase_disabled,
					coinsStr, coinsStr);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(msgForNotEnoughCoins).setNeutralButton(
							R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (canPurchaseCoins) {
										Intent profileIntent = new Intent(
												getActivity(),
												ProfileActivity.class);
										profileIntent
												.setAction("show_purchase_coin");
										startActivity(profileIntent);
									}
								}
							});

			if (canPurchaseCoins) {
				builder.setNegativeButton(R.string.cancel, null);
			}

			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();

			Button okButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (okButton != null) {
				okButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
			Button cancelButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.warning_msg_spent_coins,
							StringUtils.formatRelativeNumber(item.getAccess()
									.getCoinAccessCost()), coinsStr))
					.setNeutralButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestUnlockCard(item);
								}
							}).setNegativeButton(R.string.cancel, null);
			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();

			Button okButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (okButton != null) {
				okButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
			Button cancelButton = confirmDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextColor(getResources().getColor(
						R.color.obvomex_primary_color));
			}
		}
	}

	/**
	 * Same as the card unlock, except that it records the topic's _id as unlocked content and path
	 * ID, and logs the topic name with type unlock_feedtopic.
	 */
	private void requestUnlockCard(final FeaturedFeeds item) {
		mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
		CoinManager.decrementUserBalanceAsync(item.getAccess()
				.getCoinAccessCost(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (isAlive()) {
					dismissProgressDialog();
					if (!result.isSuccess()) {
						showResponseError(result);
					} else {
						final MainUser user = AppSession.getInstance()
								.getMainUser();
						user.addUnlockedContent(String.valueOf(item.get_id()));
						APIRequest.Builder request = RequestBuilder
								.getBuilder();
						request.setPathIds(user.getId(), item.get_id());
						AppDelegate.getAPIClient().request(
								RequestType.UnlockContent, request.build());

						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("Community",
								AppSession.getInstance().getCommunity()
										.getName());
						props.put("Amount Coins", item
								.getAccess().getCoinAccessCost());
						props.put("Post Name",
								item.getName());
						props.put("Type",
								"unlock_feedtopic");
						AppDelegate
								.getInstance()
								.getAnalyticsProvider()
								.recordEvent(
										"Coins Spent",
										props);
					}
				}
			}
		});
	}

	/**
	 * Opens FeedActivity on the tab for the card's type, passing the card as a bundle. With the
	 * tab bar disabled it does nothing, so cards that fall through to it are not opened.
	 */
	private void openFeedActivity(NewsFeedItem item) {
		if (Constants.IS_TAB_BAR_ENABLED) {
			Intent intent = new Intent(mBaseActivity, FeedActivity.class);
			intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
			intent.putExtra("CARD_DATA", item.toBundle());
			startActivity(intent);
		}
	}

	// Loads the feed filters and keeps them in the session
	private void requestContentFilterList() {
		// The session map set here is what onCardClicked's photo branch reads through
		// getFeedsFilterByCardType. A null filter list leaves the session as it was.
		RestContext.getFeedFiltersAsync(-1,
				new OnResultListener<Response>() {
					@Override
					public void onResult(Response result) {
						if (!result.isSuccess()) {
							showResponseError(result);
						} else {
							FeedFilterObject feedFilterObject = (FeedFilterObject) result;
							if (feedFilterObject.getFeed_filters() != null) {
								List<FeedFilter> feedFilters = feedFilterObject
										.getFeed_filters();
								AppSession.getInstance().setFeedsFilterMap(
										feedFilters);
							}
						}
					}
				});
	}

	/********************** New Home Screen Related Code ***********************/

	private CategoryAdapter.OnCTAButtonClickListener onCTAButtonClickListener = new CategoryAdapter.OnCTAButtonClickListener() {

		// Dispatches on the button type, ignoring case. Types rl, ek, ct, el and mp first give
		// guests the guest warning on restricted buttons. rl opens the city picker, ek the
		// keyboard prompt, ct a FeedActivity tab named by the content type (tab bar only), el the
		// link in an external browser or the internal web view, and mp the markdown content. card
		// runs onCardClicked, which does its own access checks, and ar starts the camera activity.
		// Unknown types do nothing.
		@Override
		public void onCTAButtonClick(CTAButtonBean ctaButtonBean) {
			if (ctaButtonBean.getButton_type().equalsIgnoreCase(
					"rl")) {
				if (AppSession.getInstance().getMainUser().isGuest()
						&& ctaButtonBean.isRestrictedByAgeOrGender()) {
					mBaseActivity.checkGuestUserWithWarning();
				} else {
					showLocationDialog();
				}
			} else if (ctaButtonBean.getButton_type().equalsIgnoreCase(
					"ek")) {
				if (AppSession.getInstance().getMainUser().isGuest()
						&& ctaButtonBean.isRestrictedByAgeOrGender()) {
					mBaseActivity.checkGuestUserWithWarning();
				} else {
					showEmojiKeyBoardPopup();
				}
			} else if (ctaButtonBean.getButton_type().equalsIgnoreCase(
					"ct")) {
				if (AppSession.getInstance().getMainUser().isGuest()
						&& ctaButtonBean.isRestrictedByAgeOrGender()) {
					mBaseActivity.checkGuestUserWithWarning();
				} else {
					if (Constants.IS_TAB_BAR_ENABLED) {
						String tabName = ctaButtonBean.getContent_type();
						Intent intent = new Intent(mActivity,
								FeedActivity.class);
						intent.putExtra("TAB_NAME", String.valueOf(tabName));
						intent.putExtra("extra_from_class", HomeActivity.class.getName());
						mActivity.startActivity(intent);
					}
				}
			} else if (ctaButtonBean.getButton_type().equalsIgnoreCase(
					"el")) {
				if (AppSession.getInstance().getMainUser().isGuest()
						&& ctaButtonBean.isRestrictedByAgeOrGender()) {
					mBaseActivity.checkGuestUserWithWarning();
				} else {
					if (ctaButtonBean.isUse_external_browser()) { // External
																	// Browser
						ApplicationPager.openLink(mActivity,
								ctaButtonBean.getExternal_link_url());
					} else { // Internal Web View
						ApplicationPager.openInternalWebView(mActivity,
								ctaButtonBean.getExternal_link_url(), true,null);
					}
				}
			} else if (ctaButtonBean.getButton_type().equalsIgnoreCase(
					"mp")) {
				if (AppSession.getInstance().getMainUser().isGuest()
						&& ctaButtonBean.isRestrictedByAgeOrGender()) {
					mBaseActivity.checkGuestUserWithWarning();
				} else {
					Bundle bundle = new Bundle();
					// The markdown page takes its title, background color and font color from the
					// button, with css type 0.
					bundle.putString("extra_page_title",
									ctaButtonBean.getIc_title());
					bundle.putInt("extra_css_type",
							0);
					bundle.putString("extra_bg_color",
									ctaButtonBean.getIc_background_color());
					bundle.putString("extra_font_color",
									ctaButtonBean.getIc_text_color());

					ApplicationPager.openInternalWebView(mActivity,
							ctaButtonBean.getMarkdown_content(), false,bundle);
				}
			} else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) { // show
																					// NewsFeed
																					// card
				NewsFeedItem item = ctaButtonBean.getCard();
				onCardClicked(item);
			}else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
				startActivity(new Intent(mActivity, VICameraActivity.class));
			}
		}
	};
        
	/**
	 * A pricing request and onSkuDetails share this state. The pending set and its flag are
	 * written before fetchSkuDetail, and the answer consumes the set and clears the flag.
	 */
	private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
	private boolean isCalledFromCTAButton;
	/**
	 * The latest city response. It is written from the background thread and read by the click,
	 * nearest-city and retailer-dialog code.
	 */
	private Response cityResponse;
	/**
	 * The entries taken from the adapter when the current-location row is tapped.
	 */
	private ArrayList<CitySections> arrayCityList;
	private boolean isCalledFromCarouselFeeds;
	private ArrayList<String> listProductIdsOfCTA;
	private ArrayList<String> listProductIdsOfCarousal;
	private NewsFeedResponse pendingCarousalListData;
	/**
	 * Carousel cards as last shown, kept so that purchase callbacks can flag them.
	 */
	private ArrayList<NewsFeedItem> listCarousalCards;
	/**
	 * True while a refetch started by fetchSkuDetailAgain is outstanding.
	 */
	private boolean isFetchingSkuDetailAgain;

        /**
         * Opens a card once userHasAccess allows it, choosing by its lower-case type. Videos play.
         * Article, comic and product try an external URL, then inline HTML, then the feed screen,
         * with read-article or merch coins on the first two paths. Social items do the same
         * without coins. Audio tracks open their store URL with a listen reward. Photos and
         * challenges follow their own rules. Everything else goes to openFeedActivity.
         */
        private void onCardClicked(NewsFeedItem item) {
		if (userHasAccess(item)) {
			if (item.getType().toLowerCase().equals("video")) {
				playVideo(item);
			} else if (item.getType().toLowerCase()
					.equals("article")) {
				openArticle(item);
			} else if (item.getType().toLowerCase()
					.equals("comic")) {
				if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent().getUrl())) {
					if (AppSession.getInstance().getObvoMexClient()
							.getCoin_earned() != null) {
						rewardCoins(
								AppSession.getInstance().getObvoMexClient()
										.getCoin_earned().getRead_article(),
								item.getType(), "");
					}
					ApplicationPager.openLink(mBaseActivity, item.getContent()
							.getUrl());
				} else if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent()
								.getInternalContent())) {
					if (AppSession.getInstance().getObvoMexClient()
							.getCoin_earned() != null) {
						rewardCoins(
								AppSession.getInstance().getObvoMexClient()
										.getCoin_earned().getRead_article(),
								item.getType(), "");
					}
					ApplicationPager.openWebView(mBaseActivity, item
							.getContent().getInternalContent(), "comic",
							item.getContent().getIc_title());
				} else {
					openFeedActivity(item);
				}
			} else if (item.getType().toLowerCase()
					.equals("socialitem")) {
				if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent().getUrl())) {

					ApplicationPager.openLink(mBaseActivity, item.getContent()
							.getUrl());
				} else if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent()
								.getInternalContent())) {

					ApplicationPager.openWebView(mBaseActivity, item
							.getContent().getInternalContent(), "socialitem",
							item.getContent().getIc_title());
				} else {
					openFeedActivity(item);
				}
			} else if (item.getType().toLowerCase()
					.equals("product")) {
				if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent().getUrl())) {
					if (AppSession.getInstance().getObvoMexClient()
							.getCoin_earned() != null) {
						rewardCoins(
								AppSession.getInstance().getObvoMexClient()
										.getCoin_earned().getClick_merch(),
								item.getType(), "");
					}
					ApplicationPager.openLink(mBaseActivity, item.getContent()
							.getUrl());
				} else if (item.getContent() != null
						&& !StringUtils.isBlank(item.getContent()
								.getInternalContent())) {
					if (AppSession.getInstance().getObvoMexClient()
							.getCoin_earned() != null) {
						rewardCoins(
								AppSession.getInstance().getObvoMexClient()
										.getCoin_earned().getClick_merch(),
								item.getType(), "");
					}

					ApplicationPager.openWebView(mBaseActivity, item
							.getContent().getInternalContent(), "product",
							item.getContent().getIc_title());
				} else {
					openFeedActivity(item);
				}
			} else if (item.getType().toLowerCase()
					.equals("audiotrack")) {
				String url = item.getContent().getGooglePlayUrl();

				if (!StringUtils.isBlank(url)) {
					if (AppSession.getInstance().getObvoMexClient()
							.getCoin_earned() != null) {
						rewardCoins(
								AppSession.getInstance().getObvoMexClient()
										.getCoin_earned().getListen_to_song(),
								item.getType(), "");
					}
					ApplicationPager.openLink(mBaseActivity, url);
				} else {
					openFeedActivity(item);
				}
			} else if (item.getType().toLowerCase()
					.equals("photo")
					&& item.getContent().getChild_card_type() != 1) {
				// Photos with child card type 1 skip this branch and reach openFeedActivity.
				// Otherwise, when no filter exists or the filter locks photos to content, the
				// photo's URL opens as a link, and nothing happens if the URL is blank. The
				// remaining photos open the large image in ImageViewActivity.
				FeedFilter feedFilter = AppSession.getInstance()
						.getFeedsFilterByCardType(item.getType());
				if (feedFilter == null || feedFilter.isLockPhotoToContent()) {

					if (item.getContent() != null
							&& !StringUtils.isBlank(item.getContent()
									.getUrl())) {
						ApplicationPager.openLink(mBaseActivity, item
								.getContent().getUrl());
					}
				} else {
					Intent imageIntent = new Intent(getActivity(),
							ImageViewActivity.class);
					imageIntent.setData(Uri.parse(item
							.getAftyDiscussionImageUrlForLargePhoto()));
					startActivity(imageIntent);
				}

			} else if (item.getType().toLowerCase()
					.equals("clientchallenge") && !Constants.IS_TAB_BAR_ENABLED) {

				// Challenges are handled here only with the tab bar disabled, and only after the
				// guest check passes.
				if (mBaseActivity.checkGuestUserWithWarning()) {
					AppSession.getInstance().getFeedsFilterByCardType(
							item.getType());
					// Completion is read from the user's unlocked-content IDs, the same set that
					// requestUnlockCard adds to.
					boolean completed = AppSession.getInstance().getMainUser()
							.hasUnlockedContent(String.valueOf(item.getId()));
					if (completed
							&& item.getContent().getInstantReward() == null) {
						String message = getString(R.string.message_challenge_already_completed);
						// A server-provided alert description replaces the default
						// already-completed message.
						if (item.getContent().getAlert_description() != null
								&& item.getContent().getAlert_description()
										.length() > 0) {
							message = item.getContent()
									.getAlert_description();
						}

						if (item.getContent().getAlert_button_title() != null
								&& item.getContent().getAlert_button_title()
										.length() > 0) {
							item.getContent().getAlert_button_title();
						}

						mBaseActivity.showWarningDialog(message);
					} else {
						Intent challengeDetailIntent = new Intent(
								getActivity(), ChallengeDetailActivity.class);
						// The whole card is serialized to JSON by ConversionHelper and passed
						// under the detail-fragment extra.
						challengeDetailIntent
								.putExtra(
										"challenge_detail_fragment_challenge",
										ConversionHelper.objectToJson(item));
						startActivity(challengeDetailIntent);
					}
				}
			} else {
				openFeedActivity(item);
			}
		}
	}
        
        /**
         * Asks billing for in-app purchases under this fragment's token. onGetPurchases receives
         * the map and resumes startup.
         */
        private void requestFetchPurchases() {
		mBaseActivity.getBillingManager().requestGetPurchases(
				billingManagerRequestToken, "inapp", null);
	}
        
        /**
         * Identifies this fragment to the shared billing manager. It is the fragment's hashCode,
         * set during construction, so it exists before onCreate registers the listener.
         */
        private int billingManagerRequestToken = hashCode();
        
        /**
         * Product IDs whose first pricing request returned no SKUs; fetchSkuDetailAgain requests
         * all of them again.
         */
        private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<String>();
        
        /**
         * Handles the product-purchase broadcast. It takes the ID from the purchase_product_id
         * extra, records it as purchased and flags the matching card. The other registered actions
         * arrive here but change nothing.
         */
        private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("user_product_purchase_success")) {
				String purchasedProductId = intent
						.getStringExtra("purchase_product_id");
				addPurchasedProductInPurchasedList(purchasedProductId);
				updateCarousalAndCTAForPurchasedProduct(purchasedProductId);
			}
		}
	};
        
        /**
         * Flags the first card with the product ID as purchased. It looks in the carousel before
         * the CTA buttons and returns at the first match.
         */
        private void updateCarousalAndCTAForPurchasedProduct(
			String purchasedProductId) {
		if (listCarousalCards != null) {
			for (NewsFeedItem newsFeedItem : listCarousalCards) {
				if (!TextUtils.isEmpty(newsFeedItem.getProductId())
						&& newsFeedItem.getProductId().equals(
								purchasedProductId)) {
					newsFeedItem.setPurchased(true);
					return;
				}
			}
		}
		if (listCTAButton != null) {
			for (CTAButtonBean ctaButtonBean : listCTAButton) {
				NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
				if (newsFeedItem != null
						&& !TextUtils.isEmpty(newsFeedItem.getProductId())
						&& newsFeedItem.getProductId().equals(
								purchasedProductId)) {
					newsFeedItem.setPurchased(true);
					return;
				}
			}
		}
	}
}
