/*
 * Lists direct messages with the sender's avatar, badge, name, date and text, and highlights the
 * unread ones. An item swap listener registered in the constructor copies the read and deleted
 * flags from an incoming message onto the one already held. addOrUpdateItems clears the list
 * before every update. Clicks on the more button and on the avatar go through
 * redirectToSubItemClick.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class ConversationAdapter extends BaseSubListAdapter<DirectMessage> {

    /**
     * Updates only the read and deleted flags of the held message; its other fields stay as they
     * were.
     */
    private final OnItemSwapListener<DirectMessage> dataSwapListener = new OnItemSwapListener<DirectMessage>() {
        @Override
        public void swap(DirectMessage oldItem, DirectMessage newItem) {
            oldItem.setHasRead(newItem.getHasRead());
            oldItem.setDeleted(newItem.getDeleted());
        }
    };

    public ConversationAdapter(Context context, boolean reallyVisible) {
        super(context);
        setOnItemSwapListener(this.dataSwapListener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConversationItem holder;

        // Reuses a view only when its tag is a ConversationItem; any other recycled view is
        // replaced with a fresh inflation.
        if (convertView != null && convertView.getTag() instanceof ConversationItem) {
            holder = (ConversationItem) convertView.getTag();
        } else {
            convertView = View.inflate(getContext(), R.layout.item_message, null);
            holder = new ConversationItem(convertView);
            convertView.setTag(holder);
        }

        final DirectMessage item = getItem(position);

        holder.getMoreButton().setVisibility(View.VISIBLE);

        // Each message must have an owner, which supplies the avatar, username and badge.
        final User createdBy = item.getOwner();

        ImageHelper.displayAvatarImage(createdBy.getPhotoThumbUrl(), holder.getMessageImage());

        holder.paintView(item.getCreatedDate(), ConversationItem.FORMAT_CONVERSATION,
                StringUtils.capitalizeFirstLetter(createdBy.getUsername()), item.getText()
        );


        // Unread messages get the highlight color and read ones a transparent background. Both
        // cases are set so recycled rows reset.
        if (item.getHasRead()) {
            convertView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.highlight));
        }

        Badge badge = createdBy.getBadge();
        // Without a badge the badge view is hidden, so a recycled row does not show the previous
        // sender's badge.
        if (badge != null) {
            holder.getBadge().setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(badge.getImageThumbUrl(), holder.getBadge());
        } else {
            holder.getBadge().setVisibility(View.GONE);
        }

        holder.getMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view,item,position);
            }
        });


        holder.getMessageImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view,item,position);
            }
        });



        return convertView;
    }

    @Override
    public void addOrUpdateItems(List<DirectMessage> items) {
        this.clear();
        super.addOrUpdateItems(items);
    }
}
