/*
 * Runs the chat screen for one discussion group and also serves as the live-chat screen for a feed
 * card. onCreate resolves the group from the arguments or from JSON saved in preferences. Messages
 * reach the list through a loader that reads the local store after each sync broadcast, and
 * through a receiver that merges confirmed messages and updates membership. Socket listening and
 * the receiver are active only between onStart and onStop. In live-chat mode, outgoing text gets
 * approve or unapprove markers, and verified users work through a queue of unapproved questions.
 * Ending a chat runs a confirm dialog, then a background card call, then sends an end marker
 * message.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.content.Loader;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat fragment over DiscussionMessage items. It is its own back-button listener so it can
 * intercept back during a live chat. It is also the listener for its own confirmation dialogs,
 * which onDialogAction tells apart by button tag.
 */
public class DiscussionChatFragment extends BaseChatFragment<DiscussionMessage>
		implements BaseActivity.BackButtonListener, IDialogListener {
	private static final String TAG = DiscussionChatFragment.class
			.getSimpleName();

	/**
	 * Group whose messages are shown. It is set in onCreate, and every REST, socket and loader
	 * call uses its object id; onDestroy sets it to null.
	 */
	private UserDiscussionGroup mGroup;
	private DiscussionMenuHelper mMenuHelper;
	private MessagePopupMenuHelper mMessageMenuHelper;
	private DiscussionMessageAdapter mAdapter;
	
	/**
	 * Refreshed on each USER_DISCUSSION_GROUPS broadcast. It feeds the menu update, and while it
	 * is false, confirming one of our own messages also calls addUserGroup.
	 */
	private boolean isInGroup = false;
	/**
	 * Last sync id passed to a paging request; loadMore skips the call when the adapter still
	 * reports this same id, so one page is not requested twice.
	 */
	private String lastSyncMessageId = null;
	/**
	 * Counts message-added broadcasts for this group; it is only logged.
	 */
	private int localAddedCount = 0;
	
	/**
	 * Set by the Answer button on the unapproved-question panel; the next send consumes it
	 * together with messageIdApproved and resets it to false.
	 */
	private boolean isApproved=false;
	
	private String messageIdApproved="";

	/**
	 * True once the chat input has been removed for an archived or ended live chat; it changes the
	 * up button, menu and unapproved panel.
	 */
	private boolean chatLayoutRemoved = false;
	
	/**
	 * Text markers prefixed to outgoing live-chat messages. showUnapprovedView strips them again
	 * before display, and MESSAGE_ENDCHAT is sent on its own once a chat ends.
	 */
	public static final String APPROVE_KEY = "kMessage#Approved$=Key";
	
	public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";
	
	public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";
	
	/**
	 * This and the right separator enclose the id of the question being answered inside an
	 * approved message's text.
	 */
	public static final String MESSAGEID_SEPERATOR_LEFT = "<!<@aam<#<";

	public static final String MESSAGEID_SEPERATOR_RIGHT = ">!>@aam>#>";
	
	 /**
	  * Static, so one value is shared by every instance of this fragment; each onCreate overwrites
	  * it from the feed item, and only a feed item can set it to true.
	  */
	 public static boolean IS_LIVE_CHAT_ENABLED=false;
	 
	 /**
	  * At most one of newsFeedItem and coverPhotoBean is set, depending on the type found under
	  * the "newsfeeditem" argument.
	  */
	 private NewsFeedItem newsFeedItem;
	 
	 private CoverPhotoBean coverPhotoBean;
	 
	 /**
	  * isVerified is true only when the local user's verified string equals "true", ignoring case.
	  * chatEnabled comes from the "status" argument and is read only for a feed item that has a
	  * live chat.
	  */
	 private boolean isVerified, chatEnabled;

	/**
	 * Each click is ignored unless checkGuestUserWithWarning passes; the target is chosen by the
	 * clicked view's id.
	 */
	private final OnSubItemClickListener<DiscussionMessage> mMessageClickListener = new OnSubItemClickListener<DiscussionMessage>() {
		@Override
		public void onClick(View v, DiscussionMessage item, int position) {
			if (getBaseActivity().checkGuestUserWithWarning()) {
				int id = v.getId();
				if (id == R.id.ivLike) {
					likeMessage(item);
				} else if (id == R.id.attachment) {
					showImage(item);
				} else if (id == R.id.message_more) {
					showMessageMenu(v, item);
				} else if (id == R.id.user_avatar) {
					GuestUser user = GuestUser.from(item.getCreatedByUser());
					ApplicationPager.openProfile(getActivity(), user.toBundle());
				} else if (id == R.id.tvUserName) {
					// Tapping a user name appends a mention to the current draft, in the
					// MakeMojiProxy input when it is enabled and present, otherwise in the plain
					// input. For example, a draft "hi " and user "ann" give "hi @ann ".
					if (MakeMojiProxy.isEnabled()
							&& getMakeMojiMessageText() != null) {
						getMakeMojiMessageText().setText(
								getMakeMojiMessageText()
										.getText()
										.append("@" + item.getCreatedByUsername()
												+ " "));
						getMakeMojiMessageText().requestFocus();
						// The caret goes to the end of the new text, after the mention, before the
						// soft keyboard is shown.
						int pos = getMakeMojiMessageText().getText().length();
						getMakeMojiMessageText().setSelection(pos, pos);
						InputMethodManager mgr = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(getMakeMojiMessageText(), 0);
					} else if (getMessageText() != null) {
						getMessageText()
								.setText(
										getMessageText().getText()
												.append("@"
														+ item.getCreatedByUsername()
														+ " "));
						getMessageText().requestFocus();
						int pos = getMessageText().getText().length();
						getMessageText().setSelection(pos, pos);
						InputMethodManager mgr = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(getMessageText(), 0);
					}
				}
			}
		}
	};

	public DiscussionChatFragment() {
		// Lets this fragment contribute to the activity's options menu; without it,
		// onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here, not in onCreate, because it needs mGroup and an activity;
		// onCreate runs earlier in the fragment lifecycle.
		mAdapter = new DiscussionMessageAdapter(getActivity(), mGroup, this);
		mAdapter.setOnSubItemClickListener(mMessageClickListener);
		setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Group source: the "group" argument bundle if present, otherwise JSON saved under
		// "group_key" in shared preferences, parsed with Gson.
		if (getArguments().getBundle("group") != null) {
			mGroup = UserDiscussionGroup.formBundle(getArguments().getBundle(
					"group"));
		} else {
			Gson gson = new Gson();
			String groupJson = SharedPref.getInstance(getBaseActivity())
					.getValueByKey("group_key", "");
			Group group = gson.fromJson(groupJson, Group.class);

			mGroup = UserDiscussionGroup.formBundle(group.toBundle());

		}

		// The "newsfeeditem" bundle is turned back into an object, and its runtime type decides
		// which field is filled; any other type leaves both null.
		if (ConversionHelper.objectFromBundle(getArguments().getBundle(
				"newsfeeditem")) instanceof NewsFeedItem) {
			newsFeedItem = (NewsFeedItem) ConversionHelper
					.objectFromBundle(getArguments().getBundle("newsfeeditem"));
		} else if (ConversionHelper.objectFromBundle(getArguments().getBundle(
				"newsfeeditem")) instanceof CoverPhotoBean) {
			coverPhotoBean = (CoverPhotoBean) ConversionHelper
					.objectFromBundle(getArguments().getBundle("newsfeeditem"));
		}

		// The live-chat flag follows the feed item's live-chat flag and is false for cover photos
		// or no item at all.
		if (newsFeedItem != null) {
			IS_LIVE_CHAT_ENABLED = newsFeedItem.getContent()
					.isLive_chat_created();
		} else {
			IS_LIVE_CHAT_ENABLED = false;
		}

		// Fallback when formBundle gave no UserDiscussionGroup: the same source is read as a
		// DiscussionGroup and its fields are copied. If that also fails, fromRestObject reads it
		// as a REST Group.
		if (mGroup == null) {
			DiscussionGroup channelGroup;
			if (getArguments().getBundle("group") != null) {
				channelGroup = DiscussionGroup.formBundle(getArguments()
						.getBundle("group"));
			} else {
				Gson gson = new Gson();
				String groupJson = SharedPref.getInstance(getBaseActivity())
						.getValueByKey("group_key", "");
				Group group = gson.fromJson(groupJson, Group.class);
				channelGroup = DiscussionGroup.formBundle(group.toBundle());

			}
			if (channelGroup != null) {
				mGroup = new UserDiscussionGroup();
				mGroup.setCreatedDate(channelGroup.getCreatedDate());
				mGroup.setName(channelGroup.getName());
				mGroup.setObjectId(channelGroup.getObjectId());
				mGroup.setCreatedBy(channelGroup.getCreatedById());
			} else {
				fromRestObject();
			}

		}

		// Both helpers are created only after mGroup is settled, because the menu helper keeps the
		// group it is given.
		mMessageMenuHelper = new MessagePopupMenuHelper(getBaseActivity());
		mMenuHelper = new DiscussionMenuHelper(getBaseActivity(), mGroup);
		// The host activity receives invite-code callbacks only if it implements the listener
		// interface.
		if (getActivity() instanceof DiscussionMenuHelper.DiscussionInviteCodeListener) {
			mMenuHelper
					.setDiscussionInviteCodeListener((DiscussionMenuHelper.DiscussionInviteCodeListener) getActivity());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 // A blank verified string counts as not verified.
		 if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
			isVerified=AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true: false;
		 }else{
			isVerified=false;
		 }
		 
		 // A feed item with a live chat but a false "status" argument is an archived chat, so the
		 // input area is removed at view creation.
		 if(newsFeedItem!=null){
			 boolean liveStatus=newsFeedItem.getContent().isLive_chat_created();
			 if(liveStatus){
				 chatEnabled = getArguments().getBoolean("status");
				 if(!chatEnabled){
					 removeChatLayout();
					 chatLayoutRemoved=true;
				 }
			 }
		 }
		
		// The cast assumes the host is a BaseActivity; registering lets onBackButtonPressed
		// intercept back.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).setBackButtonListener(this);
		}

	}

	/**
	 * Verified users always get the normal hint. Other users get the live-chat hint while live
	 * chat is on, and the normal hint otherwise.
	 */
	@Override
	protected int getHintID() {
		
		if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
			if(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true"))
				return R.string.message_hint;
		}
		if (IS_LIVE_CHAT_ENABLED) {
			return R.string.live_chat_message_hint;
		} else {
			return R.string.message_hint;
		}

	}

	// Builds the group from the REST Group object
	@Deprecated
	private void fromRestObject() {
		Group group;
		if (getArguments().getBundle("group") != null) {
			group = (Group) ConversionHelper.objectFromBundle(getArguments()
					.getBundle("group"));
		} else {
			Gson gson = new Gson();
			String groupJson = SharedPref.getInstance(getBaseActivity())
					.getValueByKey("group_key", "");
			group = gson.fromJson(groupJson, Group.class);

		}
		mGroup = new UserDiscussionGroup();
		mGroup.setCreatedDate(group.getCreateDate());
		mGroup.setName(group.getName());
		mGroup.setObjectId(group.getId());
		mGroup.setCreatedBy(group.getCreatedBy().getId());
		mGroup.setIsPublic(group.isPublic());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered in onStop, so broadcasts are handled
		// only while the fragment is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
		filter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
		filter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
		filter.addAction("action_network_change");
		getActivity().registerReceiver(mNotificationReceiver, filter);
		startListenGroupChat();
	}

	/**
	 * Connects the socket service first if it is not connected, then subscribes by group id and
	 * name. The network-change broadcast calls this again once the device is back online.
	 */
	private void startListenGroupChat() {
		// connect to socket.io if not opened
		if (!SocketIOService.isSocketConnected()) {
			SocketIOService.Launcher.connect(AppDelegate.getInstance()
					.getContext());
		}
		// send event to listen discussion messages
		SocketIOService.Launcher.startListenGroupChat(getActivity(),
				mGroup.getObjectId(), mGroup.getName());
	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
		// The up arrow is hidden only for a verified user in a live chat whose input is still
		// present, because that user leaves through the end-chat flow. Every other case shows it.
		ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), isVerified && IS_LIVE_CHAT_ENABLED && !chatLayoutRemoved ? false : true);
	}

	@Override
	protected CharSequence getTitle() {
		// The fixed "Live Chat" title needs both the live flag and the chatEnabled argument;
		// otherwise the title is the group name, or a generic title when MakeMojiProxy is enabled.
		if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
			return "Live Chat";
		} else {
			return MakeMojiProxy.isEnabled() ?
					getString(R.string.title_current_conversation) : mGroup.getName();
		}
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		 if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
			isVerified=AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true: false;
		 }else{
			isVerified=false;
		 }
		 
		// The live-chat action bar replaces the normal menu for verified users in any live chat,
		// and for anyone viewing an archived one (live but not enabled).
		if (isVerified && IS_LIVE_CHAT_ENABLED) {
			setCustomActionBar();
		} else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
			setCustomActionBar();
		} else {
			mMenuHelper.onCreateOptionMenu(menu, inflater);
		}
	}

	/**
	 * Two layouts share the inflated bar. For an active chat, the up arrow is hidden and the End
	 * button asks for confirmation. For an archived chat, the up arrow is shown, the title reads
	 * "Archived Chat" plus any date phrase from the card title, and the End button is made
	 * invisible.
	 */
	private void setCustomActionBar() {
		final BaseActivity bActivity = getBaseActivity();
		if (bActivity != null) {
			final View customView = bActivity.getLayoutInflater().inflate(
					R.layout.custom_action_bar_live_chat, null);
			ActionBarUtils.setCustomView(bActivity, customView);
			ActionBarUtils.setDisplayShowCustomEnabled(bActivity, true);
			if (chatEnabled) {
				ActionBarUtils.setDisplayHomeAsUpEnabled(bActivity, false);
				customView.findViewById(R.id.custom_bar_live_chat_end)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endChat();
							}
						});
			} else {
				ActionBarUtils.setDisplayHomeAsUpEnabled(bActivity, true);
				// Any exception while reading the card title, such as a missing feed item, falls
				// back to the plain "Archived Chat " title.
				try {
					String dateStr = getDate(newsFeedItem.getContent()
							.getTitle());
					if (dateStr != null) {
						((TextView) customView
								.findViewById(R.id.custom_bar_title))
								.setText("Archived Chat " + dateStr);
					} else {
						((TextView) customView
								.findViewById(R.id.custom_bar_title))
								.setText("Archived Chat ");
					}
				} catch (Exception e) {
					((TextView) customView.findViewById(R.id.custom_bar_title))
							.setText("Archived Chat ");
				}
				getNoTextField().setText(getString(R.string.loading_convertation));
				customView.findViewById(R.id.custom_bar_live_chat_end)
						.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns the first "from <word> <digits>, <digits>" phrase in the title, or null when the
	 * title is null or does not match. For example, "Talk from abc 12, 345" yields "from abc 12,
	 * 345".
	 */
	private String getDate(final String title) {
		String date = null;
		if (title != null) {
			Pattern p = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
			final Matcher m = p.matcher(title);
			if (m.find()) {
				date = m.group();
			}
		}
		return date;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu helper updates the menu, using current membership, only when neither custom
		// action bar case from onCreateOptionsMenu applies.
		if ((!isVerified || !IS_LIVE_CHAT_ENABLED) && (!IS_LIVE_CHAT_ENABLED || chatEnabled)) {
			if (IS_LIVE_CHAT_ENABLED && isVerified && !chatLayoutRemoved) {
				mMenuHelper.removeMenu(menu);
			} else {
				mMenuHelper.updateMenu(menu, isInGroup);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hookHandled;

		switch (item.getItemId()) {
		case android.R.id.home: {
			 // A true "quick" argument means the screen just finishes; otherwise the group's
			 // discussion screen is opened with the group's simple form as a bundle.
			 if(getArguments() !=null && getArguments().getBoolean("quick")){
				 getActivity().finish();
			 }else{
			Bundle g = ConversionHelper.bundleFromObject(mGroup.getSimpleGroup());
			ApplicationPager.openDiscussion(getActivity(), g);
			 }
			hookHandled = true;
		}
			break;
		default:
			// Every other item goes to the menu helper first. Leave additionally triggers a back
			// press, and end_chat opens the end-chat confirmation before the superclass handles
			// the item.
			mMenuHelper.onItemSelected(item.getItemId());
			if (item.getItemId() == R.id.menu_leave) {
				getActivity().onBackPressed();
			}

			if (item.getItemId() == R.id.end_chat) {
				endChat();
			}
			hookHandled = super.onOptionsItemSelected(item);
			break;
		}

		return hookHandled;
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregisterReceiver throws if the receiver is not registered, so the error is caught and
		// logged instead of crashing onStop.
		try {
			getActivity().unregisterReceiver(mNotificationReceiver);

		} catch (Exception e) {
			e.printStackTrace();

		}
		// stop listen discussion messages
		SocketIOService.Launcher.stopListenGroupChat(getActivity(),
				mGroup.getObjectId(), mGroup.getName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Turns off the up arrow that onUpdateUI may have enabled, so it does not stay on the host
		// activity's action bar.
		ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the click listener before dropping the adapter and helpers.
		mAdapter.setOnSubItemClickListener(null);
		mAdapter = null;
		mGroup = null;
		mMenuHelper = null;
		mMessageMenuHelper = null;
	}

	/**
	 * Returns true only when a paging request was sent. A non-empty adapter is required, and the
	 * request is keyed by the adapter's last synced id, so a repeated id sends nothing.
	 */
	@Override
	protected boolean loadMore() {
		boolean loaded = false;
		if (mAdapter != null && !mAdapter.isEmpty()) {
			final String lastSyncId = mAdapter.getLastSyncedId();
			if (lastSyncId == null || !lastSyncId.equals(lastSyncMessageId)) {
				lastSyncMessageId = lastSyncId;
				Log.d(TAG, "loadMore() " + lastSyncMessageId + ", "
						+ mGroup.getObjectId());
				RestContext.getUserGroupMessages(mGroup.getObjectId(),
						lastSyncMessageId);
				startRefreshing();
				loaded = true;
			}
		}
		return loaded;
	}

	/**
	 * In live mode, text from unverified users gets UNAPPROVE_KEY, and verified users' text gets
	 * APPROVE_KEY. After Answer was pressed, the result is APPROVE_KEY + left separator + question
	 * id + right separator + text.
	 */
	@Override
	public void onSendMessage(String text, String photoUrl, String thumbUrl,
			final Bitmap localBitmapImage) {
		if (IS_LIVE_CHAT_ENABLED) {

			User currentUser = AppDelegate.getInstance().getDataContext()
					.getLocalUser();
			if (currentUser != null
					&& !currentUser.getIsVerified().equalsIgnoreCase("true")) {
				text = UNAPPROVE_KEY + text;
			} else if (currentUser != null
					&& currentUser.getIsVerified().equalsIgnoreCase("true")) {
				//if admin needs to answer
				if(isApproved){
					text=APPROVE_KEY+MESSAGEID_SEPERATOR_LEFT+ messageIdApproved + MESSAGEID_SEPERATOR_RIGHT+ text;
					isApproved=false;
				}else{
					text = APPROVE_KEY + text;

				}

			}
		}
		// The local copy is added first; its returned local id goes with the send, so the later
		// DISCUSSION_MESSAGE_ADDED broadcast can match this placeholder.
		final String localId = mAdapter.addLocalMessage(text,
				localBitmapImage, isVerified);
		MessagesService.sendDiscussionMessage(getActivity(),
				mGroup.getObjectId(), text, photoUrl, thumbUrl, localId);
		// The tracked comment count is set to the adapter size, which already includes the message
		// just added, and a "Commented" analytics event is recorded for the feed item or cover
		// photo.
		if (newsFeedItem != null) {
			LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance()
					.getItem(newsFeedItem.getId());
			if (item != null) {
				item.comments = mAdapter.getCount();
			}
			AppDelegate
					.getInstance()
					.getAnalyticsProvider()
					.recordEvent("Commented",
							AppUtils.getEventProps(mGroup, null, newsFeedItem));
		} else if (coverPhotoBean != null) {
			LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance()
					.getItem(coverPhotoBean.get_id());
			if (item != null) {
				item.comments = mAdapter.getCount();
			}
			AppDelegate.getInstance().getAnalyticsProvider()
					.recordEvent("Commented", getEventProps(mGroup, coverPhotoBean));
		}
		if (IS_LIVE_CHAT_ENABLED) {
			// Only unverified senders' texts carry this marker, so only they see the
			// submitted-for-approval notice.
			if (text.contains(UNAPPROVE_KEY)) {
				showInfoDialog(R.string.livechat,
						R.string.unapproved_questionSubmitted);
			}
		}
	}

	/**
	 * A message can be liked only once from here. The count is bumped locally, saved to the local
	 * store and sent to the server, and then the list is redrawn without waiting for a reply.
	 */
	private void likeMessage(DiscussionMessage message) {
		if (!message.getLiked()) {
			message.setLiked(true);
			message.setLikesCount(message.getLikesCount() + 1);
			AppDelegate.getDataContext().updateDiscussionMessage(message);
			RestContext.likeMessage(message.getObjectId());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A photo opens in the in-app image viewer; failing that, a YouTube link opens through
	 * ACTION_VIEW. A message with neither does nothing.
	 */
	private void showImage(DiscussionMessage message) {
		final String photoUrl = message.getPhotoUrl();
		if (photoUrl != null) {
			Intent i = new Intent(getActivity(), ImageViewActivity.class);
			i.setData(Uri.parse(photoUrl));
			startActivity(i);
		} else {
			final String youTubeUrl = message.getYoutubeLink();
			if (youTubeUrl != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(youTubeUrl));
				startActivity(i);
			}
		}
	}

	protected void showMessageMenu(View anchor, DiscussionMessage item) {
		mMessageMenuHelper.showPopupMenu(anchor, mGroup, item, newsFeedItem);
	}

	/**
	 * Requests the user's discussions and this group's messages; results arrive later through the
	 * broadcasts the receiver and loader observer handle.
	 */
	@Override
	protected void fetchData() {
		startRefreshing();
		RestContext.getUserDiscussions(false);
		RestContext.getUserGroupMessages(mGroup.getObjectId());
	}

	private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Membership is re-read from the local store, and the menu is invalidated so
			// onPrepareOptionsMenu applies it.
			if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction())) {
				isInGroup = AppDelegate.getDataContext().isUserGroup(
						mGroup.getObjectId());
				getActivity().invalidateOptionsMenu();
			} else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED".equals(intent
					.getAction())) {
				PopupUtils.showPopup(getActivity(), R.string.message_reported);

			} else if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(intent.getAction())) {
				PopupUtils.showPopup(getActivity(), R.string.group_reported);
			} else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED".equals(intent
					.getAction())) {
				final String localId = intent.getStringExtra("localId");
				Log.d(TAG, "ACTION_DISCUSSION_MESSAGE_ADDED() " + localId);
				
				// A non-blank localId in the added-message broadcast triggers the comment coin
				// reward when an amount is configured; a failed reward shows a server error.
				if(!StringUtils.isBlank(localId)){
					if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
					CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getComment(), 5, true, new OnResultListener<Response>() {
						
						@Override
						public void onResult(Response result) {
							if (!result.isSuccess()) {
								getBaseActivity().showMsgServerError(
										getString(R.string.error_message_coin_api_failed));

							}
						}
					});
				}

				final DiscussionMessage message = DiscussionMessage
						.formBundle(intent.getBundleExtra("message"));
				// Only messages for this group count. For our own messages, the local placeholder
				// whose object id equals the localId takes the server id and photo URL, and a
				// non-member is then added to the group. Other users' messages are merged by the
				// adapter and scrolled into view.
				if (message.getGroupId().equals(mGroup.getObjectId())) {
					boolean isMyMessage = message.getCreatedByUser() != null
							&& message
									.getCreatedByUser()
									.getObjectId()
									.equals(AppSession.getInstance()
											.getMainUser().getId());
					if (isMyMessage) {
						if (!StringUtils.isBlank(localId)) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								DiscussionMessage oldMessage = mAdapter
										.getItem(i);
								if (oldMessage.getObjectId().equals(localId)) {
									oldMessage.setObjectId(message
											.getObjectId());
									oldMessage.setPhotoUrl(message
											.getPhotoUrl());
								}
							}

						}
						if (!isInGroup) {
							RestContext.addUserGroup(mGroup.getObjectId());
						}
					} else {
						// The empty-list text is hidden before the first item arrives.
						if(mAdapter.getCount()== 0){
							tvNoContent.setVisibility(View.GONE);
						}
						mAdapter.addOrUpdateRemoteItem(message, localId);
						animateScrollListToBottom();
					}
					localAddedCount++;
				}
				Log.d(TAG, "____________________3");
				Log.d(TAG, "ACTION_DISCUSSION_MESSAGE_ADDED() "
						+ localAddedCount);
			} else if ("action_network_change".equals(intent
					.getAction())
					&& AppDelegate.getInstance().isOnline()) {
				startListenGroupChat();
			}
		}
	};

	@Override
	public Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle bundle) {
		// The offset is read from the adapter each time the loader runs, not once here, so each
		// load starts after the items already shown; a destroyed adapter gives 0.
		return new MessagesLoader(getActivity(), mGroup.getObjectId(),
				new OffsetCounter() {
					@Override
					public int getOffset() {
						return mAdapter == null ? 0 : mAdapter.getCount();
					}
				});
	}
	

	/**
	 * Lets the static loader ask the fragment for its current item count without holding a
	 * reference to the fragment.
	 */
	private interface OffsetCounter {
		int getOffset();
	}

	@Override
	public void onLoadFinished(Loader<List<DiscussionMessage>> loader,
			List<DiscussionMessage> data) {
		super.onLoadFinished(loader, data);
		// When both the adapter and the new data are non-empty, the list scrolls to the bottom if
		// the adapter holds more items than this load. Otherwise it scrolls to the position equal
		// to the load size. With nothing loaded and an empty adapter, the empty-state text is
		// shown.
		if (!mAdapter.isEmpty() && !data.isEmpty()) {
			if (!mAdapter.isEmpty() && mAdapter.getCount() > data.size()) {
				if(getNoTextField() !=null)
					getNoTextField().setVisibility(View.GONE);
				scrollListToBottom();
			} else if (!data.isEmpty()) {
				if(getNoTextField() !=null)
					getNoTextField().setVisibility(View.GONE);
				scrollListToPosition(data.size());
			}
		}else{
			if (getNoTextField() != null && mAdapter.isEmpty()) {
				getNoTextField().setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Loads the group's messages from the local store. It returns an empty list until its observer
	 * has seen a DISCUSSION_MESSAGES broadcast with at least one item id, since the count starts
	 * at -1 and a broadcast with no items sets it to 0.
	 */
	private static class MessagesLoader extends BaseLoader<DiscussionMessage> {
		private final String mConversationId;
		private final OffsetCounter offset;
		/**
		 * Set once when the loader is created and passed unchanged to each query.
		 */
		private Date lastSyncDate = new Date();
		/**
		 * Ids from the most recent sync broadcast, with the count of valid entries held in
		 * lastSyncItemsCount.
		 */
		private final String[] lastSyncItems = new String[10];
		private int lastSyncItemsCount = -1;

		public MessagesLoader(Context context, String conversationId,
				OffsetCounter offset) {
			super(context);
			mConversationId = conversationId;
			this.offset = offset;
		}

		@Override
		public List<DiscussionMessage> loadInBackground() {
			final List<DiscussionMessage> data;
			if (lastSyncItemsCount <= 0) {
				data = new ArrayList<DiscussionMessage>();
			} else {
				// The discussion is marked read before its messages are queried.
				AppDelegate.getDataContext().markAsReadDiscussion(
						mConversationId);
				data = AppDelegate.getDataContext().getDiscussionMessages(
						mConversationId, offset.getOffset(), lastSyncDate,
						lastSyncItems, lastSyncItemsCount);
			}

			return data;
		}

		/**
		 * Every DISCUSSION_MESSAGES broadcast overwrites the stored item ids, whatever its group.
		 * A reload is reported only when the broadcast's groupId equals this loader's group.
		 */
		@Override
		protected BroadcastReceiver createObserver() {
			return new BaseObserver<List<DiscussionMessage>>(this,
					"com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {
				@Override
				protected boolean isChanged(Intent intent) {
					boolean changed = false;
					final String groupId = intent.getStringExtra("groupId");
					final String[] items = intent.getStringArrayExtra("items");
					Log.d(TAG, "ACTION_DISCUSSION_MESSAGES() groupId: "
							+ groupId + " current " + mConversationId);
					// Old ids are cleared first so entries from a longer earlier broadcast do not
					// linger after a shorter one.
					Arrays.fill(lastSyncItems, null);
					lastSyncItemsCount = items.length;
					if (lastSyncItemsCount > 0) {
						System.arraycopy(items, 0, lastSyncItems, 0,
								items.length);
					}

					Log.d(TAG,
							"ACTION_DISCUSSION_MESSAGES() items[ "
									+ items.length + " ]: "
									+ Arrays.toString(items));
					if (mConversationId.equals(groupId)) {
						changed = true;
					}
					return changed;
				}
			};
		}
	}

	/**
	 * Focus is requested in both cases before the keyboard is shown or hidden.
	 */
	private void showKeyBoard(boolean status) {
		if (status) {
			requestFocus();
			KeyBoard.show(getActivity());
		} else {
			requestFocus();
			KeyBoard.hide(getActivity());
		}
	}
	
	/**
	 * Drops the message from the adapter, the local store and the server, then rebinds all
	 * remaining items and refreshes the unapproved panel. An empty adapter also starts a refresh.
	 */
	private void removeConversation(DiscussionMessage message) {
		mAdapter.remove(message);
		if (mAdapter.isEmpty()) {
			startRefreshing();
		}
		if (message != null && message.getObjectId() != null) {
			AppDelegate.getDataContext().removeDiscussionMessage(message);
		}
		RestContext.removeMessage(message.getObjectId());
		mAdapter.addOrUpdateItems(mAdapter.getAllItems());
		updateUnapprovedLay();
	}


	/**
	 * Back first closes MakeMojiProxy input if it can go back. A verified user in an active live
	 * chat gets the end-chat confirmation instead of leaving. Otherwise false is returned, so the
	 * activity handles back itself.
	 */
	@Override
	public boolean onBackButtonPressed() {
		boolean handled = false;
		if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
			handled = MakeMojiProxy.onBackPressed(mojiInputLayout);
		} else if (isVerified && IS_LIVE_CHAT_ENABLED && chatEnabled) {
			endChat();
			handled = true;
		}
		return handled;
	}
	
	
	/**
	 * The panel shows the first queued unapproved message only for a verified user whose input is
	 * still present; otherwise it is hidden.
	 */
	public void updateUnapprovedLay(){
		if (mAdapter.getUnApprovedList().size() > 0) {

			if (isVerified && !chatLayoutRemoved) {
				mUnApprovedMsgLay.setVisibility(View.VISIBLE);
				 showUnapprovedView(mAdapter.getUnApprovedList().get(0));
			}else{
				mUnApprovedMsgLay.setVisibility(View.GONE);
			}

		} else {
			mUnApprovedMsgLay.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Fills the unapproved-question panel from one message. The approve or unapprove marker is
	 * stripped, checking the unapprove marker first. The bubble is styled as sent or received by
	 * comparing the creator with the main user, and a photo or YouTube preview is shown when
	 * present.
	 */
	private void showUnapprovedView(final DiscussionMessage message){
		final User user = message.getCreatedByUser();
		ImageHelper.displayAvatarImage(user.getPhotoThumbUrl(), authorImage);
		username.setText(message.getCreatedByUsername());
		String msg=message.getText();
		if(msg.contains(UNAPPROVE_KEY)){
			 msg= message.getText().replace(UNAPPROVE_KEY, "");
		}else if(msg.contains(APPROVE_KEY)){
			 msg= message.getText().replace(APPROVE_KEY, "");
		}
		if (MakeMojiProxy.isEnabled()) {
			MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(msg),messageText);
		} else {
			messageText.setText(msg);
		}
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		if (message.getCreatedById().equals(
				AppSession.getInstance().getMainUser().getId())) {
			chatBubbleLayout
					.setBackgroundResource(R.drawable.bg_sent_message);
			messageText.setTextColor(getContext()
					.getResources()
					.getColor(R.color.sent_message_color));
		} else {
			chatBubbleLayout
					.setBackgroundResource(R.drawable.bg_received_message);
			messageText.setTextColor(getContext()
					.getResources()
					.getColor(R.color.received_message_color));
		}

		// The preview is made visible for any message with a photo, but the thumbnail loads only
		// when a photo URL exists.
		if (message.hasPhoto()) {
			final String url = message.getPhotoUrl();
			previewImage.setVisibility(View.VISIBLE);
			if (url != null) {
				ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(),
						previewImage);
			}
		}
		if (!message.hasPhoto()) {
			final String youTubePreviewUrl = message
					.getYoutubePreview();
			if (youTubePreviewUrl != null) {
				previewImage.setVisibility(View.VISIBLE);
				ImageHelper.displayPhotoImage(youTubePreviewUrl,
						previewImage);
			} else {
				previewImage.setVisibility(View.GONE);
			}
		}
		authorImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuestUser user = GuestUser.from(message
						.getCreatedByUser());
				ApplicationPager.openProfile(getActivity(),
						user.toBundle());
			}
		});
		
		previewImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(message);
			}
		});
		
		// Skip drops the head of the queue, hides the keyboard, clears the draft and deletes the
		// message everywhere through removeConversation.
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAdapter.getUnApprovedList() != null && mAdapter.getUnApprovedList().size()>0){
					mAdapter.getUnApprovedList().remove(0);
				}
				showKeyBoard(false);
				clearChatBox();
				removeConversation(message);
			}
		});
		
		// Answer arms the next send to carry this message's id between the separators; nothing is
		// sent until the user sends a reply.
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isApproved = true;
				showKeyBoard(true);
				messageIdApproved = message.getObjectId();
			}
		});
	}
	
	/**
	 * Ending is always confirmed first; the dialog's "ok" button leads to executeChatCardApi
	 * through onDialogAction.
	 */
	private void endChat() {
		showDialog("Are you sure you want to end the Live Chat?");
	}

	/**
	 * Runs on a new thread because it makes blocking network calls. It gets an access token, calls
	 * loadChatCard with status "0" for this card's content id, and on success posts the send of
	 * MESSAGE_ENDCHAT to the UI thread. A failed response hides the progress dialog and shows the
	 * error.
	 */
	private void executeChatCardApi() {
		showProgressDialog(R.string.dialog_msg_wait);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
				if (token == null) {
					showWarningDialog("unable to retrieve access token");
				} else {
					String status="0";
					String cardId="";
					cardId=newsFeedItem.getContent().getId()+"";
					Response response = RestContext.loadChatCard(token.getAccessToken(),
							status,cardId,false,false,false,false,false,false,0,-1);
					if (!response.isSuccess()) {
						dismissProgressDialog();
						showResponseError(response);
					} else {
						NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
						if (newsFeedResponse == null) {
							dismissProgressDialog();
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								send(MESSAGE_ENDCHAT);
							}
						});
						dismissProgressDialog();
					}
				}

			}
		}).start();
	}
	
	/**
	 * Confirmation dialog with "cancel" and "ok" button tags, handled by this fragment's
	 * onDialogAction.
	 */
	private void showDialog(final String msg) {

		ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
				getString(R.string.client_name), msg,
				"ButtonDialogFragment");
		builder.addButton("cancel", "Cancel");
		builder.addButton("ok", "Ok");
		builder.setListener(this);
		builder.showDialog(getActivity());
		
	}
	
	/**
	 * Shown only when the chat is not enabled. Posting to a Handler defers the dialog until the
	 * current message finishes, and its single "ok" finishes the activity.
	 */
	public void showEndChatDialog(final String msg){
		if(!chatEnabled){
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
							getString(R.string.client_name), msg,
							"ButtonDialogFragment");
					builder.addButton("ok", "Ok");
					builder.setListener(new IDialogListener() {
						
						@Override
						public void onDialogAction(String tag, String buttonTag) {
							if (StringUtils.isBlank(buttonTag) ) {
								return;
							} else {
								if (buttonTag.equals("ok")) {
									getActivity().finish();
								}
							}
							
						}
					});
					builder.showDialog(getActivity());
				}
			});
			
		}
		
		
	}
	
	/**
	 * Verified users go straight back to the feed; the clear flags drop the current task so this
	 * screen is not returned to. Other users get a dialog whose "success" tag is handled in
	 * onDialogAction.
	 */
	public void showSuccessEndDialog(final String msg){
		
		User currentUser = AppDelegate.getInstance().getDataContext()
		.getLocalUser();
		if(currentUser != null && currentUser.getIsVerified().equalsIgnoreCase("true")){
		Intent i = new Intent(getActivity(), FeedActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		getActivity().finish();
		}else{
			
			ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
					getString(R.string.client_name), msg,
					"ButtonDialogFragment");
			builder.addButton("success", "Ok");
			builder.setListener(this);
			builder.showDialog(getActivity());
		}
			
		
	}

	@Override
	public void onDialogAction(String tag, String buttonTag) {
		// A blank tag and "cancel" do nothing. "ok" comes only from the end-chat confirmation.
		// "success" removes the input for a feed item with a live chat.
		if (StringUtils.isBlank(buttonTag) || buttonTag.equals("cancel")) {
			return;
		} else {
			if (buttonTag.equals("ok")) {
				executeChatCardApi();
			} else if (buttonTag.equals("success")) {
				if(newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()){
					removeChatLayout();
					chatLayoutRemoved=true;
				}
				
			}

		}
	}
	
	/**
	 * Builds analytics properties: community name, discussion name when a group is given, and for
	 * a cover photo the content type plus caption. For example, a photo with a blank caption gets
	 * "Post Name" set to "".
	 */
	public HashMap<String, Object> getEventProps(UserDiscussionGroup group,
            CoverPhotoBean coverPhotoBean) {
        final HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Community", AppSession.getInstance()
                .getCommunity().getName());
        if (group != null) {
            props.put("Discussion Name", group.getName());
        }
        if (coverPhotoBean != null) {
            props.put("Content Type",
                    "photogallery");
            String caption = "";
            if(!StringUtils.isBlank(coverPhotoBean.getImage_caption())){
                caption = coverPhotoBean.getImage_caption();
            }
            props.put("Post Name", caption);
        }
        return props;
    }
}
