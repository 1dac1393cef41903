/*
 * Keeps a chat discussion's message list for a ListView and draws each message as a sent or
 * received bubble. Messages arrive three ways: server batches, single pushed messages, and
 * messages the user just composed. Text carries in-band markers. The unapproved marker parks a
 * message in unApprovedList, and the end-of-chat marker opens a dialog on the fragment instead of
 * adding a row. An id between two delimiters links an approval message to an earlier unapproved
 * one, which is then rewritten, saved through the data context and shown. Locally composed
 * messages get "local_N" ids and wait in localCache until addOrUpdateRemoteItem receives the
 * server copy for that key.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DiscussionMessageAdapter extends BaseSubListAdapter<DiscussionMessage> {

	/**
	 * Messages created by addLocalMessage that have no server copy yet, kept sorted; getView
	 * checks membership here to show a photo from its in-memory bitmap before any photo URL
	 * exists.
	 */
	private List<DiscussionMessage> localCache = new ArrayList<DiscussionMessage>();
	/**
	 * Source of the "local_N" ids; each addLocalMessage call post-increments it, so ids start at
	 * local_0 and do not repeat within one adapter.
	 */
	private int cachedCount = 0;

	/**
	 * Object id of the first item of the last non-empty reordered batch, returned by
	 * getLastSyncedId.
	 */
	private String lastMessageSync;

	private UserDiscussionGroup to;

	/**
	 * Messages carrying the unapproved marker, held out of the visible list until a message
	 * referencing their id arrives; updateUnApprovedMessage removes them from here.
	 */
	List<DiscussionMessage> unApprovedList = new ArrayList<DiscussionMessage>();
	DiscussionChatFragment fragment;
	
	/**
	 * The swap listener is registered here so that item replacements in the base adapter update
	 * the existing instance in place.
	 */
	public DiscussionMessageAdapter(Context context, UserDiscussionGroup to,DiscussionChatFragment discussionChatFragment) {
		super(context);
		this.to = to;
		this.fragment = discussionChatFragment;
		setOnItemSwapListener(dataSwapListener);
	}

	/**
	 * Merges a server batch into the top of the list in this order: sort, filter out marker
	 * messages, resolve approval references, reorder, then insert at position 0. Null or empty
	 * input is ignored.
	 */
	@Override
	public void addOrUpdateItems(List<DiscussionMessage> items) {
		if ((items != null) && (!items.isEmpty())) {
			// An empty list receiving a single end-of-chat message means there is nothing to load,
			// so the dialog is posted to the UI thread through the fragment's activity.
			if (getCount()==0 && items.size() == 1) {
				DiscussionMessage m = items.get(0);
				if (m.getText().contains("kMessage#End$#Chat$=Key")) {
					fragment.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							fragment.showEndChatDialog(fragment.getString(R.string.no_msg_to_load));
						}
					});
				}
			}
			Collections.sort(items);
			// doAdd is false, so referenced originals that get approved are returned into this
			// batch instead of being added to the list one by one.
			List<DiscussionMessage> filteredList = filterUnApprovedMessages(items, false);
			List<DiscussionMessage> orderedItems = updateOrder(filteredList);

			// Runs even when nothing is shown, because filtering may have added entries to
			// unApprovedList.
			fragment.updateUnapprovedLay();
			if ((orderedItems != null) && (!orderedItems.isEmpty())) {
				lastMessageSync = orderedItems.get(0).getObjectId();

				if (!localCache.isEmpty()) {
					localCache.clear();
					removeAll(localCache);
				}

				if (getCount() > 0) {
					/* Reverse before inserting at the top of a non-empty list */
					Collections.reverse(orderedItems);
				}
			}
			// Runs even when orderedItems is empty, for example a batch made only of marker
			// messages.
			super.insertOrUpdateItems(0, orderedItems);
		}
	}

	/**
	 * Places each referenced message right before the message that references it, when both are in
	 * the batch. Example: for [B, A] where B references A, visiting B adds A, then B, giving [A,
	 * B]; A is then skipped because it is already present. If A was already added earlier, it is
	 * removed and re-added so it sits directly above B. Presence checks use
	 * DiscussionMessage.equals.
	 */
	private ArrayList<DiscussionMessage> updateOrder(List<DiscussionMessage> items) {
		ArrayList<DiscussionMessage> result = new ArrayList<DiscussionMessage>();
		for (int i = 0; i < items.size(); i++) {
			DiscussionMessage message = items.get(i);
			String text = message.getText();
			String referencedId = getReferencedMessageId(text);
			if (referencedId != null) {
				DiscussionMessage oldMessage = getDiscussionMessage(referencedId, items);
				if (oldMessage != null) {
					if (result.contains(oldMessage))
						result.remove(oldMessage); // Remove old message for later added new on top
					result.add(oldMessage);
				}
			}

			if (!result.contains(message)) {
				result.add(message);
			}

		}

		return result;
	}

	/**
	 * Linear search by object id, ignoring case; returns null when nothing matches.
	 */
	private DiscussionMessage getDiscussionMessage(String messageId, List<DiscussionMessage> items) {
		for (int i1 = 0; i1 < items.size(); i1++) {
			if (items.get(i1).getObjectId().equalsIgnoreCase(messageId)) {
				return items.get(i1);
			}
		}
		return null;
	}

	/**
	 * Merges one message pushed from the server. A non-empty localKey that matches a localCache
	 * entry fills that placeholder in place and drops it from the cache. Any other message goes
	 * through the marker checks and is added as a normal item. The two paths differ only in the
	 * end-of-chat dialog text.
	 */
	public void addOrUpdateRemoteItem(DiscussionMessage message, String localKey) {
		if (!TextUtils.isEmpty(localKey)) {
			DiscussionMessage tmp = null;
			for (DiscussionMessage msg : localCache) {
				if (msg.getObjectId().equals(localKey)) {
					tmp = msg;
					break;
				}
			}

			if (tmp != null) {
				localCache.remove(tmp);
				// The placeholder is already a list row, so copying into it updates the row
				// without adding a duplicate.
				tmp.copyFrom(message);
				return;
			} else {
				if (message.getText().contains("kMessage#UnApproved$=Key")) {
					unApprovedList.add(message);
					 fragment.updateUnapprovedLay();
					  return;
				} else if(message.getText().contains("kMessage#End$#Chat$=Key")) {
					 fragment.showSuccessEndDialog("Live Chat has been ended for this card.");
					  return;
				}
				// If this message references an unapproved one, that one is approved and added
				// first (doAdd true), then this message is added.
				unApprovedToApprovedMessages(message, true);
				addOrUpdateItem(message);
				 return;
			}
		}
		// Reached when localKey is null or empty.
		if (message.getText().contains("kMessage#UnApproved$=Key")) {
			unApprovedList.add(message);
			 fragment.updateUnapprovedLay();
			  return;
		} else if(message.getText().contains("kMessage#End$#Chat$=Key")) {
			 fragment.showSuccessEndDialog("The Live Chat has ended.  Thank you for participating!");
			  return;
		}
		unApprovedToApprovedMessages(message, true);
		addOrUpdateItem(message);

	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the object id string's hashCode, so two different ids can map to the
		// same row id.
		return super.getItem(position).getObjectId().hashCode();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_chat_message, null);
			holder = new ViewHolder();

			holder.authorImage = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
			holder.previewImage = (ImageView) convertView.findViewById(R.id.attachment);
			holder.likeLayout = convertView.findViewById(R.id.likeLayout);
			holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tvLikeCount);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);

			holder.contextMenu = (ImageView) convertView.findViewById(R.id.message_more);
			holder.timeText = (TextView) convertView.findViewById(R.id.message_time);
			holder.badge = (ImageView) convertView.findViewById(R.id.user_badge);
			holder.username = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.chatBubbleLayout = convertView.findViewById(R.id.chatBubbleLayout);
			holder.info = (View) convertView.findViewById(R.id.info);

			holder.tvVerified = (TextView) convertView.findViewById(R.id.tvVerified);
			holder.ivVerfied = (ImageView) convertView.findViewById(R.id.ivVerified);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so every attribute below is set on each call in both branches rather
		// than only when it differs from the default.
		holder.contextMenu.setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color));
		holder.info.setVisibility(View.VISIBLE);

		final DiscussionMessage message = getItem(position);
		final User user = message.getCreatedByUser();

		ImageHelper.displayAvatarImage(user.getPhotoThumbUrl(), holder.authorImage);

		holder.timeText.setText(DateUtils.timeDiffBetweenNow(message.getCreatedDate()));

		holder.username.setText(StringUtils.capitalizeFirstLetter(message.getCreatedByUsername()));
		holder.username.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, message, position);
			}
		});

		if (MakeMojiProxy.isEnabled()) {
			// setMessageText strips the markers first, so both the emoji path and the plain path
			// show text without them.
			CharSequence spannableString = MakeMojiProxy.fromPlainText(setMessageText(message.getText())); // MakeMoji
			MakeMojiProxy.setText(spannableString, holder.messageText);
		} else {
			holder.messageText.setText(setMessageText(message.getText()));
		}

		holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());

		// Messages by the session's main user get the sent-bubble style and hide the like
		// controls.
		if (message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
			holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
			holder.messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
			holder.likeLayout.setVisibility(View.GONE);
		} else {
			holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
			holder.messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
			holder.likeLayout.setVisibility(View.VISIBLE);
		}

		// Reset first so that a recycled row does not keep the verified badge of an earlier
		// message.
		holder.ivVerfied.setVisibility(View.INVISIBLE);
		holder.tvVerified.setVisibility(View.INVISIBLE);

		// The verified flag is a string; only "true" or "1", in any letter case, count as
		// verified.
		if (message.getIsVerified() != null && (message.getIsVerified().equalsIgnoreCase("true") || message.getIsVerified().equalsIgnoreCase("1"))) {
			holder.ivVerfied.setVisibility(View.VISIBLE);
			holder.tvVerified.setVisibility(View.VISIBLE);
			holder.ivVerfied.setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color));
		}

		// A photo message loads its thumbnail by URL; with no URL yet, a still-local placeholder
		// shows the bitmap held in memory.
		if (message.hasPhoto()) {
			String preview = message.getPhotoUrl();
			holder.previewImage.setVisibility(View.VISIBLE);
			if (preview != null) {
				ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), holder.previewImage);
			} else if (localCache.contains(message)) {
				holder.previewImage.setImageBitmap(message.getBitmap());
			}
		}

		// For non-photo messages the same image view shows a YouTube preview if there is one, and
		// is hidden otherwise.
		if (!message.hasPhoto()) {
			String imagePreview = message.getYoutubePreview();

			if (imagePreview != null) {
				holder.previewImage.setVisibility(View.VISIBLE);
				ImageHelper.displayPhotoImage(imagePreview, holder.previewImage);
			} else {
				holder.previewImage.setVisibility(View.GONE);
			}
		}

		AppDelegate.getInstance();
		User localUser = AppDelegate.getDataContext().getLocalUser();
		Badge userBadge = null;
		// On the local user's own messages the badge comes from the data-context user, not from
		// the user stored on the message.
		if (user.getObjectId().equals(localUser.getObjectId())) {
			userBadge = localUser.getBadge();
		} else {
			userBadge = user.getBadge();
		}

		if (userBadge != null) {
			holder.badge.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(userBadge.getImageThumbUrl(), holder.badge);
		} else {
			holder.badge.setVisibility(View.GONE);
		}

		holder.authorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, message, position);
			}
		});

		holder.contextMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, message, position);
			}
		});

		holder.previewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, message, position);
			}
		});

		// A count of zero hides the label instead of showing "0".
		if (message.getLikesCount() == 0) {
			holder.tvLikeCount.setVisibility(View.GONE);
		} else {
			holder.tvLikeCount.setText(String.valueOf(message.getLikesCount()));
			holder.tvLikeCount.setVisibility(View.VISIBLE);
		}

		boolean isLiked = message.getLiked();
		// Liking is enabled only for other users' messages not yet liked; a liked message keeps
		// the primary tint even while its button is disabled.
		boolean isLikeAllowed = true;
		if (message.getCreatedById().equals(localUser.getObjectId())) {
			isLikeAllowed = false;
		}
		holder.ivLike.setEnabled(isLikeAllowed && !isLiked);
		if (isLiked) {
			holder.ivLike.setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color));
		} else {
			holder.ivLike.setColorFilter(getContext().getResources().getColor(android.R.color.darker_gray));
		}

		holder.ivLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, message, position);
			}
		});

		return convertView;
	}

	/**
	 * Copies newItem's data into oldItem instead of replacing the object, so other references to
	 * oldItem, such as localCache and unApprovedList entries, see the new data.
	 */
	private final OnItemSwapListener<DiscussionMessage> dataSwapListener = new OnItemSwapListener<DiscussionMessage>() {
		@Override
		public void swap(DiscussionMessage oldItem, DiscussionMessage newItem) {
			oldItem.copyFrom(newItem);
		}
	};

	private static class ViewHolder {
		private ImageView authorImage;
		private TextView messageText;
		private ImageView previewImage;
		private ImageView badge;
		private ImageView contextMenu;
		private TextView username;
		private TextView timeText;
		private ImageView ivLike;
		private TextView tvLikeCount;
		private View likeLayout;
		private View chatBubbleLayout;
		private View info;
		private ImageView ivVerfied;
		private TextView tvVerified;
	}

	public String getLastSyncedId() {
		return lastMessageSync;
	}

	/**
	 * End-of-chat messages are dropped and unapproved ones go to unApprovedList. With
	 * IS_LIVE_CHAT_ENABLED, only messages carrying the approved marker are kept, so plain messages
	 * are dropped. With it off, every other message is kept. Any message its reference resolves to
	 * is approved and kept directly before it.
	 */
	private List<DiscussionMessage> filterUnApprovedMessages(List<DiscussionMessage> items, boolean doAdd) {
		List<DiscussionMessage> filterList = new ArrayList<DiscussionMessage>();
		for (int i = 0; i < items.size(); i++) {
			// Runs for every item, including ones that are then dropped, so references are
			// resolved even from marker messages.
			DiscussionMessage mess = unApprovedToApprovedMessages(items.get(i), doAdd);
			if(items.get(i).getText().contains("kMessage#End$#Chat$=Key")){
				continue;
			} else if (items.get(i).getText().contains("kMessage#UnApproved$=Key")) {
				unApprovedList.add(items.get(i));
			} else if(DiscussionChatFragment.IS_LIVE_CHAT_ENABLED && items.get(i).getText().contains("kMessage#Approved$=Key")) {
				if (mess != null) {
					filterList.add(mess);
				}
				filterList.add(items.get(i));
			} else if(!DiscussionChatFragment.IS_LIVE_CHAT_ENABLED) {
				if (mess != null) {
					filterList.add(mess);
				}
				filterList.add(items.get(i));
			}
		}
		return filterList;
	}

	public List<DiscussionMessage> getUnApprovedList() {
		return unApprovedList;
	}

	/**
	 * Swaps the unapproved marker for the approved one, saves the message through the data
	 * context, and removes the matching unApprovedList entry (by id, ignoring case). A removed
	 * message is flagged to drop an earlier occurrence, and is added to the list when doAdd is
	 * true. The fragment and the list are refreshed in every case.
	 */
	private DiscussionMessage updateUnApprovedMessage(DiscussionMessage mess, boolean doAdd) {
		String msg = mess.getText();
		msg = msg.replace("kMessage#UnApproved$=Key", "kMessage#Approved$=Key");
		mess.setText(msg);
		AppDelegate.getDataContext().updateDiscussionMessage(mess);
		if(unApprovedList.size() > 0){
			for(int j=0; j<unApprovedList.size(); j++){
				if(unApprovedList.get(j).getObjectId().equalsIgnoreCase(mess.getObjectId())){
					unApprovedList.remove(j);
					mess.setRemoveLastOccuranceIfExists(true);
					if(doAdd) {
						addOrUpdateItem(mess);
					}
				}
			}
		}

		fragment.updateUnapprovedLay();
		notifyDataSetChanged();
		return mess;
	}

	private static String getReferencedMessageId(String text) {
		int begin = text.indexOf("<!<@aam<#<");
		if (begin < 0) {
			return null;
		}
		begin += "<!<@aam<#<".length();
		int end = text.indexOf(">!>@aam>#>", begin);
		if (end < 0) {
			return null;
		}
		return text.substring(begin, end);
	}

	/**
	 * The referenced id is looked up in the data context, not among the adapter's items.
	 */
	private DiscussionMessage getUnApprovedMessage(String text) {
		String referencedId = getReferencedMessageId(text);
		if (referencedId != null) {
			DiscussionMessage unApprMsg = AppDelegate.getDataContext().getDiscussionMessage(referencedId);
			return unApprMsg;
		}
		return null;
	}

	/**
	 * Returns the newly approved message, or null when the text has no reference or the lookup
	 * finds nothing.
	 */
	private DiscussionMessage unApprovedToApprovedMessages(DiscussionMessage item, boolean doAdd) {
		DiscussionMessage message = getUnApprovedMessage(item.getText());
		if (message != null) {
			return updateUnApprovedMessage(message, doAdd);
		}
		return null;
	}

	public static String setMessageText(String text) {
		if (text.contains("<!<@aam<#<")) {
			int start = text.indexOf("kMessage#Approved$=Key");
			int markerEnd = start >= 0 ? text.indexOf(">!>@aam>#>", start) : -1;
			if (markerEnd >= 0) {
				int end = markerEnd + ">!>@aam>#>".length();
				text = text.replace(text.substring(start, end), "");
			}
		} else if (text.contains("kMessage#UnApproved$=Key")) {
			text = text.replace("kMessage#UnApproved$=Key", "");
		}else if (text.contains("kMessage#Approved$=Key")) {
			text = text.replace("kMessage#Approved$=Key", "");
		} 
		return text;
	}


	/**
	 * Creates a placeholder for a message the user just sent and returns its "local_N" id, which
	 * can later be passed as localKey to addOrUpdateRemoteItem.
	 */
	public String addLocalMessage(String text, Bitmap photo, boolean isVerified) {
		User localUser = AppDelegate.getInstance().getDataContext().getLocalUser();
		DiscussionMessage message = new DiscussionMessage();
		final String messageId = String.format("local_%d", cachedCount++);
		message.setObjectId(messageId);
		message.setCreatedById(localUser.getObjectId());
		message.setCreatedByUsername(localUser.getUsername());
		message.getCreatedByUser().setBadge(localUser.getBadge());

		message.setGroupId(to.getObjectId());
		message.setHasRead(true);

		message.setCreatedDate(new Date());

		message.setText(text);

		message.setIsVerified(isVerified == true ? "true" : "false");

		if (photo != null) {
			// Keeps an immutable copy, so later changes to the caller's bitmap do not reach the
			// row.
			message.setBitmap(photo.copy(photo.getConfig(), false));
		}
		// Cached even for marker messages that never become visible rows.
		localCache.add(message);
		Collections.sort(localCache);

		if (message.getText().contains("kMessage#UnApproved$=Key")) {
			unApprovedList.add(message);
			fragment.updateUnapprovedLay();
		} else if (message.getText().contains("kMessage#End$#Chat$=Key")) {
			fragment.showSuccessEndDialog("Live Chat has been ended for this card.");
		} else {
			unApprovedToApprovedMessages(message, true);
			addOrUpdateItem(message);
		}

		return messageId;
	}
}
