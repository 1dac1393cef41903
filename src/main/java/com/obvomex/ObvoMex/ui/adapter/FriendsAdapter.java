/*
 * Binds GuestUser entries into rows showing an avatar, a styled "name was in group" line, the time
 * since the user's last public message, a star and an online indicator. Two pieces of outside
 * state steer each row: displayOnlineStatus, from setDisplayOnlineStatus, and friendsMap, whose
 * keys are the ids of users who get the star. Both are read on every getView call, so a change
 * shows once the list redraws. Taps on the avatar go to redirectToSubItemClick with the row's user
 * and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ViewUtils;

import java.util.Date;
import java.util.HashMap;

public class FriendsAdapter extends BaseSubListAdapter<GuestUser> {

	private boolean displayOnlineStatus;
	
	/**
	 * Keyed by user id, and only the presence of a key is checked here. It starts empty so rows
	 * can bind before setOnFriendsStatus is called.
	 */
	HashMap<String, String> friendsMap = new HashMap<>();

	public FriendsAdapter(Context context) {
		super(context);
	}

	public void setDisplayOnlineStatus(boolean displayOnlineStatus) {
		this.displayOnlineStatus = displayOnlineStatus;
	}

	/**
	 * Stores the given map itself in place of the current one; later changes the caller makes to
	 * that map show on the next bind.
	 */
	public void setOnFriendsStatus(HashMap<String, String> friendsMap){
		this.friendsMap = friendsMap;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent; the holder caches the five view lookups in the tag.
			convertView = View.inflate(getContext(), R.layout.item_friend, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.user_imageview);
			holder.discassion = (TextView) convertView.findViewById(R.id.discussion_textview);
			holder.date = (TextView) convertView.findViewById(R.id.date_textview);
			holder.status = (ImageView) convertView.findViewById(R.id.status_imageview);
			holder.starImg = (ImageView) convertView.findViewById(R.id.star_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GuestUser user = getItem(position);
		
		ImageHelper.displayAvatarImage(user.getThumbImgUrl(), holder.image);
		// The star shows only for users whose id is a key in friendsMap. It is set to GONE
		// otherwise, so a recycled row does not keep an earlier star.
		if(friendsMap.size() > 0 && friendsMap.containsKey(user.getId())){
			holder.starImg.setVisibility(View.VISIBLE);
		}else{
			holder.starImg.setVisibility(View.GONE);
		}

		// The name is wrapped in bold black HTML, and Html.fromHtml turns it into styled text. The
		// group part is added only when the message, its group and the group name are all
		// non-null. For example, user "zed" in group "Chess" shows as "Zed was in Chess", with
		// "Zed" in bold.
		String discussionText = String.format("<font color='black'><b>%s</b></font> ", StringUtils.capitalizeFirstLetter(user.getUsername()));
		if(user.getLastPublicMessage() != null && user.getLastPublicMessage().getGroup() != null &&
				user.getLastPublicMessage().getGroup().getName() != null){
			discussionText += "was in <font color='black'>"+user.getLastPublicMessage().getGroup().getName()+"</font>";
		}
		holder.discassion.setText(Html.fromHtml(discussionText));

		// The date text is blanked when there is no last message or its date counts as empty. It
		// is made VISIBLE only when a time difference is shown.
		if(user.getLastPublicMessage() != null){
			Date createDate = user.getLastPublicMessage().getCreateDate();
			if(DateUtils.isEmptyDate(createDate)){
				holder.date.setText(null);
			}else{
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(DateUtils.timeDiffBetweenNow(createDate, false));
			}
		}else{
			holder.date.setText(null);
		}
						
		// The indicator appears only when the adapter is told to show status and the user is
		// online. The light drawable is decoded on each bind, and one fixed color in it is swapped
		// for the app's primary color by ViewUtils.replaceColor.
		if(displayOnlineStatus && user.isOnline()){
			holder.status.setVisibility(View.VISIBLE);
			Bitmap bitmapLight = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.light);
			holder.status.setImageBitmap(ViewUtils.replaceColor(bitmapLight, 
					Color.parseColor("#01d5ac"), getContext().getResources().getColor(R.color.obvomex_primary_color)));
		}else{
			holder.status.setVisibility(View.GONE);
		}

		// Rebound on every bind so a reused avatar view reports the current user, not the one it
		// showed before.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectToSubItemClick(v, user, position);
			}
		});

		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView image;
		public TextView discassion;
		public TextView date;
		public ImageView status;
		public ImageView starImg;
	}
}
