/*
 * Shows badge images in item_badge rows. It marks the user's current badge with the selectedIcon
 * view only when the list belongs to its owner and a current badge id is set.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;

public class UserBudgeAdapter extends BaseListAdapter<Badge> {

    private final boolean mOwner;
    /**
     * Object id of the badge to mark; null or empty marks none.
     */
    private String mCurrentBadge;

    public UserBudgeAdapter(Context context, boolean owner, String currentBadge) {
        super(context);
        mOwner = owner;
        mCurrentBadge = currentBadge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_badge, null);
        }

        Badge badge = getItem(position);
        ImageView image = (ImageView) view.findViewById(android.R.id.icon);
        ImageHelper.displayDefaultImage(badge.getImageUrl(), image);
        View selectedView = view.findViewById(android.R.id.selectedIcon);
        // Visibility is set in every branch because rows are recycled. With owner true and current
        // id "x", only the badge whose object id is "x" shows the mark.
        if (mOwner && !TextUtils.isEmpty(mCurrentBadge)) {
            if (mCurrentBadge.equals(badge.getObjectId())) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.GONE);
            }
        } else {
            selectedView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Redraws so the mark moves to the newly chosen badge.
     */
    public void setCurrentBadge(String currentBadge) {
        mCurrentBadge = currentBadge;
        notifyDataSetChanged();
    }

}
