/*
 * Shows one user's profile as a header above a single-page list of that user's discussion groups.
 * It works in one of two modes: an own-profile mode, where the avatar and background can be edited
 * and the coin balance is shown, and a guest mode, with follow, message and gift buttons. onCreate
 * chooses the mode by comparing the "username" argument, or the bundled GuestUser, with the
 * signed-in MainUser, and then builds the header. onStart registers mApiListaner and
 * mNotificationReceiver and requests the user; a successful GetUser response replaces mCurrentUser
 * and refills the header. Follow, ignore and like requests are tagged with the TAG constants, and
 * their responses arrive in mApiListaner, which either re-requests the user or updates the follow
 * state and the list. Each registration made in onStart is undone in onStop.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.ProfileBackgroundImagePicker;
import com.obvomex.ObvoMex.picker.ProfileThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends BaseAPIListFragment<Group> implements View.OnClickListener, OnSubItemClickListener<Group> {
	
	/**
	 * API responses are routed to mApiListaner by these tags; the other two are built from the
	 * first, for example "profile_fragment_like_group".
	 */
	private final static String TAG_API_LISTENER = "profile_fragment";
	private final static String TAG_GET_USER_DISCUSSIONS = TAG_API_LISTENER + "_get_user_discussions";
	private final static String TAG_LIKE_GROUP = TAG_API_LISTENER + "_like_group";

	/**
	 * Set once a cropped image has been picked. fillUserInfo then stops loading the server URL
	 * into that view, so a later GetUser refresh keeps the locally picked bitmap.
	 */
	private boolean avatarChanged = false;
	private boolean backgroundChanged = false;

	/**
	 * Created in onAttach and set to null in onDetach. Both pickers report to the same
	 * mPickImageDelegate, which tells them apart by the returned file path.
	 */
	private ProfileThumbImagePicker thumbImagePicker;
	private ProfileBackgroundImagePicker backgroundImagePicker;	
	
	private ImageView mThumbImageView;
	private ImageView mBGImageView;
	private ImageView mStarFriendImg;
	private TextView profile_location;
	private CheckableButton mFollowButton;
	private Button mMessageButton;
	private Button mGiveGiftButton;
	private Button mMyGiftsButton;
	private TextView mFollowText;
	private Button btnEditProfile;
	private ImageView mStoreIcon;
	private LinearLayout editProfileButtonsLayout;
	/**
	 * The profile being shown: the bundled guest, the main user, or null when only a username was
	 * given, until a GetUser response replaces it.
	 */
	private GuestUser mCurrentUser;
	private View headerView;
	private LinearLayout profileButtonsLayout;
	private TextView profile_followers_count;
	private TextView profile_coins;
	private TextView profile_friends_count;
	private LinearLayout profile_followers_layout;
	private LinearLayout profile_coins_layout;
	private LinearLayout profile_friends_layout;
	private TextView profile_text_user_level ;
	private ImageView iVipIcon ;
	private ImageView mCoinsImageView;
	private TextView mCoinsTxt;
	/**
	 * True when the shown profile belongs to the signed-in user. It selects the button rows, the
	 * options menu, the title and the onUpdateUI branch.
	 */
	private boolean mIsMainUserProfileMode;
	/**
	 * Filled from the "username" argument or from the chosen user. It feeds the title, the
	 * fallback GetUser path and the store lookup.
	 */
	private String mUserName = "";
	/**
	 * True only when a non-empty "username" argument was given. In that case mCurrentUser may stay
	 * null, and onResume re-checks the mode.
	 */
	private boolean isOpenFromCordova = false;
	private TextView buyMoreCoin;
	/**
	 * While the store lookup or the icon load is in progress, API results leave the progress
	 * dialog open. Each path that ends the load clears this flag and dismisses the dialog itself.
	 */
	private boolean isPOIImageLoading = false ;
	/**
	 * Built anew on each avatar or background tap in isPermissionGranted, so it is null until the
	 * first such tap.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * All three must be granted before either image picker is opened.
	 */
	private String[] permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Set by getPOIInfo when the lookup returns a StorePOIInfo. A tap on the store icon launches
	 * the store screen only when this is non-null.
	 */
	private StorePOIInfo mPoiInfo;
	/**
	 * setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for this
	 * fragment.
	 */
	public ProfileFragment() {
		// Empty constructor required for fragment subclasses
		setHasOptionsMenu(true);
	}

	@Override
	public final void onAttach(Activity activity) {
		// The pickers are built after super.onAttach, so that getActivity() returns the attached
		// activity.
		super.onAttach(activity);
		this.thumbImagePicker = new ProfileThumbImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
		this.backgroundImagePicker = new ProfileBackgroundImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));	
		setFromForunFragment(false);
	}

	@Override
	protected BaseListAdapter<Group> createAdapter() {
		
		// The adapter reports taps on sub-views of each row to onClick(View, Group, int) below.
		final DiscussionAdapter adapter = new DiscussionAdapter(getActivity());
		adapter.setOnSubItemClickListener(this);
		return adapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		// The list request's path holds the shown user's id, so mCurrentUser must be non-null by
		// the time the list loads.
		APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		reqstBuilder.setPathIds(mCurrentUser.getId());
		return reqstBuilder;
	}
	
	@Override
	protected RequestType getRequestType() {
		// The list is a single GetOwnUserGroup request, with no paging and no pull-to-refresh.
		return RequestType.GetOwnUserGroup;
	}

	@Override
	protected boolean isPagingEnabled() {
		return false;
	}
	
	@Override
	protected boolean pullDownRefreshEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		mUserName =  args.getString("username", "");
		final GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(args);
		final MainUser mainUser = AppDelegate.getUserManager().getUser();
		// A username argument decides the mode by username. For example, "alice" while signed in
		// as alice gives own mode, with mCurrentUser set to the main user; "bob" gives guest mode
		// with mCurrentUser still null. Without a username, a null bundled user also means own
		// mode.
		if (mUserName != null && mUserName.length() > 0) {
			mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
			isOpenFromCordova = true;
		}
		else {
			mIsMainUserProfileMode = (user == null) || user.getId().equals(mainUser.getId());
		}
		if (!mIsMainUserProfileMode) {
			// Analytics are recorded only for a guest opened with a bundled user. "following" is
			// true when the status is Friends or IFollow.
			if (!isOpenFromCordova) {
				mCurrentUser = user;
				mUserName =  mCurrentUser.getUsername();
				final HashMap<String, Object> props = new HashMap<>();
				props.put("Community", AppSession.getInstance().getCommunity().getName());
				props.put("Username", user.getUsername());
				
				if (user.getFriendStatus() == GuestUser.FriendStatus.FriendStatusFriends || user.getFriendStatus() == GuestUser.FriendStatus.FriendStatusIFollow) {
					props.put("following", true);
				}
				else {
					props.put("following", false);
				}
	
				AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Profile Viewed", props);
			}
		}
		else {
			mCurrentUser = mainUser;
			mUserName =  mCurrentUser.getUsername();
		}
		
		// The header is built in onCreate, before any view callbacks run, and getHeaderView
		// returns this same view.
		createView();
		
	}
	
	private void createView() {
		
		// The header is inflated with no parent, to be supplied later through getHeaderView. The
		// fields below are wired to listeners here, and their visibility is set by mode.
		headerView = View.inflate(getActivity(), R.layout.fragment_profile, null);
		profileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.profileButtonsLayout);
		editProfileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.editProfileButtonsLayout);
		// Initialize view objects from your layout
		mThumbImageView = (ImageView) headerView.findViewById(R.id.profile_image_thumb);
		mBGImageView = (ImageView) headerView.findViewById(R.id.profile_image_bg);
		profile_location =  (TextView) headerView.findViewById(R.id.profile_location);
		btnEditProfile = (Button) headerView.findViewById(R.id.btnEditProfile);
		btnEditProfile.setOnClickListener(this);
		// Link user info views
		
		
		mFollowButton = (CheckableButton) headerView.findViewById(R.id.profile_button_follow);
		mFollowButton.setOnClickListener(this);
		mFollowText = (TextView) headerView.findViewById(R.id.profile_text_follow);		
		mStarFriendImg = (ImageView) headerView.findViewById(R.id.star_imageview);
		mMessageButton = (Button) headerView.findViewById(R.id.profile_button_message);
		mMessageButton.setOnClickListener(this);
		
		mGiveGiftButton = (Button) headerView.findViewById(R.id.btnGiveGift);
		mGiveGiftButton.setOnClickListener(this);
		
		mMyGiftsButton = (Button) headerView.findViewById(R.id.btnMyGifts);
		mMyGiftsButton.setOnClickListener(this);
		mStoreIcon = (ImageView) headerView.findViewById(R.id.ivStore);
		mStoreIcon.setOnClickListener(this);
		
		profile_coins = (TextView) headerView.findViewById(R.id.profile_coins);
		profile_followers_count = (TextView) headerView.findViewById(R.id.profile_followers_count);
		profile_friends_count =  (TextView) headerView.findViewById(R.id.profile_friends_count);
		
		
			// Own mode shows only the edit row, and guest mode shows only the follow, message and
			// gift row.
			profileButtonsLayout.setVisibility(mIsMainUserProfileMode ? View.GONE : View.VISIBLE);
			editProfileButtonsLayout.setVisibility(mIsMainUserProfileMode ?  View.VISIBLE : View.GONE);

		profile_followers_layout = (LinearLayout) headerView.findViewById(R.id.profile_followers_layout);
		profile_followers_layout.setOnClickListener(this);
		
		profile_friends_layout = (LinearLayout) headerView.findViewById(R.id.profile_friends_layout);
		profile_friends_layout.setOnClickListener(this);
		
		profileButtonsLayout= (LinearLayout) headerView.findViewById(R.id.profile_coins_layout);
		// The coins row reacts to taps only in own mode, which leads to the profile_coins_layout
		// case of onClick.
		if(mIsMainUserProfileMode){
			profileButtonsLayout.setOnClickListener(this);
		}
		profile_text_user_level =  (TextView) headerView.findViewById(R.id.profile_text_user_level);
		iVipIcon =  (ImageView) headerView.findViewById(R.id.ivVipIcon);
		mCoinsImageView = (ImageView) headerView.findViewById(R.id.coins_image);		
		mCoinsTxt = (TextView) headerView.findViewById(R.id.coinstxt);	
		
		buyMoreCoin = (TextView) headerView.findViewById(R.id.buy_more_coin);		
		// The buy-more link appears only on the user's own profile, and only when the session
		// client allows coin purchases.
		if(mIsMainUserProfileMode && AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
			buyMoreCoin.setVisibility(View.VISIBLE);
		}
		else {
			buyMoreCoin.setVisibility(View.GONE);
		}
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), mCoinsImageView);	
			final String coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
			if (!StringUtils.isBlank(coinName)) {
				// The coin name is capitalised and followed by the available label. For example,
				// "gEMS" becomes "Gems", then a space and the R.string.available text.
				mCoinsTxt.setText(coinName.substring(0, 1).toUpperCase() + coinName.substring(1).toLowerCase() + " " + getString(R.string.available));	
			}				
		}
		
		final TextView tvVerified = (TextView) headerView.findViewById(R.id.tvVerified);
		final ImageView ivVerfied = (ImageView) headerView.findViewById(R.id.ivVerified);
		// A verified flag of "true" or "1", in any case, replaces the level text with the verified
		// badge. The check is skipped in username mode, because mCurrentUser can be null there.
		if (!isOpenFromCordova && mCurrentUser.getVerified() != null && (mCurrentUser.getVerified().equalsIgnoreCase("true") || mCurrentUser.getVerified().equalsIgnoreCase("1"))) {
			profile_text_user_level.setVisibility(View.GONE);
			ivVerfied.setVisibility(View.VISIBLE);
			tvVerified.setVisibility(View.VISIBLE);
			ivVerfied.setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color));
		}
		// The store lookup starts only when the store is enabled. Its icon load keeps the progress
		// dialog up until it finishes.
		if(AppSession.getInstance().getObvoMexClient().isStore_enabled()) {
			getPOIInfo();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected CharSequence getTitle() {
		// Own mode uses a fixed title; otherwise the title is the username with its first letter
		// capitalised.
		return mIsMainUserProfileMode ? getString(R.string.title_myprofile) :  StringUtils.capitalizeFirstLetter(mUserName);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only guest profiles get the menu. The ignore item's title reflects whether this user's
		// id is already in the main user's ignored list.
		if(!mIsMainUserProfileMode){
			inflater.inflate(R.menu.profile, menu); 
			
			if (mCurrentUser != null) {			
				if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
					menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_stop_ignore_user);
				}
				else {
					menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_ignore_user);
				}			
			}	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.menu_report_user:
	    		// Report and ignore go ahead only when checkGuestUserWithWarning returns true. The
	    		// ignore item toggles, using the same ignored-list check as the menu title.
	    		if (getBaseActivity().checkGuestUserWithWarning()) {
	    			requestReportUser();
	    		}
	        	break;
	        case R.id.menu_ignore_user:
	    		if (getBaseActivity().checkGuestUserWithWarning()) {
	    			if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
	    				requestStopIgnoreUser();
	    			}
	    			else {
	                	requestIgnoreUser();	    				
	    			}
	    		}
	        	break;
	        case R.id.menu_edit_user:
	        		showEditorUserPage();
	        	break;
	        default:
	        	// Unhandled ids fall back to super, whose result is returned.
	        	handled = super.onOptionsItemSelected(item);
	        	break;
	    }
		
		return handled;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The listener and the receiver are registered on each start and removed in onStop; the
		// two calls must stay paired.
		AppDelegate.getAPIClient().registerListener(mApiListaner);		
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
		
		getActivity().registerReceiver(mNotificationReceiver, filter);
		// The user is re-requested on every start, so the header and follow state reflect the
		// server after returning from other screens.
		requestUser();
        if (mIsMainUserProfileMode) {
			CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
				
				@Override
				public void onResult(Response result) {
					// Results that arrive when isAlive() is false are dropped before any view or
					// activity is touched.
					if (!isAlive()) {
						return;
					}
					if (!result.isSuccess()) {
						getBaseActivity().showResponseError(result);
					}
					else {
						int coinBalance = CoinManager.getUserBalanceFromResponse(result);
						// A negative balance is shown as 0, so the label never shows a negative
						// number.
						if (coinBalance < 0) {
							coinBalance = 0;
						}
		                profile_coins.setText(StringUtils.formatRelativeNumber(coinBalance));
					}
				}
			});
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only in username mode is the mode re-checked, against the current main user. If it has
		// switched from guest to own mode, ProfileActivity is restarted with the task cleared, so
		// the profile is rebuilt in own mode.
		if (isOpenFromCordova) {
			final MainUser mainUser = AppDelegate.getUserManager().getUser();
			final boolean wasMainUserProfileMode = mIsMainUserProfileMode;
			if (mUserName != null && mUserName.length() > 0) {
				mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
			}
			if (mIsMainUserProfileMode && (wasMainUserProfileMode != mIsMainUserProfileMode)) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("username", mUserName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each picker's state goes into its own nested bundle under a key that onActivityCreated
        // reads back.
        super.onSaveInstanceState(outState);
        
        if (thumbImagePicker != null) {
            Bundle thumbImagePickerState = new Bundle();
            thumbImagePicker.getImagePicker().saveState(thumbImagePickerState);
            outState.putBundle("thumbImagePicker_state", thumbImagePickerState);
        }
        
        if (backgroundImagePicker != null) {
            Bundle backGroundImagePickerState = new Bundle();
            backgroundImagePicker.getImagePicker().saveState(backGroundImagePickerState);
            outState.putBundle("backgroundImagePicker_state", backGroundImagePickerState);
        }
        
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
     
        // Restoring needs both a saved bundle and the pickers built in onAttach; either picker is
        // skipped if it is null.
        if (savedInstanceState != null){            
            if (thumbImagePicker != null) {
            	thumbImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("thumbImagePicker_state"));
            }
            if (backgroundImagePicker != null) {
            	backgroundImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("backgroundImagePicker_state"));
            }
        }
    }
    
    @Override
	protected final void onUpdateUI() {
		super.onUpdateUI();
		// Runs after the base class updates. It turns image editing and the follow button on or
		// off by mode, and in guest mode it also requests direct messages.
		if (mIsMainUserProfileMode) {
			updateMainProfile(getView());
		} else {
			updateGuestProfile(getView());			
		}
		
	}
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every activity result goes to both pickers and then to the permission helper, when one
		// exists.
		thumbImagePicker.onActivityResult(requestCode, resultCode, data);
		backgroundImagePicker.onActivityResult(requestCode, resultCode, data);
		if (permissionHelper != null) {
			permissionHelper.onActivityForResult(requestCode);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Only cropped results act. The file path is checked to find which picker produced it, and the
	 * bitmap is shown at once before it is uploaded.
	 */
	private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {

		@Override
		public void onPickError(String msg) {
			showWarning(msg);
		}	

		@Override
		public final void onPickImageFile(String s) {
			// Do nothing
		}
		
		@Override
		public void onPickCroppedImageFile(String filePath) {
			System.out.println("In onPickCropped");
			
			ImageHelper.clear();
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);

			// A background pick uploads the full image. A thumbnail pick uploads the image and
			// also a 100 by 100 copy written as "avatar_thumb", and filePath is reused for that
			// copy.
			if (ImagePicker.isProfileBackground(filePath)) {
				backgroundChanged = true;
				mBGImageView.setImageBitmap(bitmap);
				AWSImageManager.uploadImageFullForId(filePath, mCurrentUser.getId());
			} else if (ImagePicker.isProfileThumb(filePath)) {
				avatarChanged = true;
				mThumbImageView.setImageBitmap(bitmap);

				AWSImageManager.uploadImageForId(filePath, mCurrentUser.getId());
				filePath = ImageUtils.scaleBitmapToFile(getActivity(), bitmap, "avatar_thumb", 100, 100);
				AWSImageManager.uploadImageThumbForId(filePath, mCurrentUser.getId());
			}	
			
		}
		
	};
	
	@Override
	public final void onClick(View v) {
		// When the permissions are missing, the click stops here. After they are granted, the
		// helper's callback calls onClick again with the same view.
		if (!isPermissionGranted(v)) {
			return;
		}
		
		switch (v.getId()) {
			case R.id.profile_image_thumb:
				thumbImagePicker.pick();
				break;
			case R.id.profile_image_bg:
				backgroundImagePicker.pick();
				break;
			case R.id.profile_button_follow:
				// Follow goes ahead only when checkGuestUserWithWarning returns true; the follow
				// or unfollow response then re-requests the user.
				if (getBaseActivity().checkGuestUserWithWarning()) {
					followUser();
				}
				break;
			case R.id.profile_karma:
				showInfoDialog(R.string.text_info_title_karma, R.string.text_info_karma);
				break;
			case R.id.btnEditProfile:
				showEditorUserPage();
				break;
			case R.id.profile_button_message:
			{
				if (getBaseActivity().checkGuestUserWithWarning()) {
					showConversation();
					final HashMap<String, Object> props = new HashMap<>();
					props.put("Community", AppSession.getInstance().getCommunity().getName());
					props.put("Username", mCurrentUser.getUsername());
					AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Click SendMessage", props);
				}
			}
				break;
			case R.id.btnMyGifts:
				// These navigation actions pass the shown user's bundle so the next screen knows
				// whose gifts, followers or following list to open.
				getAppNavigator().onShowAppAction(AppNavigator.ACTION_USER_GIFTS, mCurrentUser.toBundle());
				break;
			case R.id.btnGiveGift:
			{
				if (getBaseActivity().checkGuestUserWithWarning()) {
					getAppNavigator().onShowAppAction(AppNavigator.ACTION_BROWSE_GIFTS, mCurrentUser.toBundle());
					final HashMap<String, Object> props = new HashMap<>();
					props.put("Community", AppSession.getInstance().getCommunity().getName());
					props.put("Username", mCurrentUser.getUsername());
					AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Give Gift", props);
				}
			}
				break;
			case R.id.profile_coins_layout:
				// Coin navigation happens only when purchases are allowed, and any exception it
				// throws is caught and dropped.
				if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
					try {
						getAppNavigator().onShowAppAction(AppNavigator.ACTION_USER_COINS, null);
					} catch (Exception e) {
						// Navigation failures are ignored
					}
				}
				break;
			case R.id.profile_followers_layout:
				getAppNavigator().onShowAppAction(AppNavigator.ACTION_USER_FOLLOWERS, mCurrentUser.toBundle());
				break;
			case R.id.profile_friends_layout:
				getAppNavigator().onShowAppAction(AppNavigator.ACTION_USER_FOLLOWING, mCurrentUser.toBundle());
				break;
			case R.id.ivStore:
				// In username mode the store icon simply closes the activity. Otherwise, with
				// store info loaded, it opens the store screen with the configured credentials,
				// the API host, the section and entry ids from mPoiInfo, filter 0 and the detail
				// flag.
				if (isOpenFromCordova) {
					getActivity().finish();
				}
				else if (mPoiInfo != null) {
					final Intent intent = new Intent(getActivity(), ObvoMexActivity.class);
					intent.putExtra("oathId", getActivity().getApplicationContext().getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
					intent.putExtra("oathSecret", getActivity().getApplicationContext().getString(R.string.OBVOMEX_OAUTH_SECRET));
					intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
					intent.putExtra("cityId", mPoiInfo.getList_section_id());
					intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
					intent.putExtra("filterId", 0);
					intent.putExtra("isPoiDetail", true);
					intent.putExtra("poiId", mPoiInfo.getList_section_entry_id());
					intent.putExtra("username", mUserName);
					intent.putExtra("appId", AppUtils.getPackageId());
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
	
	private boolean isPermissionGranted(final View v){
		// Only the avatar and background views need permissions; every other view returns true
		// straight away.
		boolean result = true;

		switch (v.getId()) {
			case R.id.profile_image_thumb:
			case R.id.profile_image_bg:
				// A fresh helper is made on each tap, so hasAskedFor limits the explanation dialog
				// to once per tap.
				permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
					private boolean hasAskedFor;

					@Override
					public void onPermissionGranted(String[] permissionName) {
						// Once permissions are granted, the click is replayed, which now passes
						// this check and opens the picker.
						ProfileFragment.this.onClick(v);
					}

					@Override
					public void onPermissionDeclined(String[] permissionName) {
						// Both dialogs below offer a Request button that re-asks through
						// requestAfterExplanation.
						showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
					}

					@Override
					public void onPermissionNeedExplanation(String[] permissionName) {

						if(!hasAskedFor){
							showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
							hasAskedFor = true;
						}
					}

					@Override
					public void onPermissionPermanentlyDeclined(String permissionName) {
						PermissionHelper.showAlertDialog(getActivity(), "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
					}
				});

				// When any permission is missing, a request is made and false stops onClick for
				// now.
				if (!permissionHelper.isPermissionGranted(permissions)) {
					permissionHelper.request(permissions);
					result = false;
				}
		}

		return result;
	}
	
	private void showConversation(){
		// The conversation is opened with the shown user's bundle.
		ApplicationPager.openConversationChat(getActivity(), mCurrentUser.toBundle());
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// unregisterReceiver throws if the receiver is not registered, so it relies on onStart
		// having run first.
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
		getActivity().unregisterReceiver(mNotificationReceiver);
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Clears listeners on the header views. The helper skips any that are null.
		setOnClickListener(mThumbImageView, null);
		setOnClickListener(mBGImageView, null);
		setOnClickListener(mFollowButton, null);
	}
	@Override
	public final void onDetach() {
		super.onDetach();
		this.thumbImagePicker = null;
		this.backgroundImagePicker = null;		
	}
	
	private void showEditorUserPage()  {
		getAppNavigator().onShowAppAction(AppNavigator.ACTION_PROFILE_EDIT, mCurrentUser.toBundle());
        
    }
	
	/**
	 * Guests cannot edit images, so those listeners are removed. The follow button is shown, and
	 * direct messages are requested.
	 */
	private void updateGuestProfile(final View rootView) {
		
		
		// Clear profile image click listeners
		setOnClickListener(mThumbImageView, null);
		setOnClickListener(mBGImageView, null);
		

		if (mFollowButton != null) {
			mFollowButton.setVisibility(View.VISIBLE);
		}
		requestDirecMessages();
	}
	
	/**
	 * Runs after each successful GetUser: it starts the following-list request and then fills the
	 * header from mCurrentUser.
	 */
	private void updateProfile(final View rootView) {
		getFollowingList();
		fillUserInfo(rootView);
	}
	
	private void updateMainProfile(final View rootView) {
		// Set profile image click listeners
		setOnClickListener(mThumbImageView, this);
		setOnClickListener(mBGImageView, this);
		
		if (mFollowButton != null) {
			mFollowButton.setVisibility(View.GONE);
		}
	}
	
	private void setOnClickListener(View view, View.OnClickListener clickListener) {
		// Null-safe, because these views can be null.
		if (view != null) {
			view.setOnClickListener(clickListener);
		}
	}
	
	private void fillUserInfo(final View rootView) {
		
		// Any exception from clearing the image cache is caught and dropped, so the header still
		// fills.
		try {
			ImageHelper.clear();
		} catch (Exception e) {
		}
		// URL images load only while no local pick has replaced them.
		if (!avatarChanged) {
			ImageHelper.displayAvatarImage(mCurrentUser.getThumbImgUrl(), mThumbImageView);
		}
		if (!backgroundChanged) {
			ImageHelper.displayProfileDefaultImage(mCurrentUser.getImgFullUrl(), mBGImageView);
		}
		

		
		TextView nameView = (TextView) rootView.findViewById(R.id.profile_text_name);
		TextView bioView =  (TextView) rootView.findViewById(R.id.profile_text_bio);
			
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, getResources().getDisplayMetrics());
		final float ratio = 1.2777f;
		Drawable drawable = getResources().getDrawable(R.drawable.ic_tab_people_selected);
		drawable.setBounds(0, 0, (int) (size * ratio), size);

		drawable = getResources().getDrawable(R.drawable.ic_tab_explore_selected);
		drawable.setBounds(0, 0, (int) (size * ratio), size);
		
		drawable = getResources().getDrawable(R.drawable.ic_tab_badget_selected);
		drawable.setBounds(0, 0, (int) (size * ratio), size);

		// The name row shows the username, not a separate full name.
		String fullName = mCurrentUser.getUsername();
		nameView.setText(StringUtils.capitalizeFirstLetter(fullName));
	
		profile_location.setText(mCurrentUser.getLocation());

		profile_followers_count.setText(String.valueOf(mCurrentUser.getFollowersCount()));
		int coin = mCurrentUser.getCoinBalance();
		// A negative coin balance is shown as 0, the same as in onStart.
		if (coin < 0) {
			coin = 0;
		}
		profile_coins.setText(StringUtils.formatRelativeNumber(coin));
		bioView.setText(mCurrentUser.getBio());
		
		updateFollowButton(mCurrentUser.getFriendStatus());

		// A blank level hides the label. Otherwise the label is built from the display level, a
		// VIP prefix for platinum, gold, silver or bronze when the user is a VIP, and a lifetime
		// score suffix. For example, vipName "VIP" with display level "Gold" gives "VIP - Gold",
		// then " - ", the formatted score, the lifetime text and the coin name.
		if (StringUtils.isBlank(mCurrentUser.getLevel())) {
			profile_text_user_level.setVisibility(View.GONE);
		} else {
			profile_text_user_level.setVisibility(View.VISIBLE);
			final String level = mCurrentUser.getLevel().toLowerCase();
			String strLevel = AppUtils.getSupporterLevelDisplay(level, mCurrentUser.getDisplayLevel());
			final SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
			String vipName = "";
			if (mCurrentUser.isObvoMexVip()) {
				// The VIP name comes from the subscription controls when present, and falls back
				// to "VIP" when that is blank.
				if (subscriptionControl != null) {
					vipName = subscriptionControl.getSubscription_program_name();
				}
				if (StringUtils.isBlank(vipName)) {
					vipName = "VIP";
				}
			}
			if (level.equals("platinum") || level.equals("gold") || 
					level.equals("silver") || level.equals("bronze")) {
				if (StringUtils.isBlank(strLevel)) {
					strLevel = vipName;
				}
				else {
					strLevel = vipName + " - " + strLevel;
				}
			}
			if (!StringUtils.isBlank(strLevel) && StringUtils.isBlank(vipName)) {
				strLevel = strLevel.substring(3);
			}
			
			String coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
			
			if (!StringUtils.isBlank(coinName)) {
				coinName = coinName.substring(0, 1).toUpperCase() + coinName.substring(1).toLowerCase();
			}
			else {
				coinName = "";
			}
			double score = mCurrentUser.getScore();
			// A negative score is shown as 0, and the cast to long drops any fraction, so 12.9
			// becomes 12.
			if (score < 0) {
				score = 0;
			}
			strLevel += " - " + StringUtils.formatRelativeNumber((long) score) + " " + getString(R.string.liftime) + " " + coinName;
			profile_text_user_level.setText(strLevel);
			
			// The small VIP icon is shown only when a VIP name exists and an icon URL is
			// configured. A blank VIP name hides it.
			if (!StringUtils.isBlank(vipName)) {
				
				if (subscriptionControl != null && !StringUtils.isBlank(subscriptionControl.getSubscription_small_icon())) {
					iVipIcon.setVisibility(View.VISIBLE);
					ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_small_icon(), iVipIcon);					
				}	
			}
			else {
				iVipIcon.setVisibility(View.GONE);
			}			
		}
		
	}
	
	private void requestUser() {
		
		// Any open progress dialog is dismissed before a new one is shown. The result comes back
		// to mApiListaner as a GetUser response.
		dismissProgressDialog();
		showProgressDialog(R.string.dialog_msg_wait);
		
		final APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		// The path uses the id when it is known and otherwise the lowercased username; for
		// example, "Alice" becomes "alice" in username mode.
		if (mCurrentUser != null && mCurrentUser.getId().length() > 0) {
			reqstBuilder.setPathIds(mCurrentUser.getId());
		}
		else {
			reqstBuilder.setPathIds(mUserName.toLowerCase());
		}	
		
		AppDelegate.getAPIClient().request(RequestType.GetUser, reqstBuilder.build(), TAG_API_LISTENER);	
	}
	
	private void requestIgnoreUser() {
		
		// On success, mApiListaner adds the id to the ignored list, saves it and refreshes the
		// menu.
		showProgressDialog(R.string.dialog_msg_wait);
		
		APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		reqstBuilder.setPathIds(mCurrentUser.getId());
		AppDelegate.getAPIClient().request(RequestType.IgnoreUser, reqstBuilder.build(), TAG_API_LISTENER);	
	}
	
	private void requestStopIgnoreUser() {
		
		// On success, mApiListaner removes the id from the ignored list and restores the follow
		// state.
		showProgressDialog(R.string.dialog_msg_wait);
		
		APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		reqstBuilder.setPathIds(mCurrentUser.getId());
		AppDelegate.getAPIClient().request(RequestType.StopIgnoreUser, reqstBuilder.build(), TAG_API_LISTENER);	
	}

	private void requestReportUser() {
		
		// This dialog is dismissed by mNotificationReceiver when the USER_REPORTED broadcast
		// arrives.
		showProgressDialog(R.string.dialog_msg_wait);

		RestContext.reportUser(mCurrentUser.getId());
	}

	private void requestDirecMessages() {
		
		// Nothing in this class handles the result of this request.
		RestContext.getDirectMessages();
	}

	private void requestLikeGroup(final Group group) {
		
		APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
		requestBuilder.setPathIds(group.getId());
		
		// The group id is stored in the request metadata and read back from the LikeGroup
		// response, to find the row to update.
		final Bundle metadata = new Bundle();
		metadata.putString("group_id", group.getId());
		requestBuilder.setMetadata(metadata);
		AppDelegate.getAPIClient().request(RequestType.LikeGroup, requestBuilder.build(), TAG_LIKE_GROUP);
	}
	
	private void followUser() {
		showProgressDialog(R.string.dialog_msg_wait);
		// Following toggles: from Friends or IFollow it sends an unfollow, and from any other
		// status it sends a follow. Either success re-requests the user.
		final GuestUser.FriendStatus currentStatus = mCurrentUser.getFriendStatus();
		if (currentStatus == GuestUser.FriendStatus.FriendStatusFriends || currentStatus == GuestUser.FriendStatus.FriendStatusIFollow) {
			APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
			reqstBuilder.setPathIds(mCurrentUser.getId());
			AppDelegate.getAPIClient().request(RequestType.UnfollowUser, reqstBuilder.build(), TAG_API_LISTENER);	
		} else {
			APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
			reqstBuilder.setPathIds(mCurrentUser.getId());
			AppDelegate.getAPIClient().request(RequestType.FollowUser, reqstBuilder.build(), TAG_API_LISTENER);	
		}
	}
	
	protected void updateFollowButton(GuestUser.FriendStatus friendStatus) {
		// An ignored user disables the button and shows only the ignoring text, without changing
		// the stored status.
		if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
			mFollowButton.setEnabled(false);
			mFollowText.setVisibility(View.VISIBLE);
			mFollowText.setText(String.format("You're ignoring %s", StringUtils.capitalizeFirstLetter(mCurrentUser.getUsername())));
		}
		else {
			mFollowText.setVisibility(View.GONE);
			mFollowButton.setEnabled(true);
			GuestUser.FriendStatus currentUserStatus = mCurrentUser.getFriendStatus();
			// The stored status is merged with the one passed in. For example, stored TheyFollow
			// plus IFollow becomes Friends and records a friend interaction, and stored IFollow or
			// Friends plus None becomes TheyFollow. The result is written back to mCurrentUser.
			if (currentUserStatus !=  friendStatus) {
				if (currentUserStatus == GuestUser.FriendStatus.FriendStatusTheyFollow && friendStatus == GuestUser.FriendStatus.FriendStatusIFollow ) {
					friendStatus = GuestUser.FriendStatus.FriendStatusFriends;
					sendInteractionFrieds();
				}
				else if ((currentUserStatus == GuestUser.FriendStatus.FriendStatusIFollow || currentUserStatus == GuestUser.FriendStatus.FriendStatusFriends) && friendStatus == GuestUser.FriendStatus.FriendStatusNone ) {
					friendStatus = GuestUser.FriendStatus.FriendStatusTheyFollow;
				}
			}
			mCurrentUser.setFriendStatus(friendStatus);
			
			mStarFriendImg.setVisibility(View.GONE);
			String msg = null;
			if (friendStatus == GuestUser.FriendStatus.FriendStatusIFollow) {
				msg = String.format("You're following %s", StringUtils.capitalizeFirstLetter(mCurrentUser.getUsername()));
			} else if (friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow) {
				msg = String.format("%s is following you, follow them back to become friends.", StringUtils.capitalizeFirstLetter(mCurrentUser.getUsername()));
			}
			else if (friendStatus == GuestUser.FriendStatus.FriendStatusFriends) {
				mStarFriendImg.setVisibility(View.VISIBLE);
				msg = "Friend";
			}
			
			if (msg != null) {
				mFollowText.setVisibility(View.VISIBLE);
				mFollowText.setText(msg);
			}	
			else {
				mFollowText.setVisibility(View.GONE);
			}
			
			// The button is checked for IFollow and Friends, and unchecked for None and
			// TheyFollow. The star is shown only for Friends.
			if (friendStatus == GuestUser.FriendStatus.FriendStatusNone || friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow) {
				mFollowButton.setChecked(false);
			} else {
				mFollowButton.setChecked(true);
			}
		}
	}
	
	private void likeGroup(String groupId) {
		
		// Every adapter row with a matching id gets a Like from the main user, and the list is
		// redrawn once after the loop.
		for (int i = 0; i < getAdapter().getCount(); i++) {
			final Group group = getAdapter().getItem(i);
			if (group.getId().equals(groupId)) {
				final Like like = new Like(groupId, AppSession.getInstance().getMainUser().getId());
				group.getLikes().add(like);
			}
		}
		getAdapter().notifyDataSetChanged();
	} 
	
	/**
	 * Broadcast receiver for user report notifications.
	 */
	private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only USER_REPORTED is acted on. USER_BALANCE also passes the filter but has no
			// effect here.
			final String action = intent.getAction();
			
			if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(action)) {
				dismissProgressDialog();
				PopupUtils.showPopup(getActivity(), R.string.user_reported);
			}
		}
	};

	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

		// The listener subscribes to the three tags, so responses to requests sent with them reach
		// onAPIResult.
		@Override
		protected void init() {
			addSubscription(TAG_API_LISTENER);
			addSubscription(TAG_GET_USER_DISCUSSIONS);
			addSubscription(TAG_LIKE_GROUP);
		}
		
		@Override
		protected void onAPIResult(String tag, Response response) {
			// While the store icon is loading, the dialog is left for the store callbacks to
			// dismiss.
			if (!isPOIImageLoading) {
				dismissProgressDialog();
			}
					
			final RequestType type = response.getRequestType();
			switch (type) {
			case FollowUser:
			{
				// Follow and unfollow results are not applied locally. The user is fetched again,
				// and fillUserInfo then sets the button from the server's status.
				if (response.isSuccess()) {
					requestUser();
				}
			}
				break;
			case UnfollowUser:
				if (response.isSuccess()) {
					requestUser();
				}
				break;
				case GetUser:
				{
					if (response.isSuccess()) {
						// A successful response is itself the GuestUser and replaces mCurrentUser.
						// A "User Not Found" failure, in any case, shows a dialog that closes the
						// activity.
						mCurrentUser = (GuestUser) response;
						updateProfile(getView());
					}
					else {
						if (response != null && response.getHttpStatusMsg()!= null 
								&& (response.getHttpStatusMsg().equalsIgnoreCase("User Not Found"))) {
							showInvalidUserDialog(response.getHttpStatusMsg());
						}
					}
				}
				break;
				case IgnoreUser:
				{
					if (response.isSuccess()) {
						// The ignored list is changed, saved and redrawn. invalidateOptionsMenu
						// makes the ignore item's title flip on the next menu build.
						AppDelegate.getUserManager().getUser().getIgnoredUsers().add(mCurrentUser.getId());
						AppDelegate.getUserManager().save();
						updateFollowButton(GuestUser.FriendStatus.FriendStatusNone);
						getActivity().invalidateOptionsMenu();						
					}
				}
				break;
				case StopIgnoreUser:
				{
					if (response.isSuccess()) {
						AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(mCurrentUser.getId());
						AppDelegate.getUserManager().save();
						updateFollowButton(mCurrentUser.getFriendStatus());
						getActivity().invalidateOptionsMenu();						
					}
				}
				break;
				
				case LikeGroup:
				{
					if (response.isSuccess()) {
						// The group id is read from the request metadata set in requestLikeGroup.
						// A failure shows the response error instead.
						String groupId = response.getRequstMetadata().getString("group_id");
						likeGroup(groupId);
					} else {
						getBaseActivity().showResponseError(response);
					}
				}
				break;
			default:
				break;
		}
		}

	};
	
	private void sendInteractionFrieds() {
		// Called when a follow completes a mutual follow and the status becomes Friends.
		AppDelegate.getDataContext().createFriendInteraction(mCurrentUser);
	}

	private void showImage(Group group) {
		
		String photoUrl = group.getImgFullUrl();
		// A null image URL does nothing; otherwise the URL is opened as the data of
		// ImageViewActivity.
		if (photoUrl != null) {
			Intent browserIntent = new Intent(getActivity(), ImageViewActivity.class);
		    browserIntent.setData(Uri.parse(photoUrl));
		    startActivity(browserIntent);
		}
	}
	
	@Override
	public void onClick(View v, Group item, int position) {
		
		// The title, comment text and comment icon all open the discussion chat, behind the guest
		// check.
		switch (v.getId()) {
		case R.id.tvDiscussionTitle:
		case R.id.tvCommentsText:
		case R.id.ivComment:
		{
			if (getBaseActivity().checkGuestUserWithWarning()) {
				ApplicationPager.openDiscussionChatOnly(getActivity(), item);						
			}
		}
			break;
			
		case R.id.ivLike:
		{
			if (getBaseActivity().checkGuestUserWithWarning()) {
				
				// A like is sent only if no existing like was created by the main user, so
				// repeated taps on a liked row send nothing.
				boolean isLiked = false;
				for (Like like : item.getLikes()) {
					if (like.getCreatedBy().equals(AppSession.getInstance().getMainUser().getId())) {
						isLiked = true;
						break;
					}
				}
				
				if (!isLiked) {
					requestLikeGroup(item);
				}
				
			}
		}
			break;

		case R.id.ivDiscussionImage:
			showImage(item);
			break;
		}
	}
	
	private void getFollowingList() {
		
		RestContext.getFollowingAsync(mCurrentUser.getId(), new OnResultListener<Response>() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Response result) {
				if (result.isSuccess()) {
					List<GuestUser> followingList = (List<GuestUser>) result;
					if (followingList != null && followingList.size() > 0) {
					}
				}
			}
		});
	}
	@Override
	public View getHeaderView() {
		// This returns the header built in createView during onCreate.
		return headerView;
	}
	
	
	private void getPurchaseStoreIcon(String urlString) {

		// Both the failure path and the completion path end the store loading state and dismiss
		// the dialog. A failed load or a null bitmap falls back to the bag drawable.
		ImageLoader.getInstance().loadImage(urlString, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
				mStoreIcon.setImageBitmap(getScaledBitmap(mBitmap));
				isPOIImageLoading = false;
				dismissProgressDialog();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				if (loadedImage != null) {
					mStoreIcon.setImageBitmap(getScaledBitmap(loadedImage));
				} else {
					Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
					mStoreIcon.setImageBitmap(getScaledBitmap(mBitmap));
				}
				isPOIImageLoading = false;
				dismissProgressDialog();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}
	
	private Bitmap getScaledBitmap(Bitmap bitmap) {
		// The icon is a square whose side is the forum icon's intrinsic height minus twice
		// heart_padding. For example, a height of 48 with padding 6 gives 36 by 36.
		Drawable d = getResources().getDrawable(R.drawable.ic_action_forum);
		int mHeight = d.getIntrinsicHeight();
		int mMargin = (int) getResources().getDimension(R.dimen.heart_padding);
		
		// Square icon sized to the forum action icon minus its padding
		int dimension = mHeight - mMargin * 2;
		bitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, true);
		return bitmap;
	}
	
	private void getPOIInfo() {
		
		// Set before the lookup, so that API results arriving meanwhile leave the dialog open.
		isPOIImageLoading = true;
		
		RestContext.getPOIInfoAsync(mUserName.toLowerCase(), new OnResultListener<Response>() {

			@Override
			public void onResult(Response result) {
				// A failure ends the loading state. The icon is shown for any StorePOIInfo, and a
				// custom image is loaded only when both ids are positive and a store image URL is
				// configured; otherwise the bag drawable is used.
				if (!result.isSuccess()) {
					isPOIImageLoading = false;
					dismissProgressDialog();
				}
				else if (result instanceof StorePOIInfo) {
					mPoiInfo = (StorePOIInfo) result;
					mStoreIcon.setVisibility(View.VISIBLE);
					if ( mPoiInfo.getList_section_entry_id() > 0 && mPoiInfo.getList_section_id() > 0) {

						if (AppSession.getInstance().getObvoMexClient().getStore_image() != null && AppSession.getInstance().getObvoMexClient().getStore_image().length() > 0) {
							getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_image());
						} else {
							isPOIImageLoading = false;
							dismissProgressDialog();
							Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
							mStoreIcon.setImageBitmap(getScaledBitmap(mBitmap));
						}
					}
					else {
						isPOIImageLoading = false;
						dismissProgressDialog();
					}
				}
			}
		});
	}
	
	private void showInvalidUserDialog(String message) {
		// The OK button closes the hosting activity, since the profile cannot be shown.
		new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
		.addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {

			@Override
			public void onDialogAction(String tag, String which) {
				
				getActivity().finish();
			}
		})
		.showDialog(getActivity());
	}

	private void showAlertDialog(String title, String message, final String[] permission) {
		// The dialog has only a Request button, which re-asks for the given permissions through
		// the current permissionHelper.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Request", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionHelper.requestAfterExplanation(permission);
					}
				}).create();
		dialog.show();
	}
}
