/*
 * Shows a list of users with avatar, capitalized name, a follow toggle and a star for friends. The
 * toggle is checked unless the friend status is none or they-follow. A user whose id is a key in
 * friendsMap is starred and forced to checked, and the model is also set to friends. The follow
 * button shows only when enabled and the row is not the session's main user. Taps on the avatar or
 * the button go to the base adapter's sub-item click handler with the user and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;

public class FollowersAdapter extends BaseSubListAdapter<GuestUser> {

    private boolean displayFollowButton;
    /**
     * Keys are user ids; only their presence is read, never the values.
     */
    HashMap<String, String> friendsMap = new HashMap<>();

    public FollowersAdapter(Context mContext) {
        super(mContext);
    }

    public void setDisplayFollowButton(boolean value) {
        this.displayFollowButton = value;
    }

    /**
     * Replaces the map reference without refreshing, so rows change only on their next getView.
     */
    public void setOnFriendsStatus(HashMap<String, String> friendsMap) {
        this.friendsMap = friendsMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GuestUser follower = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_follower, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageHelper.displayAvatarImage(follower.getThumbImgUrl(), viewHolder.ivUserPicture);

        GuestUser.FriendStatus friendStatus = follower.getFriendStatus();
        if (friendStatus == GuestUser.FriendStatus.FriendStatusNone || friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow)
            viewHolder.btnFollow.setChecked(false);
        else
            viewHolder.btnFollow.setChecked(true);

        // Setting the model status means later reads of this follower's status also return
        // friends.
        if (friendsMap.size() > 0 && friendsMap.containsKey(follower.getId())) {
            viewHolder.starImg.setVisibility(View.VISIBLE);
            viewHolder.btnFollow.setChecked(true);
            follower.setFriendStatus(GuestUser.FriendStatus.FriendStatusFriends);
        } else {
            viewHolder.starImg.setVisibility(View.GONE);
        }

        // Displayed only when setDisplayFollowButton enabled it and the row is not the signed-in
        // main user, so users cannot follow themselves.
        if (displayFollowButton && !follower.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnFollow.setVisibility(View.GONE);
        }

        viewHolder.tvUserName.setText(StringUtils.capitalizeFirstLetter(follower.getUsername()));
        viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, follower, position);
            }
        });

        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, follower, position);
            }
        });

        return convertView;
    }

    /**
     * Finds the row's child views once, when the row is inflated, so recycled rows skip the
     * lookups.
     */
    private static class ViewHolder {
        private ImageView ivUserPicture;
        private TextView tvUserName;
        private CheckableButton btnFollow;
        private ImageView starImg;

        private ViewHolder(View rootView) {
            ivUserPicture = (ImageView) rootView.findViewById(R.id.user_imageview);
            tvUserName = (TextView) rootView.findViewById(R.id.username);
            btnFollow = (CheckableButton) rootView.findViewById(R.id.btnFollow);
            starImg = (ImageView) rootView.findViewById(R.id.star_imageview);
        }
    }
}
