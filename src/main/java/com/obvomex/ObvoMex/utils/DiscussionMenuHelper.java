/*
 * Builds and handles a discussion group's options menu. It copies the id, name, image URL and
 * public flag from either a Group or a UserDiscussionGroup. It inflates the menu and toggles item
 * visibility by membership and by the public flag. Selections go to sharing helpers (which also
 * grant share coins), to RestContext for join, leave and report, and to an optional invite-code
 * listener. onItemSelected returns false for items it does not handle, so the host Activity can
 * process them.
 */
package com.obvomex.ObvoMex.utils;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

public class DiscussionMenuHelper {
	private final String mGroupId;
	private final String mGroupName;
	private final String mGroupImg;
	private final BaseActivity mActivity;
	/**
	 * Receives the group id and name when the create-invite item is chosen; without one, that
	 * selection counts as not handled.
	 */
	static public interface DiscussionInviteCodeListener{
		public void CreateInviteCode(String groupId, String groupName);
	}

	private DiscussionInviteCodeListener discussionInviteCodeListener;
	/**
	 * Public alias of the leave item's id, so callers can recognize that selection without the R
	 * class.
	 */
	public static final int LEAVE_DISCUSSION_ITEM_ID = R.id.menu_leave;

	public void setDiscussionInviteCodeListener(DiscussionInviteCodeListener discussionInviteCodeListener) {
		this.discussionInviteCodeListener = discussionInviteCodeListener;
	}

	/**
	 * Reads the image URL from the full-size field of Group.
	 */
	public DiscussionMenuHelper(BaseActivity activity, Group group) {
		mGroupId = group.getId();
		mGroupName = group.getName();
		mGroupImg = group.getImgFullUrl();
		mPublic = group.isPublic();
		mActivity = activity;
	}

	/**
	 * Reads the thumbnail URL from UserDiscussionGroup, so shares from this constructor attach the
	 * thumbnail.
	 */
	public DiscussionMenuHelper(BaseActivity activity, UserDiscussionGroup group) {
		mGroupId = group.getObjectId();
		mGroupName = group.getName();
		mGroupImg = group.getPhotoThumbUrl();
		mPublic = group.getIsPublic();
		mActivity = activity;
	}

	/**
	 * Declared after the constructors but set in both of them. It decides whether the
	 * create-invite item is visible.
	 */
	private boolean mPublic;

	/**
	 * Starts in the non-member state. The caller must call updateMenu(menu, true) once membership
	 * is known.
	 */
	public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.discussion_chat_menu, menu);
		updateMenu(menu, false);
	}

	/**
	 * Each share branch rewards coins only when the client's coin settings are present.
	 */
	public boolean onItemSelected(int itemId) {
		boolean res = true;
		if (itemId == R.id.menu_mail) {
			String messageEmail = mActivity.getString(R.string.share_email_sms_group, mActivity.getString(R.string.client_name), mGroupName);
			SharingUtils.shareViaEmail(messageEmail, mGroupImg, mActivity);
			if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
				CoinManager.rewardCoinsAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, null);
		} else if (itemId == R.id.menu_facebook){
			shareFacebook(mGroupName, mGroupImg);
			if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
				CoinManager.rewardCoinsAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, null);
		} else if (itemId == R.id.menu_twitter){
			shareTwitter(mGroupName, mGroupImg);
			if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
				CoinManager.rewardCoinsAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, null);
		} else if (itemId == R.id.menu_sms) {
			// SMS shares the community download URL instead of the group image.
			Community community = AppSession.getInstance().getCommunity();

			SharingUtils.shareViaSMS(mActivity.getString(R.string.share_email_sms_group, mActivity.getString(R.string.client_name), mGroupName), community.getDownloadUrl(), mActivity);
			if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
				CoinManager.rewardCoinsAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, null);
		} else if (itemId == R.id.menu_leave){
			removeGroupRequest();
		} else if (itemId == R.id.menu_join){
			addGroupRequest();
		} else if (itemId == R.id.menu_report){
			reportGroupRequest();
		} else if (itemId == R.id.menu_create_invite){
			if(discussionInviteCodeListener != null)
				discussionInviteCodeListener.CreateInviteCode(mGroupId, mGroupName);
			else
				res = false;
		} else {
			res = false;
		}

		return res;
	}

	private void reportGroupRequest() {
		RestContext.reportGroup(mGroupId);
	}

	private void addGroupRequest() {
		Log.d("MENU", "join discussion:" + AppDelegate.getUserManager().getUser().getId() + " - " + mGroupId);
		RestContext.addUserGroup(mGroupId);
	}

	private void removeGroupRequest() {
		RestContext.removeUserGroup(mGroupId);
	}

	public void shareFacebook(String s, String attachFile) {
		SharingUtils.shareViaFBGroup(mActivity, s, attachFile);
	}

	public void shareTwitter(String s, String attachFile) {
		SharingUtils.shareViaTwitterGroup(mActivity, s, attachFile);
	}

	/**
	 * The menu must already be inflated from discussion_chat_menu, because findItem on a missing
	 * id returns null and the chained call throws. The invite item is visible only for private
	 * groups.
	 */
	public void updateMenu(Menu menu, boolean isInGroup) {
		menu.findItem(R.id.menu_join).setVisible(!isInGroup);
		menu.findItem(R.id.menu_report).setVisible(!isInGroup);
		menu.findItem(R.id.menu_leave).setVisible(isInGroup);
		menu.findItem(R.id.menu_create_invite).setVisible(!mPublic);
	}

	/**
	 * Hides every group and share action and shows only end_chat.
	 */
	public void removeMenu(Menu menu) {
		menu.findItem(R.id.menu_join).setVisible(false);
		menu.findItem(R.id.menu_report).setVisible(false);
		menu.findItem(R.id.menu_leave).setVisible(false);
		menu.findItem(R.id.menu_sms).setVisible(false);
		menu.findItem(R.id.menu_create_invite).setVisible(false);
		menu.findItem(R.id.menu_mail).setVisible(false);
		menu.findItem(R.id.menu_twitter).setVisible(false);
		menu.findItem(R.id.menu_facebook).setVisible(false);
		menu.findItem(R.id.end_chat).setVisible(true);
	}
}
