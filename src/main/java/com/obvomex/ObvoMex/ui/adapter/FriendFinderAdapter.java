/*
 * Shows a paged list of MainUser rows, each with an avatar, a capitalized username and a follow
 * toggle. Pages arrive through addItems, which appends the users and stores that page's PageInfo.
 * clear drops the rows and resets PageInfo to PageInfo.NULL, so list content and paging state
 * change together. Row views are recycled through a ViewHolder kept in each view's tag, and
 * follow-button clicks go to redirectToSubItemClick with the row's user and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

public class FriendFinderAdapter extends BaseSubListAdapter<MainUser> {

	private LayoutInflater mInflater;
	
	public FriendFinderAdapter(Context context) {
		super(context);
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null page is ignored, so both content and paging stay as they were. Otherwise the users
	 * are appended, the stored PageInfo is replaced by this page's, and the list is redrawn once
	 * at the end.
	 */
	public final void addItems(MainUserList users) {
		if(users != null) {
			addAll(users);
			setPageInfo(users.getPageInfo());
			notifyDataSetChanged();	
		}		
	}

	/**
	 * PageInfo is reset to the NULL sentinel after the rows are removed, so paging state left over
	 * from the cleared rows is not kept.
	 */
	@Override
	public void clear() {
		super.clear();
		setPageInfo(PageInfo.NULL);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainUser mainUser = getItem(position);
        ViewHolder mHolder = null;

        if(convertView == null) {
            // The parent supplies layout params, but the view is not attached (false) because the
            // list view attaches rows itself.
            convertView = mInflater.inflate(R.layout.item_friendfinder, parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }

        ImageHelper.displayAvatarImage(mainUser.getThumbImgUrl(), mHolder.profilePicture);

        mHolder.userName.setText(StringUtils.capitalizeFirstLetter(mainUser.getUsername()));

        // Both one-way following and mutual friendship count as checked; every other status is
        // unchecked. Both branches set the state because a recycled view still carries the
        // previous row's check.
        if (mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusIFollow || mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusFriends) {
            mHolder.btnFollow.setChecked(true);
        } else {
            mHolder.btnFollow.setChecked(false);
        }

        // The button is hidden on every row. Its listener is still replaced on each bind, so a
        // reused view reports the current user and position.
        mHolder.btnFollow.setVisibility(View.GONE);
        mHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                redirectToSubItemClick(arg0, mainUser, position);
            }
        });

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter; the three view lookups happen once per
     * inflated row.
     */
    private static class ViewHolder {
        ImageView profilePicture;
        TextView userName;
        CheckableButton btnFollow;

        public ViewHolder(View view) {
            profilePicture = (ImageView) view.findViewById(R.id.user_imageview);
            userName = (TextView) view.findViewById(R.id.tvUserName);
            btnFollow = (CheckableButton)view.findViewById(R.id.btnFollow);
        }
    }
}
