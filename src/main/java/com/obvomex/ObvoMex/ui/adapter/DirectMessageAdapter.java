/*
 * Shows a chat of direct messages between two users. A message the user sends is added at once
 * through addLocalMessage, with a temporary "local_N" id, and is kept in localCache until the
 * server copy arrives. addOrUpdateRemoteItem then copies the server data into that same object. A
 * full reload through addOrUpdateItems drops every still-pending local message, merges the new
 * items and sorts them by creation date. getView styles each bubble as sent or received by
 * comparing the sender with the session's main user, shows a photo or video preview when present,
 * and shows a badge.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DirectMessageAdapter extends BaseSubListAdapter<DirectMessage> {

    /**
     * Holds local messages that have been shown but not yet matched to a server copy.
     */
    private List<DirectMessage> localCache = new ArrayList<>();
    /**
     * Grows by one per local message, so the ids run local_0, local_1 and so on, unique within
     * this adapter instance.
     */
    private int cachedCount = 0;

    /**
     * Registered in the constructor, so when the base class reports a swap the existing object
     * takes the new values and stays the same instance the list already holds.
     */
    private final OnItemSwapListener<DirectMessage> dataSwapListener = new OnItemSwapListener<DirectMessage>() {
        @Override
        public void swap(DirectMessage oldItem, DirectMessage newItem) {
            oldItem.copyFrom(newItem);
        }
    };
    private User to;
    private User from;

    public DirectMessageAdapter(Context context, User to, User from) {
        super(context);
        this.to = to;
        this.from = from;
        setOnItemSwapListener(dataSwapListener);

    }

    @Override
    public void addOrUpdateItems(List<DirectMessage> newItems) {
        // A null or empty batch returns early, so pending local messages stay on screen.
        if(newItems == null || newItems.isEmpty()){
            return;
        }
        // Pending local messages are removed before merging, so after a reload only server items
        // remain and no temporary copy is left next to its confirmed version.
        removeAll(localCache);
        localCache.clear();
        super.addOrUpdateItems(newItems);
        sort(new Comparator<DirectMessage>() {
            /*
             * Sort by 'Created date' (earliest to latest)
             */
            @Override
            public int compare(DirectMessage b1, DirectMessage b2) {
                return b1.getCreatedDate().compareTo(b2.getCreatedDate());
            }
        });

    }
    /**
     * Builds a message from the from user to the to user with the recipient's id as conversation
     * id, marks it read and dates it now. The returned local id is meant to be passed later to
     * addOrUpdateRemoteItem.
     */
    public String addLocalMessage(String text, Bitmap image) {
        DirectMessage dm = new DirectMessage();
        String id = String.format("local_%d", cachedCount++);
        dm.setObjectId(id);
        dm.setCreatedById(from.getObjectId());
        dm.setCreatedByUsername(from.getUsername());
        dm.getCreatedByUser().setBadge(from.getBadge());
        dm.setRecipientId(to.getObjectId());
        dm.setRecipientUsername(to.getUsername());
        dm.setConversationId(to.getObjectId());
        dm.setHasRead(true);
        dm.setCreatedDate(new Date());
        dm.setText(text);
        if (image != null) {
            // The image is stored as an immutable copy, so later changes to or recycling of the
            // caller's bitmap do not reach the message.
            dm.setBitmap(image.copy(image.getConfig(), false));
        }
        localCache.add(dm);
        addOrUpdateItem(dm);
        return id;
    }
    /**
     * A localId that matches a cached message removes it from the cache, overwrites it with the
     * server data and updates it in place. An empty or unmatched localId just adds dm as a new
     * item.
     */
    public void addOrUpdateRemoteItem(DirectMessage dm, String localId) {
        if(!TextUtils.isEmpty(localId)){

            DirectMessage localOpt = null;
            for (DirectMessage dml: localCache) {
                if (dml.getObjectId().equals(localId)) {
                    localOpt = dml;
                    break;
                }
            }
            if (localOpt != null) {
                localCache.remove(localOpt);
                // Copying into the local object keeps the instance already shown, so the row
                // updates instead of a second row appearing.
                localOpt.copyFrom(dm);
                addOrUpdateItem(localOpt);
            }
            else {
                addOrUpdateItem(dm);
            }
        }
        else{
            addOrUpdateItem(dm);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final ViewHolder holder;
        if (convertView == null) {
            v = View.inflate(getContext(), R.layout.item_chat_message, null);
            holder = new ViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.user_avatar);
            holder.text = (TextView) v.findViewById(R.id.message_text);
            holder.username = (TextView) v.findViewById(R.id.tvUserName);
            holder.time = (TextView) v.findViewById(R.id.message_time);
            holder.attach = (ImageView) v.findViewById(R.id.attachment);
            holder.badge = (ImageView)v.findViewById(R.id.user_badge);
            holder.chatBubbleLayout= (View)v.findViewById(R.id.chatBubbleLayout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final DirectMessage directMessage = getItem(position);

        final User user = directMessage.getCreatedByUser();
        ImageHelper.displayAvatarImage(user.getPhotoThumbUrl() , holder.image);
        holder.text.setText(directMessage.getText());
        // With MakeMoji enabled the text is converted and set through the proxy, replacing the
        // plain text set just before.
        if (MakeMojiProxy.isEnabled()) {
            CharSequence cs = MakeMojiProxy.fromPlainText(directMessage.getText());
            MakeMojiProxy.setText(cs, holder.text);
        } else {
            holder.text.setText(directMessage.getText());
        }
        holder.time.setText(DateUtils.timeDiffBetweenNow(directMessage.getCreatedDate()));
        holder.username.setText(StringUtils.capitalizeFirstLetter(user.getUsername()));
        // Messages from the main session user get the sent bubble and text color, and all others
        // get the received style.
        if(directMessage.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())){
            holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            holder.text.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        }else{
            holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            holder.text.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }
        // A photo takes precedence over a video preview, and with neither the attachment is
        // hidden. Visibility is set on every branch because the row may be recycled.
        if(directMessage.hasPhoto()){
            holder.attach.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(directMessage.getPhotoThumbUrl(), holder.attach);
        } else {
            String youtubePreview = directMessage.getYoutubePreview();
            if (youtubePreview != null) {
                holder.attach.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(youtubePreview, holder.attach);
            } else {
                holder.attach.setVisibility(View.GONE);
            }
        }
        Badge ubadge;
        // For messages by the from user the badge comes from the adapter's from user, the same
        // badge addLocalMessage copies, and for anyone else it comes from the message's own
        // creator.
        if(user.getObjectId().equals(from.getObjectId())){
            ubadge = from.getBadge();
        }
        else {
            ubadge = user.getBadge();
        }
        if(ubadge!=null) {
            holder.badge.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(ubadge.getImageThumbUrl(), holder.badge);
        }
        else{
            holder.badge.setVisibility(View.GONE);
        }
        // Both listeners are set again on each bind, so a recycled row reports the current message
        // and position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, directMessage, position);
            }
        });

        holder.attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, directMessage, position);
            }
        });

        return v;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView text;
        public TextView username;
        public TextView time;
        public ImageView attach;
        private ImageView badge;
        private View chatBubbleLayout;
    }

}
