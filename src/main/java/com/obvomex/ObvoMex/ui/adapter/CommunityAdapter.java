/*
 * Shows communities with an icon, a name and a join toggle that reflects whether the session's
 * main user is subscribed. Clicks on the join toggle and on the icon go through
 * redirectToSubItemClick with the clicked view, leaving the action to a handler outside the
 * adapter. An edit mode, switched with setEditMode, shows a delete marker and shakes every icon.
 * An icon-only mode, set at construction, hides the name and the join toggle.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.ImageHelper;

public class CommunityAdapter extends BaseSubListAdapter<Community> {

    private boolean mEditMode;

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Redraws all rows at once so every visible icon starts or stops shaking together.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Fixed for the adapter's lifetime; true hides the name and join button in every row.
     */
    private boolean mIconOnly;

    public CommunityAdapter(Context mContext) {
        this(mContext, false);
    }

    public CommunityAdapter(Context mContext, boolean iconOnly) {
        super(mContext);
        this.mIconOnly = iconOnly;
    }


    /**
     * Matches by id, not by object identity, so a different instance of a community already listed
     * counts as present. Each listed community needs a non-null id.
     */
    public boolean contains(Community item) {
        for (int i = 0; i < getCount(); i++) {
            Community c = getItem(i);
            if (c.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final Community community = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_community, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The session must have a main user here, because its subscriptions drive the join toggle
        // below.
        MainUser mainUser = AppSession.getInstance().getMainUser();

        ImageHelper.displayDefaultImage(community.getIconUrl(), viewHolder.ivPicture);

        if (mainUser.getDefaultCommunity().getId().equals(community.getId())) {
        }

        viewHolder.tvName.setText(community.getName());

        // Enabled when mIconOnly == False
        int visibility = mIconOnly ? View.GONE : View.VISIBLE;
        viewHolder.tvName.setVisibility(visibility);
        viewHolder.btnJoin.setVisibility(visibility);

        // Set both ways on every bind so a recycled row does not keep the previous community's
        // state.
        if (mainUser.isSubscribed(community.getId())) {
            viewHolder.btnJoin.setChecked(true);
        } else {
            viewHolder.btnJoin.setChecked(false);
        }

        viewHolder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view,community,position);
            }
        });



        viewHolder.ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view,community,position);
            }
        });



        // In edit mode the delete icon shows and the shake restarts on every bind. Outside edit
        // mode the animation is cleared so a recycled row stops shaking.
        if(isEditMode()) {

            viewHolder.ivDeleteCommunity.setVisibility(View.VISIBLE);
            Animation animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            viewHolder.ivPicture.startAnimation(animShake);
        }
        else {
            viewHolder.ivDeleteCommunity.setVisibility(View.GONE);
            viewHolder.ivPicture.clearAnimation(); //Stop animation
        }

        return convertView;
    }

    private static class ViewHolder {

        private ImageView ivPicture;
        private TextView tvName;
        private CheckableButton btnJoin;
        private ImageView ivDeleteCommunity;

        private ViewHolder(View rootView) {
            ivPicture = (ImageView) rootView.findViewById(R.id.ivPicture);
            tvName = (TextView) rootView.findViewById(R.id.tvName);
            btnJoin = (CheckableButton) rootView.findViewById(R.id.btnJoin);
            ivDeleteCommunity = (ImageView) rootView.findViewById(R.id.ivDeleteCommunity);

        }
    }
}
