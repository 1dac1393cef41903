/*
 * Backs a list of discussion groups and fills each row with one of three things: the group's last
 * message, a summary of its linked content, or a prompt to start a discussion. The constructor
 * sizes the two count icons once from the display metrics, and every row shares these drawables.
 * getView reuses rows through a ViewHolder stored as the view tag. It attaches the click listener
 * to each clickable child only when the row is first inflated, then tags each child with the row's
 * position on every bind so that one listener can tell which row was clicked. The group list is
 * the caller's own list; remove and clear change it in place and then call notifyDataSetChanged.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class SearchDiscussionAdapter extends BaseAdapter {

    private Context context;
    private View.OnClickListener mListener;

    private final List<Group> mGroups;
    /**
     * Starts as PageInfo.NULL and is only read, through getPageInfo, within this class.
     */
    private PageInfo mPageInfo = PageInfo.NULL;
    /**
     * HTML template with the username in bold, then two spaces and the message text in grey;
     * getView renders it with Html.fromHtml.
     */
    public static String FORMAT_MSG = "<b>%s</b><font color=#565656>  %s</font>";
    /**
     * Row width times 256/640, multiplied before dividing so integer division does not lose
     * precision. For example, on a 1080 px wide screen at density 3, w = 1080 - 60 = 1020 and
     * mHeight = 261120 / 640 = 408.
     */
    int mHeight;

    private Drawable mMembersIcon;
    private Drawable mMsgsIcon;

    public SearchDiscussionAdapter(Context context, List<Group> groups, View.OnClickListener listener){
        this.context = context;
        mGroups = groups;
        mListener = listener;
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // An 18dp icon height in pixels, for example 36 px at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
        mMembersIcon = context.getResources().getDrawable(R.drawable.ic_tab_people_selected);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here. The width
        // is 1.2777 times the height and truncated, so 36 px gives 45 px.
        mMembersIcon.setBounds(0, 0, (int)(size * 1.2777f), size);
        mMsgsIcon = context.getResources().getDrawable(R.drawable.ic_tab_explore_selected);
        mMsgsIcon.setBounds(0, 0, (int)(size * 1.2777f), size);
        // Available width is the screen width minus a 20dp margin.
        int w = metrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        mHeight = (w * 256) / 640;
    }

    /**
     * Affects only rows inflated after this call, because getView attaches the listener only when
     * it creates a row.
     */
    public final void setListener(View.OnClickListener listener) {
        mListener = listener;
    }
    public final PageInfo getPageInfo() {
        return mPageInfo;
    }
    /**
     * Removes by index from the caller's list; an index outside the list makes List.remove throw.
     */
    public final void remove(int position) {
        mGroups.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Removes the first element equal to the group and notifies even when nothing was removed.
     */
    public final void remove(Group group) {
        mGroups.remove(group);
        notifyDataSetChanged();
    }
    /**
     * Skips the redraw when the list is already empty.
     */
    public final void clear() {
        if (mGroups.size() > 0) {
            mGroups.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return mGroups.size();
    }

    @Override
    public final Group getItem(int position) {
        return mGroups.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever an earlier row is removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled view without a holder tag is inflated afresh rather than cast, which avoids a
        // null holder.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, R.layout.item_discussion, null);
            holder = new ViewHolder();
            holder.content = (ImageView) view.findViewById(R.id.discussion_image_thumb);
            holder.name = (TextView) view.findViewById(R.id.discussion_text_title);
            holder.memberCount = (TextView) view.findViewById(R.id.discussion_text_members_count);
            holder.messagesCount = (TextView) view.findViewById(R.id.discussion_text_msg_count);
            holder.more = (ImageButton) view.findViewById(R.id.discussion_button_more);
            holder.startDiscussion = (TextView) view.findViewById(R.id.discussion_button_start);
            // Places the icons at the right of the member and message count texts.
            holder.memberCount.setCompoundDrawables(null, null, mMembersIcon, null);
            holder.messagesCount.setCompoundDrawables(null, null, mMsgsIcon, null);
            holder.discussionMessage = view.findViewById(R.id.discussion_message);
            holder.userImage = (ImageView) holder.discussionMessage.findViewById(R.id.user_avatar);
            holder.message = (TextView) holder.discussionMessage.findViewById(R.id.message_text);
            holder.date = (TextView) holder.discussionMessage.findViewById(R.id.message_time);
            holder.previewImage = (ImageView) holder.discussionMessage.findViewById(R.id.attachment);
            holder.discussionContent = view.findViewById(R.id.discussion_content);
            holder.discussionContentIcon = (ImageView) view.findViewById(R.id.discussion_content_image);
            holder.discussionContentText = (TextView) view.findViewById(R.id.discussion_content_text);
            holder.discussionContentUrl = (TextView) view.findViewById(R.id.discussion_content_url);
            holder.message.setClickable(true);
            holder.discussionMessage.setBackgroundResource(R.drawable.bg_discussion_item_bottom);
            // Listeners are set once per inflated row; the position tags set on each bind below
            // tell the listener which group was clicked.
            holder.name.setOnClickListener(mListener);
            holder.startDiscussion.setOnClickListener(mListener);
            holder.message.setOnClickListener(mListener);
            holder.more.setOnClickListener(mListener);
            holder.userImage.setOnClickListener(mListener);
            holder.discussionMessage.setOnClickListener(mListener);
            holder.previewImage.setOnClickListener(mListener);
            holder.discussionContent.setOnClickListener(mListener);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        final Group discussion = mGroups.get(position);
        // Both branches set the thumbnail height and the count visibility, because a recycled row
        // may still hold a promotion's or a group's settings.
        if (discussion.isPromotion()) {
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) holder.content.getLayoutParams());
            int height = (int) context.getResources().getDimension(R.dimen.promo_height);
            lp.height = height;
            holder.memberCount.setVisibility(View.GONE);
            holder.messagesCount.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) holder.content.getLayoutParams());
            int height = (int) context.getResources().getDimension(R.dimen.group_height);
            lp.height = height;
            holder.memberCount.setVisibility(View.VISIBLE);
            holder.messagesCount.setVisibility(View.VISIBLE);
            holder.memberCount.setText(AppUtils.getPeopleCount(discussion.getMemberCount()));
            holder.messagesCount.setText(AppUtils.getMsgCount(discussion.getMessagesCount()));
        }
        // Clickable children get the row position as their tag. previewImage is tagged later with
        // a URL string instead.
        holder.more.setTag(position);

        holder.userImage.setTag(position);
        holder.message.setTag(position);
        holder.name.setTag(position);
        holder.startDiscussion.setTag(position);
        holder.discussionMessage.setTag(position);
        holder.discussionContent.setTag(position);

        ImageHelper.displayDefaultImage(discussion.getImgThumbUrl(), holder.content);
        holder.name.setText(discussion.getName());
        Message message = discussion.getLastMessage();
        // The last message is shown only when the group has one and no content URL. A group with a
        // content URL and a summary shows the content block, even if it has a message. A group
        // with a content URL but an empty summary falls through to the start prompt.
        if (message != null && TextUtils.isEmpty(discussion.getContentUrl())) {
            holder.startDiscussion.setVisibility(View.GONE);
            holder.discussionMessage.setVisibility(View.VISIBLE);
            holder.discussionContent.setVisibility(View.GONE);
            ImageHelper.displayAvatarImage(
                    message.getCreatedBy().getThumbImgUrl(),
                    holder.userImage
            );
            final String text = String.format(FORMAT_MSG, message.getCreatedBy().getUsername(), message.getText());
            holder.message.setText(Html.fromHtml(text));
            holder.message.setEllipsize(TextUtils.TruncateAt.END);
            // Clearing the date matters for recycled rows, which would otherwise keep the previous
            // group's time.
            if (DateUtils.isEmptyDate(message.getCreateDate())) {
                holder.date.setText(null);
            } else {
                holder.date.setText(DateUtils.timeDiffBetweenNow(message.getCreateDate(), false));
            }
            // Photo URL first: it is shown and kept as the tag. Otherwise a YouTube id found in
            // the text gives a thumbnail, tagged with the watch URL. Otherwise the preview is
            // hidden and its tag cleared.
            String mediaContentUrl = message.getPhotoUrl();
            if (mediaContentUrl != null) {
                holder.previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayDefaultImage(mediaContentUrl, holder.previewImage);
                holder.previewImage.setTag(message.getPhotoUrl());
            } else {
                String youtubeId = StringUtils.tryFetchYoutube(message.getText());
                if (youtubeId != null) {
                    holder.previewImage.setVisibility(View.VISIBLE);
                    String url = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", youtubeId);
                    ImageHelper.displayDefaultImage(url, holder.previewImage);
                    holder.previewImage.setTag("https://www.youtube.com/watch?v=" + youtubeId);
                } else {
                    holder.previewImage.setVisibility(View.GONE);
                    holder.previewImage.setTag(null);
                }
            }
        } else if (!TextUtils.isEmpty(discussion.getContentSummary())){
            holder.startDiscussion.setVisibility(View.GONE);
            holder.discussionMessage.setVisibility(View.GONE);
            holder.discussionContent.setVisibility(View.VISIBLE);
            // Promotion takes precedence over video, and the article icon is the default.
            int resId = R.drawable.discussion_icon_article_gray;
            if (discussion.isPromotion()) {
                resId = R.drawable.discussion_icon_promo_gray;
            }else if (discussion.hasVideoLink()) {
                resId = R.drawable.discussion_icon_video_gray;
            }
            holder.discussionContentIcon.setImageResource(resId);
            holder.discussionContentText.setText(discussion.getContentSummary());
            try {
                Uri uri = Uri.parse(discussion.getContentUrl());
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    host = host.replace("www.", "");
                }
                holder.discussionContentUrl.setText(host);
            } catch (Exception e) {
                holder.discussionContentUrl.setText(discussion.getContentUrl());
            }
        } else {
            // Reached when there is no message to show and no content summary.
            holder.startDiscussion.setVisibility(View.VISIBLE);
            holder.discussionMessage.setVisibility(View.GONE);
            holder.discussionContent.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; getView stores it as the
     * row's tag.
     */
    private static class ViewHolder {
        public ImageView content;
        public TextView name;
        public TextView memberCount;
        public TextView messagesCount;
        public TextView startDiscussion;
        public View discussionMessage;
        public ImageView userImage;
        public TextView message;
        public TextView date;
        public ImageButton more;
        public ImageView previewImage;
        private View discussionContent;
        private ImageView discussionContentIcon;
        private TextView discussionContentText;
        private TextView discussionContentUrl;
    }
}
