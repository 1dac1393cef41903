/*
 * Lists the discussion groups created by one user. Every row shows that owner's avatar and name
 * with the group's name, its relative creation time and its thumbnail. Rows come from a recycled
 * holder, and a tap on the thumbnail goes to the base class's redirectToSubItemClick with that
 * row's group and position. Each addOrUpdateItems call replaces the shown groups rather than
 * merging into them.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.List;

public class CreatedDiscussionAdapter extends BaseSubListAdapter<Group> {
    /**
     * The same owner fills the avatar and name of every row, so it must be non-null before getView
     * runs.
     */
    GuestUser discussionOwner;

    public CreatedDiscussionAdapter(Context context, GuestUser discussionOwner) {
        super(context);
        this.discussionOwner = discussionOwner;
    }

    @Override
    public void addOrUpdateItems(List<Group> newItems) {
        // Clearing first makes the new list replace whatever was shown instead of being merged
        // with older groups.
        clear();
        retainItems(newItems);
        super.addOrUpdateItems(newItems);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DiscussionItemViewHolder discussionViewHolder;
        final Group item;

        if (convertView == null) {
            // The row is inflated without a parent. The holder is kept in the tag so a recycled
            // row skips the view lookups.
            convertView = View.inflate(getContext(), R.layout.item_discussion_new, null);
            convertView.setTag(discussionViewHolder = new DiscussionItemViewHolder(convertView));
        } else {
            discussionViewHolder = (DiscussionItemViewHolder) convertView.getTag();
        }

        item = getItem(position);
        ImageHelper.displayDefaultImage(discussionOwner.getImgUrl(), discussionViewHolder.getUserPicture());
        discussionViewHolder.getUserName().setText(discussionOwner.getUsername());
        discussionViewHolder.getDiscussionTitle().setText(item.getName());
        discussionViewHolder.getTime().setText(DateUtils.timeDiffBetweenNow(item.getCreateDate()));
        ImageHelper.displayDefaultImage(item.getImgThumbUrl(), discussionViewHolder.getDiscussionImage());
        // The scale type is set on every bind, so a recycled row also crops the thumbnail to fill
        // its frame.
        discussionViewHolder.getDiscussionImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener is set again on each bind, so a recycled row reports its current group and
        // position, not the ones it showed before.
        discussionViewHolder.getDiscussionImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, item, position);
            }
        });

        return convertView;
    }

    /**
     * Always reporting non-empty keeps an AdapterView from switching to its empty view, even when
     * no groups are loaded.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

}
