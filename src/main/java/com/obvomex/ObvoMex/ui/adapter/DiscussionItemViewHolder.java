/*
 * Looks up eight child views of a discussion item row once and keeps them, so callers can reach
 * them through getters instead of repeating findViewById.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

/**
 * Holds views for presenting DiscussionItems.
 */
public class DiscussionItemViewHolder {


    private ImageView ivUserPicture;
    private TextView tvUserName;
    private TextView tvTime;
    private TextView tvDiscussionTitle;
    private ImageView ivDiscussionImage;
    private ImageView ivLike;
    private TextView tvTotalLikes;
    private TextView tvTotalComments;

    /**
     * The passed view must be the inflated row. Any id it lacks leaves that field null, and the
     * matching getter then returns null.
     */
    public DiscussionItemViewHolder(View resultView) {
        this.ivUserPicture = (ImageView) (resultView.findViewById(R.id.ivUserPicture));
        this.tvUserName = (TextView) (resultView.findViewById(R.id.tvUserName));
        this.tvTime = (TextView) (resultView.findViewById(R.id.tvTime));
        this.tvDiscussionTitle = (TextView) (resultView.findViewById(R.id.tvDiscussionTitle));
        this.ivDiscussionImage = (ImageView) (resultView.findViewById(R.id.ivDiscussionImage));
        this.ivLike = (ImageView) (resultView.findViewById(R.id.ivLike));
        this.tvTotalLikes = (TextView) (resultView.findViewById(R.id.tvTotalLikes));
        this.tvTotalComments = (TextView) (resultView.findViewById(R.id.tvTotalComments));
    }



    /**
     * Returns the view cached by the constructor, without a new lookup.
     */
    public ImageView getUserPicture() {
        return ivUserPicture;
    }

    public TextView getUserName() {
        return tvUserName;
    }

    public TextView getTime() {
        return tvTime;
    }

    public TextView getDiscussionTitle() {
        return tvDiscussionTitle;
    }

    public ImageView getDiscussionImage() {
        return ivDiscussionImage;
    }

    public ImageView getLike() {
        return ivLike;
    }

    public TextView getTotalLikes() {
        return tvTotalLikes;
    }

    public TextView getTotalComments() {
        return tvTotalComments;
    }
}
