/*
 * Displays one image, taken from the launching intent's data URI, in a zoomable view, and closes
 * at once if no URI is given. When launched with the "action_photo_gallery" action, it also
 * rebuilds a gallery item from the intent's "Bundle" extra and shows its caption, a like and
 * comment summary, and theme colours. From there the user can like the item, open its discussion
 * or share it. A like is added to the item locally before the server call and is removed again if
 * the server reports failure. Like counts, comment counts and the discussion id move between
 * screens through the LikeAndCommentTracker singleton: cleared on create, read on resume, and
 * written on pause and before a discussion opens.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.picker.ui.TouchImageView;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks from the footer controls and routes each by view id to like, discussion or share
 * handling.
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Storage permissions the email share needs before it saves the thumbnail to a file; also
	 * passed to the explanation dialog.
	 */
	private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private String[] permissions1 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

	/**
	 * Set only for gallery launches; onPause uses it to decide whether to write counts back to the
	 * tracker.
	 */
	private boolean fromPhotoGallery=false;
	private TouchImageView imageView;
	private LinearLayout linearFooter;
	private TextView txtImageCaption;

	/**
	 * Assigned only when the email share option is picked; onRequestPermissionsResult forwards
	 * results to it.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * Gallery item on screen; it is null unless the activity was launched with the gallery action.
	 * Its likes list, comment count and discussion id are changed in place by liking, onResume and
	 * openDiscussion.
	 */
	private CoverPhotoBean coverPhotoBean;
	private GalleryDetailTheme galleryDetailTheme;
	private ImageView ivLike;
	private ImageView ivComment;
	private ImageView ivShare;
	private TextView tvComment;
	/**
	 * Rebuilt on each share-menu click as a line separator plus the caption, or left empty when
	 * the caption is blank.
	 */
	private String body="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
		// Clearing here means the first onResume finds no entry left over from another item;
		// entries added later by onPause or openDiscussion are what onResume reads on return.
		likeAndCommentTracker.clearTrackerArrayList();
		Uri data = getIntent().getData();
		// With no data URI there is nothing to show, so the activity finishes without inflating a
		// layout.
		if (data == null )
			finish();
		else {
			setContentView(R.layout.activity_full_image);
			ActionBarUtils.hide(this);
			initViews();
			initListeners();

			// Only gallery launches show the footer with the caption, like and comment controls;
			// other launches show just the image.
			if (getIntent().getAction() !=null && getIntent().getAction().equals("action_photo_gallery")) {
				fromPhotoGallery=true;
				linearFooter.setVisibility(View.VISIBLE);
				try {
					// Any exception while rebuilding the item or reading its caption is only
					// printed.
					coverPhotoBean = (CoverPhotoBean) ConversionHelper.objectFromBundle(getIntent().getBundleExtra("Bundle"));
					String imageCaption= coverPhotoBean.getImage_caption();
					txtImageCaption.setText(imageCaption);
				}catch (NullPointerException ex){
					ex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The theme is stored before setThemeColor and setLikeIconColor run, since both
				// read their colours from it.
				galleryDetailTheme=coverPhotoBean.getTheme();
				setLikeAndCommentValue();
				setThemeColor();
			}
			// Zoom is limited to between 1x and 5x and starts at 1x before the image loads.
			imageView.setMaxZoom(5f);
			imageView.setMinZoom(1f);
			imageView.setZoom(1);
			imageView.resetZoom();
			displayImage(data, imageView);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
		ArrayList<LikeAndCommentTracker.LikeAndComments> likeAndCommentsList=likeAndCommentTracker.getTrackerArrayList();
		if(likeAndCommentsList!=null && likeAndCommentsList.size()>0)
		{
			LikeAndCommentTracker.LikeAndComments likeAndComments=likeAndCommentsList.get(0);
			// Only the first tracker entry is read, and only when its id matches the item on
			// screen. A value is taken from the tracker only when it is larger than the local one,
			// so returning screens can raise counts but not lower them. Example: local 2 likes and
			// tracker 3 likes replaces the list; tracker 1 like keeps the local list.
			if(coverPhotoBean!=null && coverPhotoBean.get_id()==likeAndComments.galleryItemId) {
				if (coverPhotoBean.getLikes().size() < likeAndComments.likesList.size()) {
					coverPhotoBean.setLikes(likeAndComments.likesList);
					coverPhotoBean.setAftyDiscussionId(likeAndComments.aftyDiscussionId);
				}
				if (coverPhotoBean.getTotalComments() < likeAndComments.comments) {
					coverPhotoBean.setTotalComments(likeAndComments.comments);
					coverPhotoBean.setAftyDiscussionId(likeAndComments.aftyDiscussionId);
				}
				setLikeAndCommentValue();
			}
		}
	}
	/**
	 * The share icon is not registered here; initViews hides it.
	 */
	private void initListeners() {
		ivLike.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		tvComment.setOnClickListener(this);
	}

	private void initViews() {
		// The zoomable image uses the framework id android.R.id.icon inside activity_full_image.
		imageView = (TouchImageView) findViewById(android.R.id.icon);
		linearFooter=(LinearLayout)findViewById(R.id.activity_full_image_linear_footer);
		txtImageCaption=(TextView)findViewById(R.id.activity_full_image_txt_caption);
		tvComment=(TextView)findViewById(R.id.tv_comment);
		ivLike=(ImageView)findViewById(R.id.ivLike);
		ivComment=(ImageView)findViewById(R.id.ivComment);
		ivShare=(ImageView)findViewById(R.id.ivCardActionMenu);
		ivShare.setVisibility(View.GONE);

	}

	/**
	 * Loads through ImageHelper. loaderView is hidden on failure, completion or cancel, and a
	 * failure also shows a warning dialog.
	 */
	public void displayImage(Uri data, TouchImageView imageView) {

		ImageHelper.displayDefaultImageWithListener(data.toString(), imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				findViewById(R.id.loaderView).setVisibility(View.GONE);
				showWarningDialog(getString(R.string.warning_msg_image_not_load));

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				findViewById(R.id.loaderView).setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				findViewById(R.id.loaderView).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results go to the helper built in the email share branch, which calls back into the
		// OnPermissionCallback set up there.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.ivLike:
				onLikeClicked();
				break;
			case R.id.ivComment:
			case R.id.tv_comment:
				// openDiscussion sets commentClicked and clears it when its request ends, so taps
				// made while a request is running start no second one.
				if (!commentClicked) {
					openDiscussion(false);
				}
				break;
			case R.id.ivCardActionMenu:
				onShareClicked(v);
				break;
		}
	}
	private boolean commentClicked=false;
	private void onShareClicked(View v)
	{
		// checkGuestUserWithWarning sends guests to sign-in, and they get no menu.
		if (checkGuestUserWithWarning()) {
			PopupMenu popupMenu = AppUtils.getPopupMenuWithIconsEnabled(this, v);
			popupMenu.inflate(R.menu.newsfeed_action_menu);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onCardActionMenuItemClick(item);
					return true;
				}
			});
			popupMenu.show();
		}
	}
	private void onLikeClicked() {
		if (checkGuestUserWithWarning()) {
			// The "Liked" event is recorded before requestLike, so it is sent even if the item is
			// already liked or the server rejects the like.
			HashMap<String, Object> props = getEventProps();
			AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Liked", props);
			requestLike();
		}
	}
	private void requestLike() {
		// Optimistic like: a Like by the main user is appended and the counts and icon are redrawn
		// at once, then the server call runs on a new thread. An item the user already likes is
		// left untouched.
		if (!coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId())) {

			Like like = new Like();
			like.setCreatedBy(AppSession.getInstance().getMainUser().getId());
			coverPhotoBean.getLikes().add(like);

			setLikeAndCommentValue();
			setLikeIconColor();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						com.obvomex.ObvoMex.api.model.response.Response response = RestContext.likePhotoGalleryItem(coverPhotoBean);

						// On failure, the last like (the one appended above) is removed, and the
						// counts and icon are redrawn on the UI thread. On success, the coin
						// amount for a like is passed to rewardCoins. An exception from the call
						// leaves the local like in place.
						if (!response.isSuccess()) {
							//remove like from list
							coverPhotoBean.getLikes().remove(coverPhotoBean.getLikes().size() - 1);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setLikeAndCommentValue();
									setLikeIconColor();
								}
							});
						} else
						{
							if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
								rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(),5,true);
							}
						}

					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	/**
	 * A liked item gets the theme's pressed colour and an unliked one gets its text colour. A
	 * missing theme, or a colour string Color.parseColor rejects, leaves the icon unchanged
	 * because the exception is swallowed.
	 */
	private void setLikeIconColor()
	{
		try{

			if(coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId()))
				ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
			else
				ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
		}
		catch (Exception e)
		{

		}
	}
	/**
	 * Builds the footer summary, shown as HTML. It is hidden when there are neither comments nor
	 * likes; comments alone use card_with_only_comments; likes use the likes template, with
	 * comments added when there are any. Each count is paired with an "s" suffix when above 1.
	 * Example: 3 likes and 1 comment give card_with_like_and_comments with "3", "s", "1", "".
	 */
	private void setLikeAndCommentValue()
	{
		int numOfComments = coverPhotoBean.getTotalComments();
		int numOfLikes = coverPhotoBean.getLikes().size();
		if(numOfComments==0)
		{
			tvComment.setVisibility(View.GONE);
		}
		else
		{
			tvComment.setVisibility(View.VISIBLE);
			tvComment.setText(Html.fromHtml(String.format(getString(R.string.card_with_only_comments),
					String.valueOf(numOfComments),
					numOfComments > 1 ? "s" : "")));
		}
		if(numOfLikes>0)
		{
			tvComment.setVisibility(View.VISIBLE);
			if(numOfComments>0) {
				tvComment.setText(Html.fromHtml(String.format(getString(R.string.card_with_like_and_comments),
						String.valueOf(numOfLikes),
						numOfLikes > 1 ? "s" : "", String.valueOf(numOfComments),
						numOfComments > 1 ? "s" : "")));
			}
			else
			{
				tvComment.setText(Html.fromHtml(String.format(getString(R.string.card_with_only_likes),
						String.valueOf(numOfLikes),
						numOfLikes > 1 ? "s" : "")));
			}
		}
	}
	/**
	 * Applies the theme text colour to the caption, comment icon, share icon and summary, then
	 * colours the like icon. An invalid colour stops at the step that fails.
	 */
	private void setThemeColor()
	{
		try{
			if(galleryDetailTheme!=null) {
				txtImageCaption.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
				ivComment.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
				ivShare.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
				tvComment.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
				setLikeIconColor();
			}
		}catch (Exception e)
		{

		}
	}
	@Override
	public boolean checkGuestUserWithWarning() {
		// Guests are sent to TransparentActivity with the guest sign-in extra; callers stop when
		// this returns false.
		if (AppSession.getInstance().getMainUser().isGuest()) {
			Intent i = new Intent(this, TransparentActivity.class);
			i.putExtra("SplashContainerFragmentGuestSignIn", true);
			startActivity(i);
			return false;
		}
		return true;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// For gallery items, the current likes, comment count and discussion id are stored when
		// the screen is left, for the previous screen to pick up.
		if(fromPhotoGallery)
		{
			LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
			likeAndCommentTracker.addItem(coverPhotoBean.get_id(),coverPhotoBean.getLikes(),coverPhotoBean.getTotalComments(),coverPhotoBean.getAftyDiscussionId());
		}
	}
	private void onCardActionMenuItemClick(MenuItem item) {

		// Spaces in the community name become "+" before it is formatted into the share URL with
		// the item id, so "Oak Park" gives "Oak+Park".
		String communityName=AppSession.getInstance().getCommunity().getName();
		if(communityName.contains(" "))
		{
			communityName=communityName.replaceAll(" ","+");
		}
		final String link = getString(R.string.feed_card_share_url, communityName, coverPhotoBean.get_id());

		body="";
		if(!StringUtils.isBlank(coverPhotoBean.getImage_caption()))
			body += System.getProperty("line.separator") +coverPhotoBean.getImage_caption();
		// SMS, Facebook and Twitter credit the share coin amount before sharing and then record a
		// "Shared" event with the channel. Email does both only after the thumbnail has been
		// saved.
		switch (item.getItemId()) {

			case R.id.menu_sms:
				if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
				}
				SharingUtils.shareViaSMS(getString(R.string.share_feed_card_sms) + " " + link, null, ImageViewActivity.this);

				HashMap<String, Object> props2 = getEventProps();
				props2.put("Shared Via", "SMS");
				AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props2);
				break;

			case R.id.menu_facebook:
				if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
				}
				SharingUtils.shareViaFBMessage(this, link, coverPhotoBean.getThumbnail_url());

				HashMap<String, Object> props = getEventProps();
				props.put("Shared Via", "Facebook");
				AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
				break;

			case R.id.menu_twitter:
				if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
				}
				SharingUtils.shareViaTwitterMessage(link, coverPhotoBean.getThumbnail_url(), ImageViewActivity.this);

				HashMap<String, Object> props1 = getEventProps();
				props1.put("Shared Via", "Twitter");
				AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props1);
				break;

			case R.id.menu_mail:
				// save the thumbnail in the background, then start
				// the activity for sending mail
				final AsyncTask<Void, String, String> imageShareTask = new AsyncTask<Void, String, String>() {

					@Override
					protected String doInBackground(Void... params) {
						String path= SharingUtils.saveImageForSharing(coverPhotoBean.getThumbnail_url());
						return path;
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
						if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
							rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
						}
						String subject = AppSession.getInstance().getCommunity().getName();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						String body_text;
						if(!StringUtils.isBlank(coverPhotoBean.getImage_caption()))
							body_text ="<a href="+link+">"+coverPhotoBean.getImage_caption()+"</a>";
						else
							body_text ="<a href="+link+">"+link+"</a>";

						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body_text));
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						if (s != null) {
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + s));
						}
						intent.setType("vnd.android.cursor.dir/email");
						startActivity(intent);

						HashMap<String, Object> props = getEventProps();
						props.put("Shared Via", "Email");
						AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
					}
				};

				// A fresh helper and a fresh task are built on each email tap, since an AsyncTask
				// can execute only once. The task runs right away if permissions are already
				// granted, otherwise from onPermissionGranted. hasAskedFor limits the explanation
				// dialog to once per helper.
				permissionHelper = PermissionHelper.getInstance(this, new OnPermissionCallback() {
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
						if (!hasAskedFor) {
							showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
							hasAskedFor = true;
						}
					}

					@Override
					public void onPermissionPermanentlyDeclined(String permissionName) {
						PermissionHelper.showAlertDialog(ImageViewActivity.this, "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
					}
				});

				if (!permissionHelper.isPermissionGranted(permissions)) {
					permissionHelper.request(permissions);
				} else
					imageShareTask.execute();

				break;
		}
	}
	/**
	 * Forwards to CoinManager.incrementUserBalanceAsync; only a failed result is shown to the
	 * user, as a server error message.
	 */
	private void rewardCoins(int coinAmmount, int afty, boolean isSubstract)
	{
		CoinManager.incrementUserBalanceAsync(coinAmmount, afty, isSubstract, new OnResultListener<Response>() {
			@Override
			public void onResult(com.obvomex.ObvoMex.api.model.response.Response result) {
				if (!result.isSuccess()) {
					showMsgServerError(getString(R.string.error_message_coin_api_failed));
				}
			}
		});
	}
	/**
	 * The dialog has only a Request button, which asks again for the given permissions through the
	 * helper.
	 */
	private void showAlertDialog(String title, String message, final String[] permission) {
		AlertDialog dialog = new AlertDialog.Builder(this)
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
	 * Always holds "Community"; for gallery items it also holds "Content Type" set to photogallery
	 * and "Post Name" set to the caption, or an empty string when the caption is blank.
	 */
	public HashMap<String, Object> getEventProps() {
		HashMap<String, Object> props = new HashMap<>();
		props.put("Community", AppSession.getInstance().getCommunity().getName());

		if (coverPhotoBean != null) {
			props.put("Content Type", "photogallery");
			String caption="";
			if(!StringUtils.isBlank(coverPhotoBean.getImage_caption()))
				caption=coverPhotoBean.getImage_caption();
			props.put("Post Name", caption);
		}


		return props;
	}

	/**
	 * Runs on a background thread. With no discussion id, it creates a group via createAltGroup
	 * and stores its id on the item; otherwise it fetches the existing group behind a wait dialog.
	 * On failure, it shows the error, clears commentClicked and stops. On success, the UI thread
	 * records counts in the tracker, saves the group as JSON under "group_key", and opens the
	 * discussion chat with the item bundle and the status flag. The "group" bundle entry is null,
	 * so the group travels only through the stored JSON.
	 */
	private void openDiscussion(final boolean status) {
		 commentClicked=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Group g;
					String discussionId = coverPhotoBean.getAftyDiscussionId();

					if (StringUtils.isBlank(discussionId)) {
						Response response = RestContext.createAltGroup(coverPhotoBean);

						if (!response.isSuccess()) {
							showResponseError(response);
							commentClicked=false;
							return;
						}

						g = (Group) response;
						coverPhotoBean.setAftyDiscussionId(g.getId());
						commentClicked=false;

					} else {
						showProgressDialog(R.string.dialog_msg_wait);
						Response response1 = RestContext.getGroup(discussionId);

						if (!response1.isSuccess()) {
							showResponseError(response1);
							commentClicked=false;
							dismissProgressDialog();
							return;
						}
						dismissProgressDialog();
						commentClicked=false;
						g = (Group) response1;
					}


					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
							likeAndCommentTracker.addItem(coverPhotoBean.get_id(),coverPhotoBean.getLikes(),coverPhotoBean.getTotalComments(),coverPhotoBean.getAftyDiscussionId());
							Gson gson = new Gson();
							String groupJson = gson.toJson(g);
							SharedPref.getInstance(ImageViewActivity.this).setValueByKey("group_key", groupJson);
							Bundle bundle = new Bundle();
							bundle.putBundle("group", null);
							bundle.putBundle("newsfeeditem", coverPhotoBean.toBundle());
							bundle.putBoolean("status", status);
							ApplicationPager.openDiscussionChat(ImageViewActivity.this, bundle);
						}
					});
				} catch (Exception e) {
					commentClicked=false;
				}
			}
		}).start();
	}
}
