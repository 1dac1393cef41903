/*
 * Binds a list of Group discussions to card rows, inflating item_discussion_new in getView and
 * keeping the row's child views in a DiscussionItemHolder stored as the view's tag, so recycled
 * rows skip the lookups. For ordinary groups, getView fills the author, time and title, turning
 * hashtags in the title into clickable spans. It also fills the like and comment summary, an
 * optional image with a loading spinner, and the author's level label, and it sends every tap to
 * redirectToSubItemClick. Promotion groups get a blanked card with all listeners removed. Every
 * row then gets its verified badge decided, and populateThemeInfo recolors the card when a
 * FeaturedFeeds theme has been set.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiscussionAdapter extends BaseListAdapter<Group> {

    /**
     * HTML format string taking two arguments: the first is rendered bold, the second in a fixed
     * font color after two spaces.
     */
    public static String FORMAT_MSG = "<b>%s</b><font color=#565656>  %s</font>";
    private View.OnClickListener mListener;
    private static final int VIEW_TYPE_DISCUSSION_ITEM = 0;
    private LayoutInflater mInflater;
    /**
     * Starts as PageInfo.NULL rather than null.
     */
    private PageInfo mPageInfo = PageInfo.NULL;
    private Context context;
    /**
     * Screen density and the screen width in dp, both read once in the constructor. For example, a
     * 1080 px wide screen at density 3 gives screenDpWidth 360.
     */
    float density;
    float screenDpWidth;
    private Drawable mMembersIcon;
    private Drawable mMsgsIcon;
    private FeaturedFeeds mainFeedTheme;
    /**
     * Maps keyed by list position, created empty.
     */
    Map<Integer,Group> promotions = new HashMap<Integer, Group>();
    Map<Integer,Integer> moPubPositions = new HashMap<Integer, Integer>();
    /**
     * Handler created on the thread that builds the adapter.
     */
    final Handler handler = new Handler();
    /**
     * Pixel height for a 640:256 banner spanning the screen width less 20 dp, set in the
     * constructor.
     */
    int mHeight;

    /**
     * Stores the theme that populateThemeInfo reads on every later getView call. Passing null
     * turns theming off for rows bound afterwards.
     */
    public void setThemeObject(FeaturedFeeds mainFeedTheme)
    {
        this.mainFeedTheme = mainFeedTheme;
    }

    /**
     * Reads the display metrics once so that icon bounds and banner height are fixed for the
     * adapter's lifetime.
     */
    public DiscussionAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenDpWidth = metrics.widthPixels / density;
        // 18 dp converted to pixels. At density 2 this is 36 px.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, metrics);

        mMembersIcon = context.getResources().getDrawable(R.drawable.ic_tab_people_selected);
        // Bounds are about 1.2777 times wider than tall. With a 36 px icon size the width is
        // (int)(36 * 1.2777) = 45 px and the height is 36 px.
        mMembersIcon.setBounds(0, 0, (int) (iconSize * 1.2777f), iconSize);
        mMsgsIcon = context.getResources().getDrawable(R.drawable.ic_tab_explore_selected);
        mMsgsIcon.setBounds(0, 0, (int) (iconSize * 1.2777f), iconSize);
        int paddings = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, metrics);
        // Screen width minus 20 dp of padding. At 1080 px and density 3 that is 1080 - 60 = 1020
        // px, so mHeight = 1020 * 256 / 640 = 408 px.
        int width = metrics.widthPixels - paddings ;
        mHeight = (width*256)/640;
    }

    /**
     * Outer class only groups the row holders. Because its nested classes are inner (non-static),
     * building one needs a Holder instance first.
     */
    private static class Holder {


        /**
         * Caches every child view of one discussion card, looked up once when the row is inflated.
         */
        private class DiscussionItemHolder {
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private TextView tvDiscussionTitle;
            private ImageView ivDiscussionImage;
            private ImageView ivLike;
            private ImageView ivComment;
            private TextView tvCommentsText;
            private TextView tvUserLevel;
            private ImageView ivCardActionMenu;
            private TextView tvVerified;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private View cardShadow;
            public DiscussionItemHolder(View view) {
                this.ivUserPicture = (ImageView) (view.findViewById(R.id.ivUserPicture));
                this.tvUserName = (TextView) (view.findViewById(R.id.tvUserName));
                this.tvTime = (TextView) (view.findViewById(R.id.tvTime));
                this.tvDiscussionTitle = (TextView) (view.findViewById(R.id.tvDiscussionTitle));
                this.ivDiscussionImage = (ImageView) (view.findViewById(R.id.ivDiscussionImage));
                this.ivLike = (ImageView) (view.findViewById(R.id.ivLike));
                this.ivComment = (ImageView) (view.findViewById(R.id.ivComment));
                this.tvCommentsText = (TextView) (view.findViewById(R.id.tvCommentsText));
                this.tvUserLevel = (TextView) (view.findViewById(R.id.tvUserLevel));
                this.ivCardActionMenu = (ImageView) (view.findViewById(R.id.ivCardActionMenu));
                this.tvVerified = (TextView) (view.findViewById(R.id.tvVerified));
                this.ivVerfied = (ImageView) (view.findViewById(R.id.ivVerified));
                this.pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
                this.rootView =  (view.findViewById(R.id.rootViewForum));
                this.cardShadow =  (view.findViewById(R.id.cardShadow));
            }

        }

        /**
         * Fields for an ad row layout, declared without a constructor.
         */
        private class AdColonyHolder
        {
            public LinearLayout header_layout;
            public TextView ad_title;
            public LinearLayout contentContainer;
            public TextView advertiser_name;
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public final void setListener(android.view.View.OnClickListener listener) {
        this.mListener = listener;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // view starts as the recycled row and is replaced if a new one has to be inflated.
        View view = convertView;
        Holder.DiscussionItemHolder holder;
        getItemViewType(position);
        // The group is read before branching, so the promotion check below needs getItem to return
        // non-null.
        final Group group = getItem(position);

        // A recycled view is reused only when it carries a tag. The tag is expected to be a
        // DiscussionItemHolder, so any view passed in with a different tag type would fail the
        // cast below.
        if(convertView == null || convertView.getTag() == null ) {
            view = mInflater.inflate(R.layout.item_discussion_new, parent, false);
            // The outer Holder instance is required to construct the inner DiscussionItemHolder.
            holder = new Holder().new DiscussionItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (Holder.DiscussionItemHolder)view.getTag();
        }


        // Non-promotion rows dereference getCreatedBy() repeatedly below, so the creator must be
        // non-null here.
        if (!group.isPromotion()) {
            // Used only for the liked-by-me check, so getMainUser must be non-null whenever a
            // group has likes.
            MainUser mainUser = AppSession.getInstance().getMainUser();

            holder.tvUserName.setText(StringUtils.capitalizeFirstLetter(group.getCreatedBy().getUsername()));
            String thumbUrl = group.getCreatedBy().getThumbImgUrl();
            ImageHelper.displayAvatarImage(thumbUrl, holder.ivUserPicture);


            final String groupTitle = group.getName();

            // Title visibility follows blankness, but spans and text are still built from
            // groupTitle below in both branches.
            if (StringUtils.isBlank(groupTitle)) {
                holder.tvDiscussionTitle.setVisibility(View.GONE);
            } else {
                holder.tvDiscussionTitle.setVisibility(View.VISIBLE);
            }

            // Each #hashtag in the title becomes a clickable span (the +1 covers the '#')
            if (MakeMojiProxy.isEnabled()) {
                // The cast requires MakeMojiProxy.fromPlainText to return a
                // SpannableStringBuilder.
                SpannableStringBuilder str = (SpannableStringBuilder) MakeMojiProxy.fromPlainText(groupTitle);
                ArrayList<String> substrings = AppUtils.getSubStringWithHashTag(groupTitle);
                for (int i = 0; i < substrings.size(); i++) {
                    final String stringWithHasTag = substrings.get(i);

                    // Indices are searched in the converted builder text, not the raw title, so
                    // the span ranges line up with what the builder holds. For example, in "Go
                    // #team" with tag "team", the match at 3 gives a span from 3 to 8.
                    ArrayList<Integer> indexS = AppUtils.getIndexOfSubString(str.toString(), "#"+ stringWithHasTag);
                    for(int j = 0; j < indexS.size(); j++){
                        str.setSpan(new ClickableSpan() {
                                public void onClick(View widget) {
                                    // Hashtag taps do anything only when the adapter's context is
                                    // a ForumActivity.
                                    if(getContext() instanceof ForumActivity){
                                        ((ForumActivity)getContext()).onstringWithHashTagClicked(stringWithHasTag);
                                    }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // use this to change the link color
                                super.updateDrawState(ds);

                                // this would make it not underlined
                                ds.setUnderlineText(false);
                            }
                        }, indexS.get(j), indexS.get(j) + stringWithHasTag.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ;
                    }

                }
                // The text is set through the proxy rather than directly on the TextView.
                MakeMojiProxy.setText(str, holder.tvDiscussionTitle);
            } else {
                SpannableStringBuilder str = new SpannableStringBuilder(groupTitle);
                ArrayList<String> substrings = AppUtils.getSubStringWithHashTag(groupTitle);
                for (int i = 0; i < substrings.size(); i++) {
                    final String stringWithHasTag = substrings.get(i);

                    // Here the builder holds groupTitle unchanged, so indices found in the raw
                    // title match the builder positions.
                    ArrayList<Integer> indexS = AppUtils.getIndexOfSubString(groupTitle, "#"+ stringWithHasTag);
                    for(int j = 0; j < indexS.size(); j++){
                        str.setSpan(new ClickableSpan() {
                            public void onClick(View widget) {
                                if(getContext() instanceof ForumActivity){
                                    ((ForumActivity)getContext()).onstringWithHashTagClicked(stringWithHasTag);
                                }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // use this to change the link color
                                super.updateDrawState(ds);

                                // this would make it not underlined
                                ds.setUnderlineText(false);
                            }
                        }, indexS.get(j), indexS.get(j) + stringWithHasTag.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ;
                    }

                }
                holder.tvDiscussionTitle.setText(str);
            }
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            holder.tvDiscussionTitle.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvDiscussionTitle.setLinksClickable(true);
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), false));
            // True when any like in the group was created by the signed-in user's id. The loop
            // stops at the first match.
            boolean isLikedByUser =  false;
            if (group.getLikes() != null) {
                int size = group.getLikes().size();
                for (Like like : group.getLikes()) {
                    if (like.getCreatedBy().equals(mainUser.getId())) {
                        isLikedByUser = true;
                        break;
                    }
                }
            }

            // This tint is the default. populateThemeInfo may replace it later when a theme is
            // set.
            if (isLikedByUser) {
                holder.ivLike.setColorFilter(context.getResources().getColor(R.color.obvomex_primary_color));
            } else {
                if (holder.ivLike != null) {
                    holder.ivLike.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
                }
            }

            int totalComments = group.getMessagesCount();
            // With zero comments the summary is hidden here, but the likes block below can make it
            // visible again.
            if (totalComments == 0) {
                holder.tvCommentsText.setVisibility(View.GONE);
            }
            else {
                holder.tvCommentsText.setVisibility(View.VISIBLE);
                String fmtText = null;
                // Passes the count and a plural suffix. For 1 comment the suffix is empty, and for
                // 5 comments it is "s".
                fmtText = String.format(context.getString(R.string.card_with_only_comments),
                        String.valueOf(totalComments), (totalComments > 1 ? "s" : ""));


                holder.tvCommentsText.setText(Html.fromHtml(fmtText));
            }
            // When there are likes, this text replaces the comments-only text set above. For
            // example, 3 likes and 1 comment pass "3", "s", "1", "".
            if (group.getLikes() != null && group.getLikes().size() > 0) {
                int totalLikes = group.getLikes().size();
                String likesFormatted = null;
                holder.tvCommentsText.setVisibility(View.VISIBLE);
                if (totalComments > 0) {


                    likesFormatted = String.format(context.getString(R.string.card_with_like_and_comments),
                            String.valueOf(totalLikes), (totalLikes > 1 ? "s" : ""), String.valueOf(totalComments), (totalComments > 1 ? "s" : ""));


                    holder.tvCommentsText.setText(Html.fromHtml(likesFormatted));
                } else {
                    likesFormatted = String.format(context.getString(R.string.card_with_only_likes),
                            String.valueOf(totalLikes), (totalLikes > 1 ? "s" : ""));
                    holder.tvCommentsText.setText(Html.fromHtml(likesFormatted));
                }

            }
            if (group.hasPhoto()) {
                // A final copy is needed so the anonymous listener can reach the holder.
                final Holder.DiscussionItemHolder holder1 = holder;
                holder.ivDiscussionImage.setVisibility(View.VISIBLE);
                // The spinner shows while loading and hides on every outcome. On failure or cancel
                // the image view is also hidden, so the card collapses to text.
                ImageLoadingListener listener = new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder1.pbImageLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holder1.pbImageLoading.setVisibility(View.GONE);
                        holder1.ivDiscussionImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        holder1.pbImageLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder1.pbImageLoading.setVisibility(View.GONE);
                        holder1.ivDiscussionImage.setVisibility(View.GONE);
                    }
                };
                String imgThumbUrl = group.getImgThumbUrl();
                ImageHelper.displayDefaultImageWithListener(imgThumbUrl, holder.ivDiscussionImage,listener);
            } else {
                // Hidden explicitly so a recycled row does not keep the previous group's image
                // visible.
                holder.ivDiscussionImage.setVisibility(View.GONE);
            }

            if (!StringUtils.isBlank(group.getContentUrl())) {

            }

            // Each tappable control gets a fresh listener capturing this row's group and position.
            // All of them call the same method with the tapped view, so which control was hit is
            // carried by v.
            holder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);

                }
            });
            holder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });

            holder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });
            holder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });
            holder.ivDiscussionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });
            holder .tvCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });
            holder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, group, position);
                }
            });

            // Lowercased so the tier comparison below is case-insensitive. getLevel() must be
            // non-null.
            String supporterLevel = group.getCreatedBy().getLevel().toLowerCase();
            String displayLevel = AppUtils.getSupporterLevelDisplay(supporterLevel,group.getCreatedBy().getDisplayLevel());
            String obvoMexVipText = "";

            // VIP text comes from the client's subscription program name, with "VIP" used when
            // that name is blank.
            if (group.getCreatedBy().isObvoMexVip()) {
                obvoMexVipText = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if(StringUtils.isBlank(obvoMexVipText))
                {
                    obvoMexVipText = "VIP";
                }
            }
            // Only these four tiers get the VIP text prefixed. For example, VIP text "VIP" and
            // level "Gold Fan" give "VIP - Gold Fan".
            if(supporterLevel.equals("platinum") || supporterLevel.equals("gold") || supporterLevel.equals("silver") || supporterLevel.equals("bronze")) {
                if(StringUtils.isBlank(displayLevel))
                {
                    displayLevel = obvoMexVipText;
                }else
                {
                    displayLevel = obvoMexVipText +" - "+ displayLevel;
                }
            }
            // Whenever the VIP text is blank, the label loses its first two characters. For a tier
            // with blank VIP text, " - Fan" becomes " Fan". This also applies to labels that never
            // received the prefix.
            if(!StringUtils.isBlank(displayLevel) && StringUtils.isBlank(obvoMexVipText))
            {
                displayLevel = displayLevel.substring(2);
            }
            holder.tvUserLevel.setText(displayLevel);
            // Theme colors are applied last so they override the default like tint set above.
            populateThemeInfo(holder,isLikedByUser);

        } else {
            // Promotion rows clear the text, images and listeners so a recycled card shows nothing
            // from its previous group and ignores taps.
            holder.tvUserName.setText("");
            holder.tvDiscussionTitle.setText("");
            holder.tvTime.setText("");
            holder.tvUserLevel.setText("");
            holder.tvCommentsText.setVisibility(View.GONE);
            holder.ivUserPicture.setImageDrawable(null);
            holder.ivDiscussionImage.setImageDrawable(null);
            holder.ivDiscussionImage.setVisibility(View.GONE);
            holder.pbImageLoading.setVisibility(View.GONE);
            holder.ivComment.setOnClickListener(null);
            holder.ivLike.setOnClickListener(null);
            holder.ivUserPicture.setOnClickListener(null);
            holder.tvUserName.setOnClickListener(null);
            holder.tvDiscussionTitle.setOnClickListener(null);
            holder.ivDiscussionImage.setOnClickListener(null);
            holder.tvCommentsText.setOnClickListener(null);
            holder.ivCardActionMenu.setOnClickListener(null);
        }





        // The badge is reset on every bind, promotions included, because rows are recycled.
        holder.ivVerfied.setVisibility(View.GONE);
        holder.tvVerified.setVisibility(View.GONE);
        holder.tvUserLevel.setVisibility(View.VISIBLE);
        // Counts as verified when the creator's verified string equals "true" or "1", ignoring
        // case. A verified author's level label is swapped for the badge.
        if (group.getCreatedBy() != null && group.getCreatedBy().getVerified() != null &&(group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
            holder.ivVerfied.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.tvUserLevel.setVisibility(View.GONE);
            holder.ivVerfied.setColorFilter(getContext().getResources()
                    .getColor(R.color.obvomex_primary_color));

        }


        if ((group.getLastMessage() != null) && TextUtils.isEmpty(group.getContentUrl()) ||
                TextUtils.isEmpty(group.getContentSummary())) {
        }
        // The same view is returned whether it was recycled or newly inflated.
        return view;
    }

    /**
     * Does nothing without a theme. Each non-blank color goes through Color.parseColor, which
     * throws IllegalArgumentException on a string it cannot parse.
     */
    private void populateThemeInfo(Holder.DiscussionItemHolder ditemHolder,boolean isLikedByUser)
    {
        if(mainFeedTheme != null) {
            if (!StringUtils.isBlank(mainFeedTheme.getCard_bg_color())) {
                ditemHolder.rootView.setBackgroundColor(Color.parseColor(mainFeedTheme.getCard_bg_color()));
            } else {
                // A blank background color falls back to white, so recycled rows do not keep an
                // earlier theme's background.
                ditemHolder.rootView.setBackgroundColor(Color.WHITE);
            }

            if(!StringUtils.isBlank(mainFeedTheme.getCard_sub_text_color()))
            {
                ditemHolder.ivCardActionMenu.setColorFilter(Color.parseColor(mainFeedTheme.getCard_sub_text_color()));
                ditemHolder.ivComment.setColorFilter(Color.parseColor(mainFeedTheme.getCard_sub_text_color()));
                // The time text color set here is overwritten below when a card text color is also
                // set.
                ditemHolder.tvTime.setTextColor(Color.parseColor(mainFeedTheme.getCard_sub_text_color()));
                ditemHolder.tvCommentsText.setTextColor(Color.parseColor(mainFeedTheme.getCard_sub_text_color()));
            }

            if(!StringUtils.isBlank(mainFeedTheme.getCard_link_color())) {
                ditemHolder.tvDiscussionTitle.setLinkTextColor(Color.parseColor(mainFeedTheme.getCard_link_color()));
            }
            else {
                // A blank link color falls back to pure blue for hashtag spans.
                ditemHolder.tvDiscussionTitle.setLinkTextColor(Color.parseColor("#0000ff"));
            }

            // A liked icon uses the button color or else getThemeColor(). An unliked icon is
            // retinted only when a sub text color exists, otherwise it keeps the gray tint set in
            // getView.
            if (isLikedByUser) {
                if (!StringUtils.isBlank((mainFeedTheme.getCard_abutton_color())))
                    ditemHolder.ivLike.setColorFilter(Color.parseColor(mainFeedTheme.getCard_abutton_color()));
                else
                    ditemHolder.ivLike.setColorFilter(getThemeColor());
            } else {
                if(!StringUtils.isBlank(mainFeedTheme.getCard_sub_text_color()))
                {
                    ditemHolder.ivLike.setColorFilter(Color.parseColor(mainFeedTheme.getCard_sub_text_color()));
                }
            }

            if(!StringUtils.isBlank(mainFeedTheme.getCard_text_color())) {
                ditemHolder.tvDiscussionTitle.setTextColor(Color.parseColor(mainFeedTheme.getCard_text_color()));
                ditemHolder.tvTime.setTextColor(Color.parseColor(mainFeedTheme.getCard_text_color()));
                ditemHolder.tvUserName.setTextColor(Color.parseColor(mainFeedTheme.getCard_text_color()));
                ditemHolder.tvUserLevel.setTextColor(Color.parseColor(mainFeedTheme.getCard_text_color()));
                ditemHolder.tvVerified.setTextColor(Color.parseColor(mainFeedTheme.getCard_text_color()));
            }

            else {
                // Without a card text color, only the user name and level are set. The title, time
                // and verified text keep whatever color they already had.
                ditemHolder.tvUserName.setTextColor(Color.BLACK);
                ditemHolder.tvUserLevel.setTextColor(getThemeColor());
            }
            if(!StringUtils.isBlank(mainFeedTheme.getCard_shadow_color()))
            {
                ditemHolder.cardShadow.setBackgroundColor(Color.parseColor(mainFeedTheme.getCard_shadow_color()));
            }else {
                // The default shadow color comes from resources when the theme gives none.
                ditemHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

}
