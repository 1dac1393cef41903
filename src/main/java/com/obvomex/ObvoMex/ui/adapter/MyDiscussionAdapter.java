/*
 * Lists discussion groups as message rows, leaving out groups whose last message contains one of
 * three marker strings. addOrUpdateItems filters the incoming batch and hands it to the base
 * adapter, using the swap listener set in the constructor. getView then paints each group with
 * either its creation details or its last-message details.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDiscussionAdapter extends BaseSubListAdapter<UserDiscussionGroup> {
    /**
     * Registered with the base adapter in the constructor. Only the last message and the message
     * count are copied into the existing object, so its other fields keep their current values.
     */
    private final OnItemSwapListener<UserDiscussionGroup> dataSwapListener = new OnItemSwapListener<UserDiscussionGroup>() {
        @Override
        public void swap(UserDiscussionGroup oldItem, UserDiscussionGroup newItem) {
            oldItem.setLastMessage(newItem.getLastMessage());
            oldItem.setMessagesCount(newItem.getMessagesCount());
        }
    };

    public MyDiscussionAdapter(Context mContext) {
        super(mContext);
        setOnItemSwapListener(dataSwapListener);
    }

    @Override
    public void addOrUpdateItems(List<UserDiscussionGroup> items) {
        // The list is cleared before filtering, so each call replaces the shown groups. A group
        // with no last message is always kept, while one whose last message text contains any
        // marker is skipped.
        clear();
        List<UserDiscussionGroup> itemUpdatedList = new ArrayList<UserDiscussionGroup>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLastMessage() != null
                    && (items.get(i).getLastMessage().getText().contains("kMessage#Approved$=Key")
                    || items.get(i).getLastMessage().getText().contains("kMessage#UnApproved$=Key") || items.get(i).getLastMessage().getText().contains("kMessage#End$#Chat$=Key"))) {
                continue;
            } else {
                itemUpdatedList.add(items.get(i));
            }
        }
        // The filtered list, not the raw input, goes to both retainItems and the base merge, so
        // skipped groups are never added.
        retainItems(itemUpdatedList);
        super.addOrUpdateItems(itemUpdatedList);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    /*
     * Create a new view to return
	 */
        getItemViewType(position);
        ConversationItem holder;

        if (convertView == null || !(convertView.getTag() instanceof ConversationItem)) {
            convertView = View.inflate(getContext(), R.layout.item_message, null);
            holder = new ConversationItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConversationItem) convertView.getTag();
        }

        // Populate the data into the template view
        final UserDiscussionGroup item = getItem(position);
        holder.getMoreButton().setVisibility(View.VISIBLE);
        DiscussionMessage msg = item.getLastMessage();
        // A group with no messages shows its creation date, the creator's name and a plain
        // background. Otherwise the last message's date and poster are shown, and the row is
        // highlighted while that message is unread. Every path sets the background, so recycled
        // rows lose stale highlighting.
        if (msg == null) {
            User user = item.getCreatedByUser();
            holder.paintView(item.getCreatedDate(), ConversationItem.FORMAT_DISCUSSION_CREATED, StringUtils.capitalizeFirstLetter(user.getUsername()), item.getName());
            convertView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        } else {
            User user = msg.getCreatedByUser();
            holder.paintView(item.getLastMessageDate(), ConversationItem.FORMAT_DISCUSSION_POSTED, StringUtils.capitalizeFirstLetter(user.getUsername()), item.getName());
            if (!msg.getHasRead()) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.highlight));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            }
        }
        ImageHelper.displayMyDiscussionDefaultImage(item.getPhotoThumbUrl(), holder.getMessageImage());
        // The more button and the image both pass this bind's item and position to
        // redirectToSubItemClick.
        holder.getMoreButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);

            }
        });
        holder.getMessageImage().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.getMessageImage().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);

            }
        });

        // The private icon is tinted and shown only for groups that are not public.
        holder.getPrivateIcon().setColorFilter(getContext().getResources().getColor(R.color.secondary));
        holder.getPrivateIcon().setVisibility(item.getIsPublic() ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
