/*
 * Binds a mixed news feed to list rows. getView asks getItemViewType for one of thirteen card
 * kinds and hands the position to the matching builder. Each builder inflates or reuses a layout
 * through a view holder, then runs shared helpers for the header, the like and comment bar, the
 * card image and the theme colours. Theme state lives in static fields (the featured-feed theme,
 * the feed mode and a list of every text view registered in featured mode) and in cardThemeAttr,
 * which a populateThemeInfo variant sets and setTextColor and setMetaData read afterwards, so a
 * card is themed before its text is coloured. Card taps go to redirectToSubItemClick; poll option
 * taps pass through userHasAccess, whose coin path ends in an asynchronous balance decrement that
 * marks the card unlocked and rebinds the list.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Maps each row's type string to a card layout. The Activity is kept for resources, dialogs and
 * UI-thread posts, and the BaseFragment is where hashtag searches and unlock results are reported.
 */
public class NewsFeedAdapter extends BaseListAdapter<NewsFeedItem> {

    /**
     * View type ids must stay within 0 to 12, because getViewTypeCount reports 13 and ListView
     * keeps one recycle pool per type value below that count.
     */
    private static final int VIEW_TYPE_DISCUSSION = 0;
    private static final int VIEW_TYPE_AUDIO_TRACK = 1;
    private static final int VIEW_TYPE_VIDEO = 2;
    private static final int VIEW_TYPE_SOCIAL_ITEM = 3;
    private static final int VIEW_TYPE_CLIENT_CHALLENGE = 4;
    private static final int VIEW_TYPE_NEWS_ARTICLE = 5;
    private static final int VIEW_TYPE_MERCHANDISE = 6;
    private static final int VIEW_TYPE_REWARD = 7;
    private static final int VIEW_TYPE_PHOTO = 8;
    private static final int VIEW_TYPE_TRIVIA = 9;
    private static final int VIEW_TYPE_POLL = 10;
    private static final int VIEW_TYPE_GIF = 11;
    private static final int VIEW_TYPE_PHOTOGALLERY = 12;

    /**
     * Set by setSocialImage on each Facebook post bind: true when the full photo path was used,
     * false when a thumbnail was shown. It holds only the state of the last bind and is shared by
     * all rows.
     */
    private boolean isPhotourl = false;
    /**
     * Host fragment. Hashtag taps run its search when it is a NewsFeedFragment, and
     * requestUnlockCard checks isAlive on it before it touches its progress dialog or error
     * display.
     */
    private BaseFragment baseFragment;


    /**
     * Featured-feed theme, static so that every adapter instance and every view holder constructor
     * reads the same value. Set through setThemeAttr and cleared by resetAdapterToNormalViews.
     * Cards without their own theme fall back to it in the header and the like bar.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * Every text view created while the feed is in featured mode is appended here by the holder
     * constructors. setTextColor recolours the whole list in that mode, so the list grows with
     * each new holder until resetAdapterToNormalViews clears it.
     */
    public static List<TextView> textviews = new ArrayList<>();

    /**
     * Static feed mode. Holder constructors read it when they are created; setTextColor,
     * populateDiscussionDetails, setMetaData and requestUnlockCard read it on each call. Changing
     * it through setFeedType affects every instance at once.
     */
    private static FeedType feedType = FeedType.REGULAR_FEED;

    /**
     * Paging state kept for callers through the getter and setter. Nothing in the adapter's own
     * binding reads it.
     */
    private NewsFeedPagination pagination;
    private Activity mActivity;
    /**
     * Screen width in pixels, captured once in the constructor. Used for the gallery pager height,
     * the metadata video image size and the GIF square size in setImage and populateGIFInfo
     * callers.
     */
    private final int width;
    /**
     * Read once at construction, so a later change of the app-wide metadata setting does not
     * switch video cards to the other layout for this adapter.
     */
    private boolean isMetaDataEnabled;
    Bitmap icon;
    /**
     * Value of getChild_card_type that turns a photo item into a gallery card and a client
     * challenge into a referral card.
     */
    public static final int REFERRAL_CARD_TYPE = 1;

    public enum FeedType {
        FEATURED_FEED,
        REGULAR_FEED,
    }

    /**
     * Theme of the card most recently passed to a populateThemeInfo variant, or null when that
     * card had no theme. setTextColor and setMetaData read it later, so it describes the current
     * card only right after that card has been themed.
     */
    private NewsFeedThemeInfo cardThemeAttr;

    /**
     * Measures the activity's default display once and caches the metadata flag. The Activity is
     * also kept for strings, drawables, the theme used by the poll drawables, and runOnUiThread in
     * MediaAsync.
     */
    public NewsFeedAdapter(Activity mContext, BaseFragment baseFragment) {
        super(mContext);
        this.baseFragment = baseFragment;
        mActivity = mContext;
        Display display = mContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        // Decodes the waveform drawable into a bitmap held in the icon field, once per adapter.
        icon = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.waveform);
    }

    /**
     * Returns the symbol of the currency of the default locale, for example "$" for a United
     * States locale. It is used as the price placeholder when an in-app purchase SKU has not been
     * loaded yet.
     */
    public String getCurrency() {
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getSymbol();
    }

    /**
     * Returns whatever pagination object was last stored, or null before any call to
     * setPagination.
     */
    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Must equal the number of VIEW_TYPE constants, 0 through 12, because ListView sizes its
     * recycle pools from it and rejects larger type values.
     */
    @Override
    public int getViewTypeCount() {
        return 13;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getItemViewType(final int position) {
        // Starts at the discussion type, so any type string not matched below is rendered as a
        // discussion card.
        int type_value = 0;
        NewsFeedItem item = getItem(position);

        // Matching is case-insensitive: "AudioTrack" and "audiotrack" both select the audio card.
        switch (item.getType().toLowerCase()) {
            case "video":
                type_value = VIEW_TYPE_VIDEO;
                break;
            case "audiotrack":
                type_value = VIEW_TYPE_AUDIO_TRACK;
                break;
            case "discussion":
                type_value = VIEW_TYPE_DISCUSSION;
                break;
            case "socialitem":
                type_value = VIEW_TYPE_SOCIAL_ITEM;
                break;
            case "clientchallenge":
                type_value = VIEW_TYPE_CLIENT_CHALLENGE;
                break;
            case "article":
                type_value = VIEW_TYPE_NEWS_ARTICLE;
                break;
            case "product":
                type_value = VIEW_TYPE_MERCHANDISE;
                break;
            case "reward":
                type_value = VIEW_TYPE_REWARD;
                break;
            case "quiz":
                type_value = VIEW_TYPE_TRIVIA;
                break;
            case "poll":
                type_value = VIEW_TYPE_POLL;
                break;
            case "gif":
                type_value = VIEW_TYPE_GIF;
                break;
            case "photo":
                // A photo flagged as a referral child card is shown as the multi-image gallery. A
                // missing content object, or any other child type, keeps the plain photo card.
                if(item.getContent()!=null && item.getContent().getChild_card_type() == REFERRAL_CARD_TYPE){
                    type_value = VIEW_TYPE_PHOTOGALLERY;
                }else{
                    type_value = VIEW_TYPE_PHOTO;
                }

                break;
        }
        // The returned value also picks the builder in getView, so type and layout always agree
        // for a given position.
        return type_value;
    }

    /**
     * Builds a discussion card, which also serves as a live-chat card when the content reports a
     * created live chat. Header, counters, image and theme are filled first, and then the
     * live-chat branch overrides the visibility of the title, buttons and icons.
     */
    private View getDiscussionView(final int position, View convertView,
                                   ViewGroup parent) {
        DiscussionViewHolder viewHolder;
        // Standard holder reuse: a fresh inflate stores its holder as the view tag, and a recycled
        // view of the same type hands it back. Every field therefore has to be set again below
        // rather than assumed to be in its initial state.
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_newsfeed_discussion, null);
            viewHolder = new DiscussionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DiscussionViewHolder) convertView.getTag();
        }

        // The item is fetched after holder setup so the listeners below capture this row's item
        // and position.
        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        // Sets cardThemeAttr for this card; setTextColor at the end of the method depends on that
        // value.
        populateThemeInfo(item, viewHolder, null);
        // The caption is copied into a local so the live-chat branch can trim it without changing
        // the content object.
        String descTxt = item.getContent().getCaption();

        // Live chats hide the title, comment icon and action menu. The join button appears while
        // the chat status is true; otherwise the call-to-action button is shown instead.
        if (item.getContent().isLive_chat_created()) {
            viewHolder.tvDiscussionTitle.setVisibility(View.GONE);
            viewHolder.ivComment.setVisibility(View.GONE);
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);
            // populateDiscussionDetails attached a redirect listener to the counter; clearing it
            // here makes the counter inert for live chats.
            viewHolder.tvComment.setOnClickListener(null);
            if (item.getContent().isStatus()) {
                viewHolder.btnJoinLiveChat.setVisibility(View.VISIBLE);
                viewHolder.btnCallToAction.setVisibility(View.GONE);
            } else {
                viewHolder.btnJoinLiveChat.setVisibility(View.GONE);
                viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
                // For a chat that is not active yet, a caption containing "am" or "pm" loses its
                // last ten characters: "Join us at 8:00 pm" becomes "Join us ". replace removes
                // every occurrence of that ten-character tail, not only the final one.
                if ((descTxt.contains("am") || descTxt.contains("pm")) && descTxt.length() >= 10)
                    descTxt = descTxt.replace(descTxt.substring(descTxt.length() - 10, descTxt.length()), "");
            }
        } else {
            // Regular discussions show the title with clickable hashtags and always offer the join
            // button, with the call-to-action hidden.
            viewHolder.tvDiscussionTitle.setText(getSpannableString(item.getContent().getTitle()));
            viewHolder.btnCallToAction.setVisibility(View.GONE);
            viewHolder.btnJoinLiveChat.setVisibility(View.VISIBLE);
        }

        // An empty caption hides the caption view; this includes a caption that became empty after
        // trimming. A null caption is also treated as empty here.
        if (TextUtils.isEmpty(descTxt)) {
            viewHolder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            viewHolder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            viewHolder.tvDiscussionCaption.setText(getSpannableString(descTxt));
        }

        // One shared listener for the tappable areas, forwarding this row's position with the
        // item.
        OnClickListener redirectClickListener = new OnClickListener() {
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.btnJoinLiveChat.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);
        viewHolder.btnCallToAction.setOnClickListener(redirectClickListener);

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Builds an audio track card: artwork, two waveform bitmaps that the round progress view draws
     * as track and fill, playback progress when a player is attached to the content, and an
     * optional buy button.
     */
    private View getAudioView(final int position, View convertView, ViewGroup parent) {
        AudioTrackViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_audio, null);
            viewHolder = new AudioTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AudioTrackViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

        // The chained getters require the images object and its promo, black waveform and coloured
        // waveform entries to be present.
        ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(),
                viewHolder.ivAudioImage);

        // Final copy of the holder so the anonymous loader listeners can reach the progress view.
        final AudioTrackViewHolder holder = viewHolder;

        // Loads the dark waveform as a bitmap without binding it to an ImageView. The track
        // background is cleared when loading starts, so a recycled row does not keep showing the
        // previous track's wave.
        ImageLoader.getInstance().loadImage(item.getContent().getImages().getWaveFormBlack().getOriginalUrl(),
                ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        holder.roundProgressWav.setBackgroundDrawableTrack(null);
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        holder.roundProgressWav.setBackgroundDrawableTrack(loadedImage);
                    }
                });


        // Same pattern for the coloured waveform, which the progress view uses as its filled part.
        ImageLoader.getInstance().loadImage(item.getContent().getImages().getWaveFormColor().getOriginalUrl(),
                ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        holder.roundProgressWav.setDrawableBitmap(null);
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        holder.roundProgressWav.setDrawableBitmap(loadedImage);
                    }
                });

        // Progress is kept in 100 ms ticks: a 185000 ms track gives a maximum of 1850, and a
        // player at 92500 ms gives progress 925.
        if (item.getContent().getMediaPlayer() != null) {
            viewHolder.roundProgressWav.setMax(item.getContent().getDuration() / 100L);
            viewHolder.roundProgressWav.setProgress(item.getContent().getMediaPlayer().getCurrentPosition() / 100);
        }

        // Name and caption go through getSpannableString so that hashtags become clickable.
        viewHolder.tvAudioName.setText(getSpannableString(item.getContent().getName()));
        viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));

        // The buy button appears only for a non-blank store URL, and its tap goes through the same
        // redirect with this position.
        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            viewHolder.btnBuy.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, position);
                }
            });
        } else {
            viewHolder.btnBuy.setVisibility(View.GONE);
        }

        // The icon reflects the play flag stored on the content object, so a recycled row shows
        // the correct state for this item.
        if (!item.getContent().isPlaying()) {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        // The progress view is stored as the tag of the artwork container so that the click
        // handler can reach it from the clicked view.
        viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
        viewHolder.audioImageLayout.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);

        // The duration text exists only once a media player has been attached to the content;
        // otherwise the text is blanked.
        if (item.getContent().getMediaPlayer() != null) {
            viewHolder.tvAudioDuration.setText(item.getContent().getAudioFileDuration());
        } else {
            viewHolder.tvAudioDuration.setText("");
        }

        // Text colours are applied last, after populateThemeInfo has stored this card's theme.
        setTextColor(viewHolder.localTextViews);
        return convertView;
    }

    /**
     * Chooses between the full-width metadata layout and the regular video card, using the flag
     * cached at construction. Both layouts use VIEW_TYPE_VIDEO, and because the flag is fixed per
     * adapter only one of them is ever recycled for this type.
     */
    private View getVideoView(final int position, View convertView, ViewGroup parent) {
        View videoView;
        if(isMetaDataEnabled)
            videoView = getVideoViewWithMetaData(position,convertView);
        else {
            // Regular video card: header, counters, image, theme, title and an optional caption,
            // with taps on the video area or the card redirecting.
            VideoTrackViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_newsfeed_video, null);
                viewHolder = new VideoTrackViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoTrackViewHolder) convertView.getTag();
            }

            final NewsFeedItem item = getItem(position);
            populateUserInfo(item, viewHolder);
            populateDiscussionDetails(item, viewHolder, position);
            populateCardImageInfo(item, viewHolder, position);
            populateThemeInfo(item, viewHolder, null);

            viewHolder.tvVideoTitle.setText(getSpannableString(item.getContent().getTitle()));

            // A blank caption hides the caption view rather than showing empty space.
            if (!StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                viewHolder.tvVideoCaption.setText(getSpannableString(item.getContent().getCaption()));
            } else {
                viewHolder.tvVideoCaption.setVisibility(View.GONE);
            }

            OnClickListener redirectClickListener = new OnClickListener() {
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, position);
                }
            };

            viewHolder.videoLayout.setOnClickListener(redirectClickListener);
            viewHolder.cardLayout.setOnClickListener(redirectClickListener);

            setTextColor(viewHolder.localTextViews);

            videoView = convertView;
        }
        return videoView;
    }

    /**
     * Metadata video card: only the image, title, topic logo and access badges are filled. It does
     * not call populateUserInfo, populateDiscussionDetails or populateThemeInfo, so when
     * setMetaData reads cardThemeAttr it gets whatever the last themed card left there.
     */
    private View getVideoViewWithMetaData(final int position, View convertView) {

        VideoWithMetaDataViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
            viewHolder = new VideoWithMetaDataViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoWithMetaDataViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateCardImageInfo(item, viewHolder, position);
        setMetaData(item,viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);

        return convertView;
    }

    /**
     * Topic name and logo come from the item's theme, and fall back to the community name and icon
     * when the item has no theme.
     */
    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(getSpannableString(item.getContent().getTitle()));

        if(item.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(item.getThemeInfo().getName());
            // Themed logos are drawn with a zero-width border before the image loads.
            viewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), viewHolder.ivCardLogo);
        } else {
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }

        // SensibleLinkMovementMethod makes hashtag spans in the title clickable and records
        // whether a tap hit a link.
        viewHolder.cardTitle.setMovementMethod(new SensibleLinkMovementMethod());
        // The link colour comes from the featured theme in featured mode, or from cardThemeAttr
        // otherwise, but only when the stored value starts with "#". Any other value, or no theme
        // at all, uses the primary colour.
        if (getFeedType() == FeedType.FEATURED_FEED) {
            if (themeAttr != null && themeAttr.getCard_link_color().startsWith("#")) {
                viewHolder.cardTitle.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
            } else {
                viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
            }
        } else {
            if (cardThemeAttr != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                viewHolder.cardTitle.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
            } else {
                viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
            }
        }
    }

    /**
     * Builds a card for a social network post. The avatar is skipped in populateUserInfo because a
     * network badge replaces it below.
     */
    private View getSocialItemView(final int position, View convertView,
                                   ViewGroup parent) {
        SocialItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_newsfeed_socialitem, null);
            viewHolder = new SocialItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SocialItemViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);

        populateUserInfo(item, viewHolder, false);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, null);

        // Title and caption are each hidden when blank, so a post with only an image shows
        // neither.
        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        } else
            viewHolder.tvTitle.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));
        } else
            viewHolder.tvCaption.setVisibility(View.GONE);

        // Known network names select a fixed badge. The comparison is case-sensitive, so
        // "Instagram" falls through to the community icon.
        if (item.getContent().getNetwork().equals("instagram"))
            viewHolder.ivUserPicture.setImageResource(R.drawable.card_avatar_instagram);
        else if (item.getContent().getNetwork().equals("twitter"))
            viewHolder.ivUserPicture.setImageResource(R.drawable.card_avatar_twitter);
        else if (item.getContent().getNetwork().equals("facebook"))
            viewHolder.ivUserPicture.setImageResource(R.drawable.card_avatar_facebook);
        else if (item.getContent().getNetwork().equals("tumblr"))
            viewHolder.ivUserPicture.setImageResource(R.drawable.tumbler);
        else
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(),
                    viewHolder.ivUserPicture);

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.socialItemLayout.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);
        // Title and caption taps redirect only when the touch did not end on a link span.
        // SensibleLinkMovementMethod sets the flag each time a touch is released on the text, and
        // any other movement method always allows the redirect.
        viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });
        viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Referral child cards are delegated to a separate builder that uses the same layout and
     * holder class, so a recycled view works for either path.
     */
    private View getClientChallengeView(final int position, View convertView,
                                        ViewGroup parent) {
        final NewsFeedItem item = getItem(position);

        if (item.getContent() != null && item.getContent().getChild_card_type() == REFERRAL_CARD_TYPE) {
            return getChallengeReferralCardType(position, convertView, parent);
        }

        ClientChallengeViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_newsfeed_challenge, null);
            viewHolder = new ClientChallengeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClientChallengeViewHolder) convertView.getTag();
        }

        // Both challenge paths reuse the same header, counter, image and theme helpers before
        // filling challenge-specific views.
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);
        // Completion is read from the main user's set of unlocked content, keyed by the item id as
        // a string.
        boolean completedChallenge = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()));

        if (completedChallenge) {
            // A completed challenge keeps the button, relabelled as completed, so taps still
            // redirect.
            viewHolder.btnCallToAction.setText(getContext().getString(R.string.text_completed));
        } else {
            viewHolder.btnCallToAction.setText(getContext().getString(R.string.text_complete_challenge));
        }

        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));

        // Reward extras are hidden first and then re-enabled per item, because the view may be
        // recycled from another challenge.
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        // Points are shown when the point value is positive; an instant reward needs a non-blank
        // reward URL. The plus sign appears only when both are present, for example 50 points plus
        // an instant reward.
        boolean containsPoints = (item.getContent().getPointValue() > 0) ? true : false;
        boolean containsInstantReward = (item.getContent().getInstantReward() != null) && (!StringUtils
                .isBlank(item.getContent().getInstantReward().getInstantRewardUrl())) ? true : false;

        if (containsPoints) {
            // The coin icon loads only when a client object exists, but the amount below is shown
            // either way.
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                        viewHolder.ivChallengeCoinIcon);
            }
            viewHolder.challengeCoinLayout.setVisibility(View.VISIBLE);
            viewHolder.tvChallengeCoinAmount.setText(StringUtils.formatRelativeNumber(item.getContent().getPointValue()));
        }

        if (containsInstantReward) {
            viewHolder.tvInstantReward.setVisibility(View.VISIBLE);
        }

        if (containsPoints && containsInstantReward) {
            viewHolder.tvPlusSign.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvPlusSign.setVisibility(View.GONE);
        }


        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.cardLayout.setOnClickListener(redirectClickListener);
        viewHolder.btnCallToAction.setOnClickListener(redirectClickListener);

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Referral variant of the challenge card. The card image comes from the content, the
     * call-to-action text and coin amount come from app-wide referral settings, and there is no
     * instant reward or plus sign.
     */
    private View getChallengeReferralCardType(final int position, View convertView,
                                              ViewGroup parent) {
        final NewsFeedItem item = getItem(position);

        ClientChallengeViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_newsfeed_challenge, null);
            viewHolder = new ClientChallengeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClientChallengeViewHolder) convertView.getTag();
        }

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        //Populate Image Info
        populateReferralCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        // The caption is set as plain text here, so hashtags in referral captions are not turned
        // into clickable spans.
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        // The amount shown is the app-wide referral coin value, not the item's own point value.
        int referralPoints = AppDelegate.getInstance().getReferralCoin();
        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                    viewHolder.ivChallengeCoinIcon);
        }
        viewHolder.challengeCoinLayout.setVisibility(View.VISIBLE);
        viewHolder.tvChallengeCoinAmount.setText(StringUtils.formatRelativeNumber(referralPoints));
        viewHolder.tvPlusSign.setVisibility(View.GONE);


        viewHolder.cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });
        viewHolder.btnCallToAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });
        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Builds an article card with an optional call-to-action button whose label is the content's
     * own call-to-action text.
     */
    private View getNewsArticleView(final int position, View convertView,
                                    ViewGroup parent) {
        NewsArticleViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_newsfeed_article, null);
            viewHolder = new NewsArticleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsArticleViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // The button is shown only when call-to-action text is set. The content null check guards
        // the getter chain at this step only.
        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCallToAction())) {
            viewHolder.btnCallToAction.setText(item.getContent().getCallToAction());
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.btnCallToAction.setOnClickListener(redirectClickListener);
        viewHolder.articleLayout.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);

        // As on social cards, tapping a hashtag inside the title or caption runs the search
        // instead of opening the article.
        viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Builds a merchandise card with a buy button whose label is either custom text or a price
     * string.
     */
    private View getMerchandiseView(final int position, View convertView,
                                    ViewGroup parent) {
        MerchandiseViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_merchandise, null);
            viewHolder = new MerchandiseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MerchandiseViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));

        // A non-blank price shows the buy button. The label uses the content's call-to-action when
        // set, and the buy-with-price string otherwise.
        if (!StringUtils.isBlank(item.getContent().getPrice())) {
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            String price;

            try {
                // The price is parsed as a double and formatted as US dollars, so "19.5" becomes
                // "$19.50". Anything that does not parse is shown as the raw string.
                NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
                price = formatter.format(Double.parseDouble(item.getContent().getPrice()));
            } catch (Exception e) {
                price = item.getContent().getPrice();
            }

            if (!StringUtils.isBlank(item.getContent().getCallToAction())) {
                viewHolder.btnBuy.setText(item.getContent().getCallToAction());
            } else {
                viewHolder.btnBuy.setText(getContext().getResources().
                        getString(R.string.text_buy_with_price, price));
            }
        } else {
            viewHolder.btnBuy.setVisibility(View.GONE);
        }

        // Buttons are capped at half the physical screen width, for example 540 px on a 1080 px
        // display, so a long label cannot span the whole card.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels; // device width in pixel
        viewHolder.btnBuy.setMaxWidth(width / 2);
        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.btnBuy.setOnClickListener(redirectClickListener);
        viewHolder.merchandiseLayout.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);

        viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(((TextView) v).getMovementMethod() instanceof SensibleLinkMovementMethod)
                        || !((SensibleLinkMovementMethod) ((TextView) v).getMovementMethod()).isLinkClicked()) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }


    /**
     * Builds a photo card; populateCardImageInfo and setImage handle blurring and the access
     * overlay for locked photos.
     */
    private View getPhotoView(final int position, View convertView,
                              ViewGroup parent) {
        final NewsFeedItem item = getItem(position);

        PhotoViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_photo, null);
            viewHolder = new PhotoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, null);

        // Title and caption are each hidden when blank.
        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // Taps on the photo area and on the card frame both redirect with this position.
        viewHolder.photoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        viewHolder.cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        setTextColor(viewHolder.localTextViews);
        return convertView;
    }

    /**
     * Builds a reward card: stock counter, redeem button with coin cost or view-reward label,
     * theme-coloured outline, and dimming once the user's redemption limit is reached.
     */
    private View getRewardView(final int position, View convertView,
                               ViewGroup parent) {
        RewardViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_reward, null);
            viewHolder = new RewardViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RewardViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        populateThemeInfo(item, viewHolder, null);
        // The action menu is hidden on reward cards after populateDiscussionDetails has set its
        // listener.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        MainUser user = AppSession.getInstance().getMainUser();
        // Unlock state for rewards is keyed by the content id, whereas quizzes, polls and
        // challenges use the item id.
        String rewardId = String.valueOf(item.getContent().getId());

        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));
        // Shows the remaining stock over the total, followed by the localised word for available;
        // with 12 left of 50 it reads like "12/50 available", each number passing through
        // formatRelativeNumber.
        viewHolder.availableredumptions.setText
                (StringUtils.formatRelativeNumber(item.getContent().getQuantity_available()) + "/" +
                        StringUtils.formatRelativeNumber(item.getContent().getTotal_quantity_available())
                        + " " + getContext().getString(R.string.available));

        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                    viewHolder.redeem_button_coin_icon);
        }
        // An unlocked reward with a blank follow-up URL and a set virtual prize URL shows the
        // view-reward label, with the coin icon and redeem label hidden. Every other case, locked
        // or unlocked, shows the point cost with icon and label.
        if (user.hasUnlockedContent(rewardId)) {
            if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(item.getContent()
                    .getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {

                viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
                viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));

            } else {
                viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent().getPointCost()));

            }
        } else {
            viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent().getPointCost()));
        }


        //applying theme based info
        if (item.getThemeInfo() != null && !StringUtils.isBlank(item.getThemeInfo().getCard_sub_text_color())) {

            viewHolder.redeem_button_redeem_lable.setTextColor(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()));
            viewHolder.redeem_button_coin_amount.setTextColor(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()));

            // A GradientDrawable built from an empty colour array; setColor fills it transparent
            // and a 3 px stroke draws the outline in the chosen colour.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1f);
            gradientDrawable.setStroke(3, Color.parseColor(item.getThemeInfo().getCard_sub_text_color()));
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            viewHolder.availableredumptions.setTextColor(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()));

        } else {

            viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
            viewHolder.redeem_button_coin_amount.setTextColor(getThemeColor());

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1f);
            gradientDrawable.setStroke(3, getThemeColor());
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            // Unthemed stock text uses the default text colour rather than the theme colour used
            // for the button.
            viewHolder.availableredumptions.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));

        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        viewHolder.cardLayout.setOnClickListener(redirectClickListener);
        viewHolder.btnReward.setOnClickListener(redirectClickListener);

        // The per-user redemption limit is checked in every case except a blank follow-up URL
        // combined with a virtual prize URL.
        if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || StringUtils.isBlank(item.getContent()
                .getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {

            long userLimitedNoOfRedumptionsPerReward = ObvomexPrefs.getAppPrefs(getContext())
                    .getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardId);
            // Once the locally stored redemption count reaches the maximum, the button is dimmed
            // to 60% opacity. For example, a maximum of 1 and one stored redemption dims it; the
            // tap listener stays attached.
            if (userLimitedNoOfRedumptionsPerReward >= item.getContent().getMax_redemption_per_user()) {
                viewHolder.btnReward.setAlpha(0.6f);
            }

        }

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Builds a quiz card with a coin reward line and either a start or a completed button.
     */
    private View getTriviaView(final int position, View convertView, ViewGroup parent) {
        TriviaViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_quiz, null);
            viewHolder = new TriviaViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TriviaViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        // The quiz uses a theme variant that colours both the start and the completed button.
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        viewHolder.tvQuizTitle.setText(getSpannableString(item.getContent().getTitle()));
        viewHolder.tvQuizCaption.setText(getSpannableString(item.getContent().getCaption()));
        // The reward line joins the total points and the client's coin name, for example "20
        // coins".
        viewHolder.tvQuizRewardPoint.setText(item.getContent().getTotal_points() + " " + AppSession.getInstance()
                .getObvoMexClient().getCoins_name());

        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder
                    .ivChallengeCoinIcon);
        }

        // Quiz completion uses the item id in the unlocked set, and exactly one of the two buttons
        // is visible.
        boolean completedQuiz = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()));

        if (completedQuiz) {
            viewHolder.btnStartQuiz.setVisibility(View.GONE);
            viewHolder.btnCompletedQuiz.setVisibility(View.VISIBLE);

        } else {
            viewHolder.btnStartQuiz.setVisibility(View.VISIBLE);
            viewHolder.btnCompletedQuiz.setVisibility(View.GONE);
        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        // Both buttons and the card frame redirect, so a completed quiz can still be opened.
        viewHolder.btnStartQuiz.setOnClickListener(redirectClickListener);
        viewHolder.btnCompletedQuiz.setOnClickListener(redirectClickListener);
        viewHolder.cardLayout.setOnClickListener(redirectClickListener);

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * Builds a referral photo gallery card: a swipeable pager of cover images with page dots, a
     * title, an optional caption and a view-gallery button.
     */
    private View getPhotoGalleryView(final int position, View convertView, ViewGroup parent) {
        PhotoGalleryViewHolder photoGalleryViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_news_feed_photogallery, null);
            photoGalleryViewHolder = new PhotoGalleryViewHolder(convertView);
            convertView.setTag(photoGalleryViewHolder);
        } else {
            photoGalleryViewHolder = (PhotoGalleryViewHolder) convertView.getTag();
        }

        // The pager height is 9/16 of the cached screen width, so a 1080 px wide screen gives 607
        // px.
        photoGalleryViewHolder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);//16:9
        photoGalleryViewHolder.slideViewPager.invalidate();
        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, photoGalleryViewHolder);
        populateDiscussionDetails(item, photoGalleryViewHolder, position);
        populateThemeInfo(item, photoGalleryViewHolder, photoGalleryViewHolder.btnViewGallery);
        photoGalleryViewHolder.ivCardActionMenu.setVisibility(View.GONE);

        photoGalleryViewHolder.tvGalleryTitle.setText(getSpannableString(item.getContent().getTitle()));

        // The word after the count is singular when exactly one image is reported and plural
        // otherwise, including zero.
        String photoStr = (item.getContent().getGallery_images_count() == 1) ? mActivity.getString(R.string.photo)
                : mActivity.getString(R.string.photos);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            photoGalleryViewHolder.tvGalleryCaption.setText(getSpannableString(item.getContent().getCaption()));
        } else {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        // A custom call-to-action replaces the default label, which joins the view-gallery string,
        // the image count and the photo word.
        if (!StringUtils.isBlank(item.getContent().getCallToAction())) {
            photoGalleryViewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        } else {
            photoGalleryViewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " +
                    item.getContent().getGallery_images_count() + " " + photoStr);
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels; // device width in pixel
        photoGalleryViewHolder.btnViewGallery.setMaxWidth(width / 2);
        photoGalleryViewHolder.btnViewGallery.setOnClickListener(redirectClickListener);
        photoGalleryViewHolder.cardLayout.setOnClickListener(redirectClickListener);

        // A new SliderAdapter is created on every bind, so a recycled row always shows this item's
        // cover images.
        final SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        photoGalleryViewHolder.slideViewPager.setAdapter(sliderAdapter);
        // Dots appear only for two or more images.
        if (sliderAdapter.getCount() > 1) {
            photoGalleryViewHolder.dotLayout.setVisibility(View.VISIBLE);
        } else {
            photoGalleryViewHolder.dotLayout.setVisibility(View.GONE);
        }
        // Tint for the unselected dots: the item theme's sub-text colour, or the adapter theme
        // colour formatted as an #AARRGGBB string, where 0xFF3366CC becomes "#FF3366CC".
        final String dotColor = item.getThemeInfo() != null ? item.getThemeInfo().getCard_sub_text_color()
                : String.format("#%08X", getThemeColor());
        // Returns null for zero or one image; the page listener checks the count before indexing,
        // so it never touches a null array.
        final ImageView[] dots = setUiPageViewController(photoGalleryViewHolder.dotLayout, sliderAdapter, dotColor);

        photoGalleryViewHolder.slideViewPager.setPagingEnabled(true);
        // The listener set here replaces the one from the previous bind of this row.
        photoGalleryViewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Retints every dot as unselected, then gives the selected page's dot the selected
                // drawable. The inner position parameter is the page index, not the list row.
                if (sliderAdapter.getCount() > 1) {
                    for (int i = 0; i < sliderAdapter.getCount(); i++) {
                        Drawable d = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        d.setColorFilter(Color.parseColor(dotColor),
                                PorterDuff.Mode.SRC_OVER);
                        dots[i].setImageDrawable(d);
                    }
                    dots[position].setImageDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.selected_item_dot));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setTextColor(photoGalleryViewHolder.localTextViews);
        return convertView;
    }

    /**
     * Builds a GIF card; populateGIFInfo decides between a blurred still frame for locked items
     * and the animated image for open ones.
     */
    private View getGIFView(final int position, View convertView,
                            ViewGroup parent) {
        GIFViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_news_feed_gif, null);
            viewHolder = new GIFViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GIFViewHolder) convertView.getTag();
        }

        NewsFeedItem item = getItem(position);

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, position);

        populateGIFInfo(item, viewHolder, position);

        populateThemeInfo(item, viewHolder, null);

        // Title and description are each hidden when blank.
        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
            viewHolder.tvDescription.setText(getSpannableString(item.getContent().getCaption()));
        } else {
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        setTextColor(viewHolder.localTextViews);
        return convertView;
    }

    /**
     * Builds a poll card. Before voting, each option row shows a tick; after voting, it shows a
     * percentage bar, with the user's stored choice highlighted.
     */
    private View getPollView(final int position, View convertView, ViewGroup parent) {
        PollsViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, like the other card builders.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_newsfeed_polls, null);
            viewHolder = new PollsViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PollsViewHolder) convertView.getTag();
        }

        final NewsFeedItem item = getItem(position);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, position);
        populateCardImageInfo(item, viewHolder, position);
        // The vote and voted buttons are themed; no third button is passed.
        populateThemeInfoPoll(item, viewHolder, viewHolder.btnVote, viewHolder.btnVoted, null);

        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            viewHolder.tvQuizCaption.setText(getSpannableString(item.getContent().getCaption()));
        } else {
            viewHolder.tvQuizCaption.setVisibility(View.GONE);
        }

        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.btnVoted.setMaxWidth(width / 2);

        // Poll completion comes from the unlocked set keyed by item id. It selects results mode or
        // voting mode and is captured by the click listeners.
        final boolean completedPoll = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();
        if (completedPoll) {
            // Completed polls prefix the title with "The Results: " and show the earned points in
            // upper case, for example "YOU EARNED 20 COINS!" when the coin name is "coins".
            viewHolder.tvPollTitle.setText(getSpannableString("The Results: " + item.getContent().getTitle()));
            viewHolder.tvpollRewardpoints.setText("YOU EARNED " + item.getContent().getTotal_points() + " " + AppSession
                    .getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
            viewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            viewHolder.btnVote.setVisibility(View.GONE);
            viewHolder.btnVoted.setVisibility(View.VISIBLE);
            // When follow-up ads are allowed, the voted button invites another poll instead of
            // reading "Voted!".
            if (item.getContent().isAllow_ad_followup()) {
                viewHolder.btnVoted.setText("Earn More Points, Take Another!");
            } else {
                viewHolder.btnVoted.setText("Voted!");
            }
        } else {
            viewHolder.tvPollTitle.setText(getSpannableString(item.getContent().getTitle()));
            viewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            viewHolder.btnVote.setVisibility(View.VISIBLE);
            viewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The option id stored locally for this user and poll marks which bar is drawn in blue in
        // results mode.
        ObvomexPrefs pref = ObvomexPrefs.getAppPrefs(getContext());
        long choosenPollOptionId = pref.getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(),
                item.getId());

        int optionListSize = pollsOptionContentlist.size();
        // The layout provides four option rows. Rows from the option count up to four are hidden,
        // so two options hide rows 2 and 3.
        for (int i = optionListSize; i < 4; i++) {
            viewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        for (int i = 0; i < optionListSize; i++) {

            final PollsOptionContent pollsOptionContent = pollsOptionContentlist.get(i);
            final PollOptionHolder optionHolder = viewHolder.optionHolderArray[i];
            optionHolder.pollOptionView.setVisibility(View.VISIBLE);
            optionHolder.pollDescription.setText(pollsOptionContent.getDescription());
            populatePollImageInfo(pollsOptionContent, optionHolder, i);
            final PollsViewHolder holder = viewHolder;
            // The tick follows the option index stored on the content, which the option click
            // handler updates.
            if (item.getContent().getIndexOfChoosenPollOptionId() == i) {
                optionHolder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
            } else {
                optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }

            // Results mode: a blue bar for the stored choice, grey for the others, percentage text
            // and bar visible, and the tick INVISIBLE so it keeps its space in the row.
            if (completedPoll) {
                if (choosenPollOptionId == pollsOptionContent.get_id()) {
                    optionHolder.percentageDisplay.setProgressDrawable(getContext().getResources()
                            .getDrawable(R.drawable.poll_percentage_progress_bar_blue));
                } else {
                    optionHolder.percentageDisplay.setProgressDrawable(getContext().getResources()
                            .getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                }
                optionHolder.percentageDisplay.setProgress(pollsOptionContent.getPercentage());
                optionHolder.tvPercentage.setText(pollsOptionContent.getPercentage() + "%");
                optionHolder.ivTickImage.setVisibility(View.INVISIBLE);
                optionHolder.tvPercentage.setVisibility(View.VISIBLE);
                optionHolder.percentageDisplay.setVisibility(View.VISIBLE);
            } else {
                optionHolder.ivTickImage.setVisibility(View.VISIBLE);
                optionHolder.tvPercentage.setVisibility(View.GONE);
                optionHolder.percentageDisplay.setVisibility(View.GONE);
            }
            // Guests are sent to the sign-in screen. Signed-in users must pass userHasAccess,
            // which may open a VIP or coin prompt instead, and only an open poll records the
            // choice.
            optionHolder.pollOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        Intent intent = new Intent(getContext(), TransparentActivity.class);
                        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(intent);
                    } else {
                        if (userHasAccess(item)) {
                            if (!completedPoll) {
                                // The clicked row's tag is its index, set in PollsViewHolder. It
                                // is used to read the option id and store it as the chosen option
                                // on the content.
                                item.getContent().setChoosen_poll_option_id(item.getContent().getOptions()
                                        .get((Integer) v.getTag()).get_id());
                                // Updates the ticks in place by comparing each row's tag with the
                                // clicked row's tag, without rebinding the list.
                                for (int i = 0; i < pollsOptionContentlist.size(); i++) {
                                    PollOptionHolder optionHolder = holder.optionHolderArray[i];
                                    if (v.getTag() == optionHolder.pollOptionView.getTag()) {
                                        optionHolder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                                    } else {
                                        optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        // Voting is forwarded only while the poll is open.
        viewHolder.btnVote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!completedPoll) {
                    redirectToSubItemClick(v, item, position);
                }
            }
        });

        // The card frame always redirects, in both voting and results mode.
        viewHolder.cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        setTextColor(viewHolder.localTextViews);

        return convertView;
    }

    /**
     * API 21 and later pass the activity theme to getDrawable; older releases use the one-argument
     * form.
     */
    private Drawable getPollCheckedDrawable() {
        return Build.VERSION.SDK_INT >= 21 ? mActivity.getResources()
                .getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme()) :
                mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
    }

    private Drawable getPollUncheckedDrawable() {
        return Build.VERSION.SDK_INT >= 21 ? mActivity.getResources()
                .getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme()) :
                mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType yields only 0 through 12 and every value has a case, so the default
        // branch is reached only if a constant is added without a builder.
        int viewType = getItemViewType(position);
        View viewToReturn;

        switch (viewType) {
            case VIEW_TYPE_VIDEO:
                viewToReturn = getVideoView(position, convertView, parent);
                break;
            case VIEW_TYPE_AUDIO_TRACK:
                viewToReturn = getAudioView(position, convertView, parent);
                break;
            case VIEW_TYPE_DISCUSSION:
                viewToReturn = getDiscussionView(position, convertView, parent);
                break;
            case VIEW_TYPE_SOCIAL_ITEM:
                viewToReturn = getSocialItemView(position, convertView, parent);
                break;
            case VIEW_TYPE_CLIENT_CHALLENGE:
                viewToReturn = getClientChallengeView(position, convertView,
                        parent);
                break;
            case VIEW_TYPE_NEWS_ARTICLE:
                viewToReturn = getNewsArticleView(position, convertView, parent);
                break;
            case VIEW_TYPE_MERCHANDISE:
                viewToReturn = getMerchandiseView(position, convertView, parent);
                break;
            case VIEW_TYPE_REWARD:
                viewToReturn = getRewardView(position, convertView, parent);
                break;
            case VIEW_TYPE_TRIVIA:
                viewToReturn = getTriviaView(position, convertView, parent);
                break;
            case VIEW_TYPE_PHOTO:
                viewToReturn = getPhotoView(position, convertView, parent);
                break;
            case VIEW_TYPE_POLL:
                viewToReturn = getPollView(position, convertView, parent);
                break;
            case VIEW_TYPE_GIF:
                viewToReturn = getGIFView(position, convertView, parent);
                break;
            case VIEW_TYPE_PHOTOGALLERY:
                viewToReturn = getPhotoGalleryView(position, convertView, parent);
                break;
            default:
                throw new RuntimeException("unknown viewType");
        }
        return viewToReturn;
    }

    /**
     * Default header variant, which keeps the avatar.
     */
    private void populateUserInfo(final NewsFeedItem item,
                                  BaseViewHolder viewHolder) {
        populateUserInfo(item, viewHolder, true);
    }

    /**
     * Fills the card header: avatar, title and sub-header from the item theme, the featured theme
     * or the client defaults, then the access-level badge and the price or coin cost. Header taps
     * redirect with position -1 instead of the row position.
     */
    private void populateUserInfo(final NewsFeedItem item,
                                  BaseViewHolder viewHolder, boolean showAvatar) {
        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, -1);
            }
        };

        viewHolder.ivUserPicture.setOnClickListener(redirectClickListener);
        viewHolder.userTitleLayout.setOnClickListener(redirectClickListener);
        viewHolder.tvUserName.setOnClickListener(redirectClickListener);
        viewHolder.tvUserSubHeaderText.setOnClickListener(redirectClickListener);
        // Theme priority is the item's own theme first, then the static featured theme.
        NewsFeedThemeInfo tempThemeAttr;

        if (item.getThemeInfo() != null) {
            tempThemeAttr = item.getThemeInfo();
        } else {
            tempThemeAttr = themeAttr;
        }

        if (tempThemeAttr != null) {
            if (showAvatar) {
                ImageHelper.displayAvatarImage(tempThemeAttr.getLogo_image(),
                        viewHolder.ivUserPicture);
            }
            viewHolder.tvUserName.setText(tempThemeAttr.getName());


            String subHederText;
            // The sub-header falls back to the client's card description when the theme has none,
            // and is hidden when both are blank.
            if (!StringUtils.isBlank(tempThemeAttr.getSub_header_text())) {
                subHederText = tempThemeAttr.getSub_header_text();
            } else {
                subHederText = AppSession.getInstance().getObvoMexClient().getCard_header_description();
            }
            if (!StringUtils.isBlank(subHederText)) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
                viewHolder.tvUserSubHeaderText.setText(subHederText);
            } else {
                viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
            }

        } else {
            // With no theme at all, the header uses the community icon and the client's card title
            // and description.
            if (showAvatar) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder
                        .ivUserPicture);
            }
            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());

            if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCard_header_description())) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
                viewHolder.tvUserSubHeaderText.setText(AppSession.getInstance().getObvoMexClient()
                        .getCard_header_description());
            } else {
                viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
            }
        }

        // Badge and price are hidden first, then re-enabled below according to unlock type and
        // access levels, because the row may be recycled.
        viewHolder.coinAmountLayout.setVisibility(View.GONE);
        viewHolder.levelLayout.setVisibility(View.GONE);

        // Level text is capped at one third of the screen width, for example 360 px on a 1080 px
        // display.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.tvLevel.setMaxWidth(width / 3);

        int unlock_type = item.getUnlockType(); /*this is using to set price for iAP*/

        // Unlock type 6 shows a store price without the coin icon: the SKU price when loaded,
        // otherwise the bare currency symbol.
        if (unlock_type == 6) {    /*price only for IAP*/
            viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
            viewHolder.ivCoinIcon.setVisibility(View.GONE);

            if (unlock_type == 6 || unlock_type == 7) {
                BillingManager.Sku sku = item.getSku();

                if (sku != null) {
                    String coinAmount = sku.getPrice();
                    viewHolder.tvCoinAmount.setText(coinAmount);
                } else {
                    viewHolder.tvCoinAmount.setText(getCurrency());
                }
            }
        }

        // With an access object, a non-empty access-level list shows the level badge. A VIP level
        // uses the subscription icon and program name from the client's subscription controls when
        // they are set.
        if (item.getAccess() != null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();

            if (accessLevels.size() > 0) {
                viewHolder.levelLayout.setVisibility(View.VISIBLE);
                SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient()
                        .getSubscription_controls();
                if (subscriptionControl != null && accessLevels.contains("VIP")) {
                    if (!StringUtils.isBlank(subscriptionControl.getSubscription_small_icon())) {
                        viewHolder.ivVipIcon.setVisibility(View.VISIBLE);
                        ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_small_icon(),
                                viewHolder.ivVipIcon);
                    }
                    if (!StringUtils.isBlank(subscriptionControl.getSubscription_program_name())) {
                        viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText(
                                subscriptionControl.getSubscription_program_name()));
                    } else {

                        viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText());

                    }

                } else {
                    // Non-VIP levels, or a client without subscription controls, hide the VIP icon
                    // and use the default display text.
                    viewHolder.ivVipIcon.setVisibility(View.GONE);
                    viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText());
                }
            } else {
                viewHolder.levelLayout.setVisibility(View.GONE);
            }

            unlock_type = item.getUnlockType();

            // Live-chat or self-published content from a verified local user (the verified flag
            // read as the text "true", ignoring case) shows its coin cost and appends " or" to the
            // level text, as in "VIP or" beside the amount.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
                    if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().
                            equalsIgnoreCase("true")) {
                        if (item.getAccess().getCoinAccessCost() > 0) {
                            viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
                            if (AppSession.getInstance().getObvoMexClient() != null) {
                                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().
                                        getCoins_icon(), viewHolder.ivCoinIcon);
                            }
                            String coinAmount = StringUtils.formatRelativeNumber(item.getAccess()
                                    .getCoinAccessCost());
                            viewHolder.tvCoinAmount.setText(coinAmount);
                            viewHolder.tvLevel.setText(viewHolder.tvLevel.getText().toString() + " or");
                        }
                    }
                }
            }

            // Coin types 1 and 4 and purchase types 6 and 7 show an amount: the store price for 6
            // and 7, the point cost for rewards, and the coin access cost otherwise. " or" is then
            // appended to the level text.
            if (unlock_type == 1 || unlock_type == 4 || unlock_type == 6 || unlock_type == 7) {
                viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                            viewHolder.ivCoinIcon);
                }
                String coinAmount;

                if (unlock_type == 6 || unlock_type == 7) {
                    viewHolder.ivCoinIcon.setVisibility(View.GONE);
                    BillingManager.Sku sku = item.getSku();

                    if (sku != null) {
                        coinAmount = sku.getPrice();
                    } else {
                        coinAmount = getCurrency();
                    }
                } else {
                    // The type is compared case-sensitively here, so only the exact string
                    // "reward" uses the point cost.
                    if (item.getType().equals("reward")) {
                        coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                }
                viewHolder.tvCoinAmount.setText(coinAmount);
                viewHolder.tvLevel.setText(viewHolder.tvLevel.getText().toString() + " or");

            }
        }
    }

    /**
     * Fills the likes and comments counter and tints the action icons. The counter text uses
     * localised format strings with an "s" suffix for counts above one, so 1 gives the singular
     * and 3 the plural.
     */
    private void populateDiscussionDetails(final NewsFeedItem item,
                                           BaseViewHolder viewHolder, final int position) {
        int numOfComments = 0;

        if (item.getTotalComments() == 0) {
            viewHolder.tvComment.setVisibility(View.GONE);
        } else {
            numOfComments = item.getTotalComments();
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            viewHolder.tvComment.setText(Html.fromHtml(String.format(mActivity.getString(R.string.card_with_only_comments), String.valueOf(numOfComments), ((numOfComments > 1) ? "s" : ""))));
        }

        // A like count replaces the comment-only text with the combined or the likes-only format.
        // The counter stays hidden only when there are no comments and no likes.
        if (item.getTotalLikes() != null && item.getTotalLikes().size() > 0) {
            int totalLikes = item.getTotalLikes().size();
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            if (numOfComments > 0) {
                viewHolder.tvComment.setText(Html.fromHtml(String.format(mActivity.getString(R.string.card_with_like_and_comments), String.valueOf(totalLikes), ((totalLikes > 1) ? "s" : ""), String.valueOf(numOfComments), (numOfComments > 1) ? "s" : "")));
            } else {
                viewHolder.tvComment.setText(Html.fromHtml(String.format(mActivity.getString(R.string.card_with_only_likes), String.valueOf(totalLikes), ((totalLikes > 1) ? "s" : ""))));
            }
        }

        OnClickListener redirectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        };

        // Menu and comment icons redirect with this position.
        viewHolder.ivCardActionMenu.setOnClickListener(redirectClickListener);
        viewHolder.ivComment.setOnClickListener(redirectClickListener);
        NewsFeedThemeInfo tempThemeAttr;

        // Same theme priority as the header: item theme first, then the static featured theme.
        if (item.getThemeInfo() != null) {
            tempThemeAttr = item.getThemeInfo();
        } else {
            tempThemeAttr = themeAttr;
        }
        // Any exception from colour parsing ends the tinting early without being reported.
        try {
            // Featured mode uses the theme's sub-text colour for the menu and comment icons. The
            // like icon gets the accent button colour when the main user has already liked the
            // item; otherwise it gets the sub-text colour plus a redirect listener.
            if (getFeedType() == FeedType.FEATURED_FEED) {

                viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                viewHolder.ivComment.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                if (tempThemeAttr != null && !TextUtils.isEmpty(tempThemeAttr.getCard_abutton_color())) {
                    if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                        viewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeAttr.getCard_abutton_color()));
                    } else {
                        viewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                        viewHolder.ivLike.setOnClickListener(redirectClickListener);
                    }
                }

            } else if (tempThemeAttr != null && !TextUtils.isEmpty(tempThemeAttr.getCard_abutton_color())) {
                viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                viewHolder.ivComment.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    viewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeAttr.getCard_abutton_color()));
                } else {
                    viewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeAttr.getCard_sub_text_color()));
                    viewHolder.ivLike.setOnClickListener(redirectClickListener);
                }
            } else {
                viewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color
                        .default_text_color));
                viewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color
                        .default_text_color));

                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    viewHolder.ivLike.setColorFilter(getContext().getResources().
                            getColor(R.color.obvomex_primary_color));
                } else {
                    viewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color
                            .default_text_color));
                    viewHolder.ivLike.setOnClickListener(redirectClickListener);
                }
            }

        } catch (Exception e) {

        }
        // Counter taps redirect with this position.
        viewHolder.tvComment.setOnClickListener(redirectClickListener);
    }

    /**
     * Badge logic for the metadata layout: level badge, verified-creator coin cost and coin unlock
     * cost. It hides the coin icon when no client object exists, and it handles only coin unlock
     * types 1 and 4, not the purchase types.
     */
    private void setMetaDataSubscriberInfo(final NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.topRightLayout.setVisibility(View.GONE);
        viewHolder.coinAmountLayout.setVisibility(View.GONE);
        viewHolder.levelLayout.setVisibility(View.GONE);
        // The top-right container shows only for items that carry an access object.
        if (item.getAccess() != null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();
            viewHolder.topRightLayout.setVisibility(View.VISIBLE);

            if (accessLevels.size() > 0) {
                viewHolder.levelLayout.setVisibility(View.VISIBLE);
                SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient()
                        .getSubscription_controls();
                if (subscriptionControl != null && accessLevels.contains("VIP")) {
                    if (!StringUtils.isBlank(subscriptionControl.getSubscription_small_icon())) {
                        viewHolder.ivVipIcon.setVisibility(View.VISIBLE);
                        ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_small_icon(),
                                viewHolder.ivVipIcon);
                    }
                    viewHolder.tvLevel.setVisibility(View.VISIBLE);
                    if (!StringUtils.isBlank(subscriptionControl.getSubscription_program_name())) {
                        viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText(
                                subscriptionControl.getSubscription_program_name()));
                    } else {

                        viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText());

                    }

                } else {
                    viewHolder.ivVipIcon.setVisibility(View.GONE);
                    viewHolder.tvLevel.setVisibility(View.VISIBLE);
                    viewHolder.tvLevel.setText(item.getAccess().getAccessLevelDisplayText());
                }
            } else {
                viewHolder.levelLayout.setVisibility(View.GONE);
            }

            int unlock_type = item.getUnlockType();

            // All three conditions (verified user, verified flag "true", positive coin cost) are
            // checked in a single test here.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())
                        && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase
                        ("true") && item.getAccess().getCoinAccessCost() > 0) {
                    viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        viewHolder.ivCoinIcon.setVisibility(View.VISIBLE);
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                                viewHolder.ivCoinIcon);
                    } else {
                        viewHolder.ivCoinIcon.setVisibility(View.GONE);
                    }
                    String coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    viewHolder.tvCoinAmount.setVisibility(View.VISIBLE);
                    viewHolder.tvCoinAmount.setText(coinAmount);
                    viewHolder.tvLevel.setVisibility(View.VISIBLE);
                    // Appends " or  " with two trailing spaces, whereas the header helper appends
                    // " or".
                    viewHolder.tvLevel.setText(viewHolder.tvLevel.getText().toString() + " or  ");
                }
            }

            if (unlock_type == 1 || unlock_type == 4) {
                viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    viewHolder.ivCoinIcon.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                            viewHolder.ivCoinIcon);
                } else {
                    viewHolder.ivCoinIcon.setVisibility(View.GONE);
                }
                String coinAmount;

                if (item.getType().equals("reward")) {
                    coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                } else {
                    coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                }
                viewHolder.tvCoinAmount.setVisibility(View.VISIBLE);
                viewHolder.tvCoinAmount.setText(coinAmount);
                viewHolder.tvLevel.setVisibility(View.VISIBLE);
                viewHolder.tvLevel.setText(viewHolder.tvLevel.getText().toString() + " or");

            }
        }
    }

    /**
     * Sets the main card image. It resets the spinner and overlay, toggles the play glyph for
     * videos and video social posts, and sends Facebook posts to setSocialImage and every other
     * card to setImage.
     */
    private void populateCardImageInfo(final NewsFeedItem item,
                                       BaseViewHolder viewHolder, final int position) {
        String imageUrl;

        viewHolder.ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        viewHolder.pbImageLoading.setVisibility(View.GONE);
        // Some layouts have no overlay view, hence the null check.
        if (viewHolder.access_level_overlay != null)
            viewHolder.access_level_overlay.setVisibility(View.GONE);

        // The play glyph shows for video items and for social posts whose action is "video",
        // ignoring case.
        if (item.getType().toLowerCase().equals("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getAction()
                .equalsIgnoreCase("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else
            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);

        imageUrl = item.getAftyDiscussionImageUrl();

        // Locked types 1 to 5 with no image of their own fall back to the community hero image.
        if ((item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item
                .getUnlockType() == 3 || item.getUnlockType() == 5) && StringUtils.isBlank(imageUrl)) {
            imageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }

        // Facebook social posts use the social container with blurred copies instead of the plain
        // image view.
        if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getNetwork().equals("facebook")) {
            if (viewHolder.relativeLayoutSocial != null)
                viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            viewHolder.ivImage.setVisibility(View.GONE);
            setSocialImage(null,viewHolder, item, position);
        } else {
            if (viewHolder.relativeLayoutSocial != null)
                viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            setImage(imageUrl, viewHolder, item);
        }
    }

    /**
     * Referral challenge image, taken straight from the content's card image with no locked
     * fallback and no video glyph.
     */
    private void populateReferralCardImageInfo(final NewsFeedItem item,
                                               BaseViewHolder viewHolder, final int position) {
        String imageUrl;

        viewHolder.ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        viewHolder.pbImageLoading.setVisibility(View.GONE);
        // Unlike populateCardImageInfo, the overlay is not null-checked, so this path requires a
        // layout that has one; the challenge layout is the only caller.
        viewHolder.access_level_overlay.setVisibility(View.GONE);
        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);

        imageUrl = item.getContent().getCard_image();
        setImage(imageUrl, viewHolder, item);
    }

    /**
     * Displays a Facebook post's image: the thumbnail when present, otherwise the full photo over
     * two blurred copies of itself. The first parameter is not read.
     */
    private void setSocialImage(String imageUrl1,final BaseViewHolder viewHolder, final NewsFeedItem item, final  int position){
        NewsFeedItemContentImages images = item.getContent().getImages();
        NewsFeedItemContentImages.Image photo = images.getPhoto();
        images.getBanner();
        NewsFeedItemContentImages.Image thumbnail = images.getThumbnail();
        String photoUrl =photo.getOriginalUrl();
        String thumbUrl = thumbnail.getOriginalUrl();
        // The blur views are cleared first so a recycled row does not show the previous post's
        // blurred image while loading.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();
        ImageView displayImageView;
        String imageUrl;
        // True when there is no thumbnail, meaning the full photo path is used; the load listener
        // captures it to decide which views to show.
        final boolean photoUrlShown = StringUtils.isBlank(thumbUrl);
        if (!StringUtils.isBlank(thumbUrl)) {
            isPhotourl =false;
            imageUrl = thumbUrl;
            displayImageView = viewHolder.ivThumbnail;
            displayImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v,item,position);
                }
            });
        } else {
            // In photo mode, the blur, photo and thumbnail views get listeners that do nothing, so
            // taps there are consumed and do not reach the card's redirect.
            if(viewHolder.ivSocialBlur1!=null)
                viewHolder.ivSocialBlur1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });
            if(viewHolder.ivSocialBlur2!=null)
                viewHolder.ivSocialBlur2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });
            if(viewHolder.ivPhoto!=null)
                viewHolder.ivPhoto.setOnClickListener(new OnClickListener() {
                                                          @Override
                                                          public void onClick(View v)
                                                          {

                                                          }
                                                      });
            if(viewHolder.ivThumbnail!=null)
                viewHolder.ivThumbnail.setOnClickListener(new OnClickListener() {
                                                              @Override
                                                              public void onClick(View v)
                                                              {

                                                              }
                                                          });
            isPhotourl = true;
            imageUrl = photoUrl;
            displayImageView = viewHolder.ivPhoto;
            displayImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                }
            });
        }

        if(!StringUtils.isBlank(imageUrl)) {
            // On start, the spinner is raised above the image. On success, the social container
            // shows either the blurred photo set or the thumbnail.
            ImageHelper.displayDefaultImage(imageUrl, displayImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.pbImageLoading.bringToFront();
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load hides the whole social container, leaving the card without an
                    // image.
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    if(photoUrlShown) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);
                        // Both blur views receive the same blurred bitmap of the loaded photo.
                        Bitmap b = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);
                        viewHolder.ivSocialBlur1.setImageBitmap(b);
                        viewHolder.ivSocialBlur2.setImageBitmap(b);
                    }else{
                        viewHolder.ivPhoto.setVisibility(View.GONE);
                        viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur1.setVisibility(View.GONE);
                        viewHolder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }
            });
        } else {
            // No usable URL hides the whole social container.
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a card image with a spinner. On success, video cards show the play glyph, locked cards
     * (unlock types 1 to 7) may be blurred, dimmed and covered by the access overlay, and other
     * cards hide the overlay. A blank URL hides the image view.
     */
    private void setImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(imageUrl)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(imageUrl, viewHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Metadata video images are sized to the screen width while keeping the source
                    // aspect ratio. Width 1080 and a 1280 by 720 feed image give a scale of
                    // 0.84375 and a height of 607.
                    if (viewHolder instanceof VideoWithMetaDataViewHolder) {
                        viewHolder.ivImage.getLayoutParams().width = width;
                        float scaleFactor = (float) width / item.getFeed_image_width();
                        viewHolder.ivImage.getLayoutParams().height = (int) ((float) item.getFeed_image_height() * scaleFactor);
                    }
                    viewHolder.pbImageLoading.bringToFront();
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);

                    // Video cards never get the lock overlay from this path, even when locked.
                    if (item.getType().toLowerCase().equals("video")) {
                        if (viewHolder.access_level_overlay != null)
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);

                    } else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 ||
                            item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6 ||
                            item.getUnlockType() == 7) {
                        try {
                            Bitmap bitmap = loadedImage;
                            // Only photo, GIF and reward cards are blurred; other locked types
                            // keep the sharp bitmap.
                            if (item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals
                                    ("gif") || item.getType().toLowerCase().equals("reward")) {
                                bitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                            }

                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(bitmap);
                            // Live-chat images get a semi-transparent black wash drawn on top.
                            if (item.getContent().isLive_chat_created()) {
                                imageView.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (viewHolder.access_level_overlay != null)
                            showAccessLevelOverlay(item, viewHolder);
                        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                    } else {
                        if (viewHolder.access_level_overlay != null)
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares a GIF card image. Locked types 1 to 5 show a blurred still frame with the access
     * overlay; open cards play the animation sized to a square of the screen width.
     */
    private void populateGIFInfo(final NewsFeedItem item, BaseViewHolder viewHolder, final int position) {
        String imageUrl;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The spinner is shown up front and hidden once a frame is ready or animated loading has
        // been started.
        viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
        viewHolder.access_level_overlay.setVisibility(View.GONE);

        imageUrl = item.getAftyDiscussionImageUrl();
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType
                () == 3 || item.getUnlockType() == 5) {
            // A locked GIF with no image falls back to the community hero image.
            if (StringUtils.isBlank(imageUrl)) {
                imageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            ((GIFViewHolder) viewHolder).blurGifImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, position);
                }
            });

            if (!StringUtils.isBlank(imageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        viewHolder.pbImageLoading.setVisibility(View.GONE);
                        // The minimum height is the bitmap height, but at least 200 px, and the
                        // full screen width for a square frame. A 480 by 480 frame on a 1080 px
                        // screen therefore gets 1080.
                        int minH = 200;
                        if (bitmap.getHeight() > minH) {
                            minH = bitmap.getHeight();
                        }

                        if (bitmap.getHeight() == bitmap.getWidth()) {
                            minH = width;
                        }
                        ((GIFViewHolder) viewHolder).blurGifImage.setMinimumHeight(minH);
                        Bitmap blurredBitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), bitmap);
                        ((GIFViewHolder) viewHolder).blurGifImage.setImageBitmap(blurredBitmap);
                        showAccessLevelOverlay(item, viewHolder);
                    }
                };
                // Glide loads the first frame as a bitmap into the SimpleTarget and caches the
                // source data on disk.
                Glide.with(getContext())
                        .load(imageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtils.isBlank(imageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.VISIBLE);
                // Animated playback is constrained to a width-by-width box and scaled with
                // fitCenter. The spinner is hidden right away rather than when the load completes.
                Glide.with(getContext())
                        .load(imageUrl)
                        .asGif()
                        .override(width, width)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(((GIFViewHolder) viewHolder).gifImage);
                viewHolder.pbImageLoading.setVisibility(View.GONE);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a poll option's image with its own spinner. A blank URL hides both the image and the
     * spinner; the position parameter is not read.
     */
    private void populatePollImageInfo(final PollsOptionContent item,
                                       final PollOptionHolder optionHolder, int position) {
        String imageUrl;

        imageUrl = item.getImage();

        if (!StringUtils.isBlank(imageUrl)) {
            optionHolder.ivOptionImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(imageUrl, optionHolder.ivOptionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    optionHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the option row's layout steady while the
                    // spinner shows.
                    optionHolder.ivOptionImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    optionHolder.pbImageLoading.setVisibility(View.GONE);
                    optionHolder.ivOptionImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    optionHolder.pbImageLoading.setVisibility(View.GONE);
                    optionHolder.ivOptionImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    optionHolder.pbImageLoading.setVisibility(View.GONE);
                    optionHolder.ivOptionImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            optionHolder.ivOptionImage.setVisibility(View.GONE);
            optionHolder.pbImageLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the static mode, so every adapter instance reports the same value.
     */
    public FeedType getFeedType() {
        return feedType;
    }

    /**
     * Writes the static field, so every adapter instance and every holder created afterwards
     * follows the new mode.
     */
    public void setFeedType(FeedType feedType) {
        NewsFeedAdapter.feedType = feedType;
    }

    /**
     * Writes the static featured theme shared by all instances; holders created afterwards paint
     * its background and shadow in featured mode.
     */
    public void setThemeAttr(NewsFeedThemeInfo themeAttr) {
        NewsFeedAdapter.themeAttr = themeAttr;
    }

    /**
     * Applies the item theme to the card background, shadow and optional button, and records it in
     * cardThemeAttr. With no item theme, it uses a white background, the default shadow and the
     * adapter theme colour, and clears cardThemeAttr.
     */
    private void populateThemeInfo(NewsFeedItem item, BaseViewHolder holder, Button buttonView) {
        if (item.getThemeInfo() != null) {
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();

            // A bad colour string aborts the remaining theme steps, but cardThemeAttr is still set
            // afterwards.
            try {
                holder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));

                if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    holder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                } else {
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                            .default_shadow_color));
                }

                if (buttonView != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), buttonView, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }
            } catch (Exception e) {
            }

            cardThemeAttr = themeInfo;

        } else {
            if (buttonView != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), buttonView, this.getThemeColor());
            }
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            cardThemeAttr = null;
        }
    }

    /**
     * Same as populateThemeInfo, but themes two buttons: the quiz start and completed buttons.
     */
    private void populateThemeInfoTrivia(NewsFeedItem item, BaseViewHolder holder, Button buttonViewstart, Button
            completedButton) {
        if (item.getThemeInfo() != null) {
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();

            try {
                holder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));

                if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    holder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                } else {
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                            .default_shadow_color));
                }

                if (buttonViewstart != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), buttonViewstart, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }

                if (completedButton != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), completedButton, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }

            } catch (Exception e) {
            }

            cardThemeAttr = themeInfo;

        } else {
            if (buttonViewstart != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), buttonViewstart, this.getThemeColor());
            }

            if (completedButton != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), completedButton, this.getThemeColor());
            }
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            cardThemeAttr = null;
        }
    }

    /**
     * Same as populateThemeInfo, for up to three buttons; the poll builder passes vote and voted
     * and leaves the third null.
     */
    private void populateThemeInfoPoll(NewsFeedItem item, BaseViewHolder holder, Button buttonViewstart, Button
            completedButton, Button takeapoll) {
        if (item.getThemeInfo() != null) {
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();

            try {
                holder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));

                if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    holder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                } else {
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                            .default_shadow_color));
                }

                if (buttonViewstart != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), buttonViewstart, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }

                if (completedButton != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), completedButton, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }

                if (takeapoll != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), takeapoll, Color.parseColor(themeInfo
                            .getCard_sub_text_color()));
                }

            } catch (Exception e) {
            }

            cardThemeAttr = themeInfo;

        } else {
            if (buttonViewstart != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), buttonViewstart, this.getThemeColor());
            }

            if (completedButton != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), completedButton, this.getThemeColor());
            }

            if (takeapoll != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), takeapoll, this.getThemeColor());
            }
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            cardThemeAttr = null;
        }
    }

    /**
     * Colours the text of a card. Featured mode uses the static theme and list; regular mode uses
     * this card's list with cardThemeAttr when present, or per-view tag colours otherwise.
     */
    private void setTextColor(ArrayList<TextView> localTextViews) {

        try {

            if (getFeedType() == FeedType.FEATURED_FEED) {
                if (themeAttr != null && !TextUtils.isEmpty(themeAttr.getCard_text_color())) {
                    // Featured mode walks the static list of every registered text view, not only
                    // this card's, so each bind recolours all featured rows created so far.
                    for (TextView textView : textviews) {
                        // Caption-like ids and the counter use the sub-text colour, and all other
                        // text uses the main text colour.
                        if ((themeAttr.getCard_sub_text_color() != null)
                                && ((textView.getId() == R.id.tvCaption) ||
                                (textView.getId() == R.id.tvVideoCaption) ||
                                (textView.getId() == R.id.tvChallengeCaption) ||
                                (textView.getId() == R.id.tvDiscussionCaption) ||
                                (textView.getId() == R.id.tvQuizCaption) ||
                                (textView.getId() == R.id.tvCaptionArticle) ||
                                (textView.getId() == R.id.tvCaptionMerchandise) ||
                                (textView.getId() == R.id.tvCaptionsocial) ||
                                (textView.getId() == R.id.tv_comment) ||
                                (textView.getId() == R.id.tvGalleryCaption))) {
                            textView.setTextColor(Color.parseColor(themeAttr.getCard_sub_text_color()));
                        } else {
                            textView.setTextColor(Color.parseColor(themeAttr.getCard_text_color()));
                        }

                        // Autolinking and the link movement method are applied on every bind; the
                        // link colour is set only when it starts with "#".
                        textView.setAutoLinkMask(Linkify.ALL);
                        textView.setMovementMethod(new SensibleLinkMovementMethod());
                        if (themeAttr.getCard_link_color().startsWith("#")) {
                            textView.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
                        }

                    }
                }

            } else {
                // Regular mode uses this card's own list and the theme just stored by a
                // populateThemeInfo variant.
                if (cardThemeAttr != null && !TextUtils.isEmpty(cardThemeAttr.getCard_text_color())) {
                    for (TextView textView : localTextViews) {

                        if ((cardThemeAttr.getCard_sub_text_color() != null)
                                && ((textView.getId() == R.id.tvCaption) ||
                                (textView.getId() == R.id.tvVideoCaption) ||
                                (textView.getId() == R.id.tvChallengeCaption) ||
                                (textView.getId() == R.id.tvDiscussionCaption) ||
                                (textView.getId() == R.id.tvQuizCaption) ||
                                (textView.getId() == R.id.tvCaptionArticle) ||
                                (textView.getId() == R.id.tvCaptionMerchandise) ||
                                (textView.getId() == R.id.tvCaptionsocial) ||
                                (textView.getId() == R.id.tv_comment) ||
                                (textView.getId() == R.id.tvGalleryCaption))) {
                            textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_sub_text_color()));
                        } else {
                            textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_text_color()));
                        }
                        textView.setAutoLinkMask(Linkify.ALL);
                        textView.setMovementMethod(new SensibleLinkMovementMethod());
                        if (cardThemeAttr.getCard_link_color().startsWith("#")) {
                            textView.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
                        }

                    }
                } else {
                    // Unthemed cards use a colour string stored as the view's tag when one exists,
                    // else the default text colour.
                    for (TextView textView : localTextViews) {
                        if (textView.getTag() != null) {
                            String textColor = (String) textView.getTag();
                            textView.setTextColor(Color.parseColor(textColor));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // A parse error stops the colouring part-way through, and the exception is only
            // logged.
            ex.printStackTrace();
        }
    }


    /**
     * Restores regular mode: clears the featured theme, drops every registered featured text view
     * and switches the static mode back. Holders already created keep the list they registered
     * into.
     */
    public void resetAdapterToNormalViews() {
        themeAttr = null;
        textviews.clear();
        feedType = FeedType.REGULAR_FEED;
    }

    /**
     * Loads an image and sets it as a 40 by 40 pixel left compound drawable on the button. If the
     * load fails or is cancelled, the button is left unchanged.
     */
    private void geCoinIcon(String url, final Button button) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Drawable drawable = new BitmapDrawable(loadedImage);
                    drawable.setBounds(0, 0, 40, 40);
                    button.setCompoundDrawables(drawable, null, null, null);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Returns true when the item can be opened; otherwise shows the matching unlock prompt.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        boolean hasAccess = false;

        // Any previously saved pending item is cleared first; only types 4 and 7 save this item
        // again after opening the VIP dialog.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();

        // Unlock types: 4 and 7 open the VIP dialog and save the item, 2 opens the VIP dialog, 1
        // starts the coin unlock flow, and 3 shows a not-enough-status message. Every other value,
        // including 6, counts as accessible.
        switch (item.getUnlockType()) {
            case 4:
            case 7:
                new DialogActivity.Builder(getContext()).fragmentClass(BecomeVIPFragment.class).dimBackground(true)
                        .enableCloseButton(true).show();
                SharedPref.getInstance(getContext()).saveNewsFeedItemObject(item);
                break;
            case 2:
                new DialogActivity.Builder(getContext()).fragmentClass(BecomeVIPFragment.class).dimBackground(true)
                        .enableCloseButton(true).show();
                break;
            case 1:
                // The coin flow still returns false here; access is granted later, once the
                // balance decrement succeeds.
                unlockCoinCard(item);
                break;
            case 3:
                // The coin name defaults to "coins" when the client has none or it is blank.
                String coinName = "coins";
                if (AppSession.getInstance().getObvoMexClient() != null
                        && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.warning_msg_not_enough_status, coinName))
                        .setNeutralButton(R.string.button_ok, null).show();
                break;
            default:
                hasAccess = true;
                break;
        }
        return hasAccess;
    }

    /**
     * Pure check with no prompts or saved state: types 1 to 4, 6 and 7 are locked, and any other
     * value is open.
     */
    private boolean userHasAccesswithoutPopup(NewsFeedItem item) {
        boolean userHasAccess = false;

        switch (item.getUnlockType()) {
            case 4:
            case 2:
            case 1:
            case 3:
            case 7:
            case 6:
                break;
            default:
                userHasAccess = true;
                break;
        }
        return userHasAccess;
    }

    /**
     * Compares the coin cost with the main user's balance. Too few coins shows a warning that can
     * lead to the coin store; enough coins asks for confirmation before requestUnlockCard runs.
     */
    private void unlockCoinCard(final NewsFeedItem item) {
        // Defaults to "coins" when there is no client object; a client that does have one supplies
        // its coin name as is.
        String coinsStr = "coins";

        if (AppSession.getInstance().getObvoMexClient() != null) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();

        // An equal cost and balance counts as enough, so 500 coins can unlock a 500-coin card.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            String message;
            // Purchase availability decides the message, whether OK opens the profile screen with
            // the show_purchase_coin action, and whether a cancel button is added.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getContext().getString(R.string.warning_msg_not_enough_coins, coinsStr);
            } else {
                message = getContext().getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsStr,
                        coinsStr);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext()).setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                                profileIntent.setAction("show_purchase_coin");
                                getContext().startActivity(profileIntent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            // Dialog buttons exist only after show(), so their colours are set afterwards and
            // null-checked for buttons that were never added.
            Button okButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null) {
                okButton.setTextColor(getContext().getResources().getColor(R.color.obvomex_primary_color));
            }

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(getContext().getResources().getColor(R.color.obvomex_primary_color));
            }
        } else {
            // The cost is grouped by the default locale, so 1500 becomes "1,500" in English.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                    .setMessage(mActivity.getString(R.string.warning_msg_spent_coins, NumberFormat
                                    .getInstance().format(item.getAccess().getCoinAccessCost()),
                            coinsStr)
                    )
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming is the only path that spends coins; cancel leaves the
                            // balance and the card untouched.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            Button okButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null) {
                okButton.setTextColor(getContext().getResources().getColor(R.color.obvomex_primary_color));
            }

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(getContext().getResources().getColor(R.color.obvomex_primary_color));
            }
        }
    }

    /**
     * Shows a wait dialog on the hosting activity, chosen by feed mode, then asks CoinManager to
     * deduct the cost. The result is ignored once the host fragment is no longer alive.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        // The context must be a FeaturedFeedActivity in featured mode and a FeedActivity
        // otherwise, for the cast to succeed.
        if (getFeedType() == FeedType.FEATURED_FEED) {
            ((FeaturedFeedActivity) getContext()).showProgressDialog(R.string.dialog_msg_wait);
        } else {
            ((FeedActivity) getContext()).showProgressDialog(R.string.dialog_msg_wait);
        }

        OnResultListener<Response> resultListener = new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (baseFragment.isAlive()) {
                    baseFragment.dismissProgressDialog();

                    if (!result.isSuccess()) {
                        baseFragment.showResponseError(result);
                    } else {
                        MainUser user = AppSession.getInstance().getMainUser();

                        // On success, the item is marked unlocked locally before the unlock
                        // request is sent. notifyDataSetChanged then rebinds the rows against the
                        // new unlocked set.
                        user.addUnlockedContent(String.valueOf(item.getId()));
                        APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.getId());
                        // The unlock request is sent without a result listener.
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        notifyDataSetChanged();

                        // A "Coins Spent" analytics event records the community, the amount, the
                        // post title and the type "unlock_card".
                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getDisplayTitle());
                        props.put("Type", "unlock_card");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                    }
                }
            }
        };

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), resultListener);
    }

    /**
     * Starts a background lookup of an audio file's duration for a non-null URL; the result is
     * written to the content and to the given text view.
     */
    private void startAsynTaskForMedia(NewsFeedItem item, String url, TextView textView) {
        if (url != null) {
            MediaAsync mediaAsync = new MediaAsync(item, url, textView);
            mediaAsync.execute();
        }
    }

    /**
     * Only photo, GIF and reward cards get the overlay. Its text depends on getUnlockType1: 2
     * shows the VIP-only text and join hint, 4, 5 and 7 a locked message, 1 the coin cost with the
     * coin icon, 6 the store price, and 3 the access-level text.
     */
    private void showAccessLevelOverlay(NewsFeedItem item, BaseViewHolder viewHolder) {
        if (item.getType().toLowerCase().equals("photo") ||
                item.getType().toLowerCase().equals("gif") ||
                item.getType().toLowerCase().equals("reward")) {
            int unlock_type = item.getUnlockType1();
            if (unlock_type == 2) {
                // The VIP-only string is formatted with the program name from AppUtils.getVIPName.
                viewHolder.vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text),
                        AppUtils.getVIPName(getContext())));
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                AppUtils.setVIPIconLarge(viewHolder.ivVipIconOverlay);
                viewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_join_text));
            } else if (unlock_type == 4 || unlock_type == 5 || unlock_type == 7) {
                viewHolder.vip_only_text.setText(getContext().getString(R.string.content_is_locked)
                        + " " + getContext().getString(R.string.tap_to_unlock));
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
            } else if (unlock_type == 1 || unlock_type == 6) {/*price for iAP card */
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                String pointName = "";

                if (unlock_type == 6) {
                    viewHolder.tap_to_join_text.setVisibility(View.GONE);
                    viewHolder.ivVipIconOverlay.setVisibility(View.GONE);

                    BillingManager.Sku sku = item.getSku();
                    if (sku != null) {
                        // The price text is the SKU price, " - ", then the tap-to-purchase string;
                        // without a SKU, the currency symbol stands in for the price.
                        viewHolder.vip_only_text.setText(sku.getPrice() + " - " + getContext().getString(R.string.tap_to_purchase));
                    } else {
                        viewHolder.vip_only_text.setText(getCurrency() + " - " + getContext().getString(R.string.tap_to_purchase));
                    }
                } else {
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                                viewHolder.ivVipIconOverlay);
                        pointName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }

                    viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    String coinAmount;

                    if (item.getType().equals("reward")) {
                        coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }

                    // The coin text reads as the amount followed by the coin name, such as "500
                    // coins", or the amount alone when there is no client object.
                    viewHolder.vip_only_text.setText(coinAmount + " " + pointName);
                    viewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_unlock));
                }
            } else if (unlock_type == 3) {
                viewHolder.vip_only_text.setText(item.getAccess().getAccessLevelDisplayText() + ", "
                        + getContext().getString(R.string.tap_to_unlock));
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
            }
            // Any overlay type outside 1 to 7 still makes the overlay visible with the text left
            // over from the previous bind.
            viewHolder.access_level_overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a spannable text in which every hashtag is clickable and starts a search for it.
     */
    private SpannableStringBuilder getSpannableString(String text) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        ArrayList<String> hashTagList = AppUtils.getSubStringWithHashTag(text);
        for (int i = 0; i < hashTagList.size(); i++) {
            final String stringWithHasTag = hashTagList.get(i);
            // Each occurrence of "#tag" gets its own span covering the hash plus the tag, so
            // "#news" at index 6 spans 6 to 11.
            ArrayList<Integer> startIndexList = AppUtils.getIndexOfSubString(text, "#" + stringWithHasTag);
            for (int j = 0; j < startIndexList.size(); j++) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // Only a NewsFeedFragment host runs a search, after flagging in
                        // preferences that it came from outside; the featured fragment branch does
                        // nothing.
                        if (baseFragment instanceof NewsFeedFragment) {
                            ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
                            ((NewsFeedFragment) baseFragment).onQueryTextSubmit("#" + stringWithHasTag);
                        } else if (baseFragment instanceof FeaturedFeedFragment) {

                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Hashtags keep the link colour but lose the underline.
                        ds.setUnderlineText(false);
                    }
                };
                int start = startIndexList.get(j);
                spannableText.setSpan(clickableSpan, start, start + stringWithHasTag.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableText;
    }

    /**
     * Prepares a MediaPlayer off the UI thread. When it reports prepared, the player, duration and
     * formatted duration are stored on the item's content, and the text is posted to the UI
     * thread.
     */
    private class MediaAsync extends AsyncTask<Void, Void, String> {

        /**
         * Held weakly, so the row view and item can be garbage-collected while the task runs.
         */
        private final WeakReference<TextView> textViewWeakReference;
        private final WeakReference<String> urlWealReference;
        private final WeakReference<NewsFeedItem> newsFeedItemWeakReference;

        public MediaAsync(NewsFeedItem item, String url, TextView textView) {
            this.textViewWeakReference = new WeakReference<TextView>(textView);
            this.urlWealReference = new WeakReference<String>(url);
            this.newsFeedItemWeakReference = new WeakReference<NewsFeedItem>(item);
        }

        @Override
        protected String doInBackground(Void... params) {
            MediaPlayer mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mp.setDataSource(urlWealReference.get());
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (newsFeedItemWeakReference != null && textViewWeakReference != null) {


                            // Duration is in milliseconds and is stored raw before being formatted
                            // as minutes and seconds for display.
                            int duration = mediaPlayer.getDuration();

                            newsFeedItemWeakReference.get().getContent().setMediaPlayer(mediaPlayer);
                            newsFeedItemWeakReference.get().getContent().setDuration(duration);
                            final String time = AppUtils.getMiliTimetoMinSec(duration);
                            newsFeedItemWeakReference.get().getContent().setAudioFileDuration(time);
                            Log.d("MEER", "TIME update  = " + time);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textViewWeakReference.get().setText(time);
                                }
                            });
                        }
                    }
                });
                // prepare() blocks this background thread until the source is ready. IO and other
                // errors are logged, and the task ends with a null result.
                mp.prepare();
            } catch (IOException io) {
                io.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Holds up to four option rows built from the option container's children. Each row's tag is
     * its index, which the click handler uses to find the option.
     */
    private static class PollsViewHolder extends BaseViewHolder {
        TextView tvPollTitle, tvQuizCaption, tvpollRewardpoints;
        Button btnVote, btnVoted;
        LinearLayout polls_option_layout;
        /**
         * Fixed at four entries, filled in order from the option container's children.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];

        private PollsViewHolder(final View rootView) {
            super(rootView);

            tvPollTitle = (TextView) rootView.findViewById(R.id.tvPollsTitle);
            tvQuizCaption = (TextView) rootView.findViewById(R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) rootView.findViewById(R.id.tvpollCoinAmount);
            btnVote = (Button) rootView.findViewById(R.id.btnvote);
            btnVoted = (Button) rootView.findViewById(R.id.btnvoted);
            polls_option_layout = (LinearLayout) rootView.findViewById(R.id.poll_options_layout);
            for (int i = 0; i < polls_option_layout.getChildCount(); i++) {
                PollOptionHolder optionHolder = new PollOptionHolder();
                optionHolder.pollOptionView = polls_option_layout.getChildAt(i);
                optionHolder.pollOptionView.setTag(i);
                optionHolder.pollDescription = (TextView) optionHolder.pollOptionView.findViewById(R.id
                        .tvpoll_option_name);
                optionHolder.percentageDisplay = (ProgressBar) optionHolder.pollOptionView.findViewById(R.id
                        .poll_option_result_percentage_view);
                optionHolder.tvPercentage = (TextView) optionHolder.pollOptionView.findViewById(R.id
                        .tvpoll_option_result_percetage);
                optionHolder.ivTickImage = (ImageView) optionHolder.pollOptionView.findViewById(R.id
                        .poll_option_tick_image);
                optionHolder.ivOptionImage = (ImageView) optionHolder.pollOptionView.findViewById(R.id.ivImage);
                optionHolder.pbImageLoading = (ProgressBar) optionHolder.pollOptionView.findViewById(R.id
                        .pbImageLoading);
                optionHolderArray[i] = optionHolder;
            }
            // Text views join the static featured list or this holder's own list, depending on the
            // mode at construction.
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvPollTitle);
                textviews.add(tvQuizCaption);
                textviews.add(tvpollRewardpoints);
            } else {
                localTextViews.add(tvPollTitle);
                localTextViews.add(tvQuizCaption);
                localTextViews.add(tvpollRewardpoints);
            }
        }
    }

    /**
     * Views of one poll option row: name, result bar, percentage text, tick, option image and its
     * spinner.
     */
    private static class PollOptionHolder {
        public TextView pollDescription;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
        public ImageView ivTickImage, ivOptionImage;
        public ProgressBar pbImageLoading;
        public View pollOptionView;
    }

    /**
     * Gallery card views: title, caption, view-gallery button, the pager and the dot container.
     */
    private static class PhotoGalleryViewHolder extends BaseViewHolder {
        TextView tvGalleryTitle, tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;

        private PhotoGalleryViewHolder(final View rootView) {
            super(rootView);

            tvGalleryTitle = (TextView) rootView.findViewById(R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) rootView.findViewById(R.id.tvGalleryCaption);
            btnViewGallery = (Button) rootView.findViewById(R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) rootView.findViewById(R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);

            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvGalleryTitle);
                textviews.add(tvGalleryCaption);
            } else {
                localTextViews.add(tvGalleryTitle);
                localTextViews.add(tvGalleryCaption);
            }

        }
    }

    /**
     * Quiz card views, including the coin icon beside the reward line.
     */
    private static class TriviaViewHolder extends BaseViewHolder {
        TextView tvQuizTitle, tvQuizCaption, tvQuizRewardPoint;
        Button btnStartQuiz, btnCompletedQuiz;
        ImageView ivChallengeCoinIcon;

        private TriviaViewHolder(final View rootView) {
            super(rootView);

            tvQuizTitle = (TextView) rootView.findViewById(R.id.tvQuizTitle);
            tvQuizCaption = (TextView) rootView.findViewById(R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) rootView.findViewById(R.id.tvQuizCoinAmount);
            btnStartQuiz = (Button) rootView.findViewById(R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) rootView.findViewById(R.id.btnCompleteQuiz);
            ivChallengeCoinIcon = (ImageView) rootView.findViewById(R.id.ivChallengeCoinIcon);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvQuizTitle);
                textviews.add(tvQuizCaption);
                textviews.add(tvQuizRewardPoint);
            } else {
                localTextViews.add(tvQuizTitle);
                localTextViews.add(tvQuizCaption);
                localTextViews.add(tvQuizRewardPoint);
            }
        }
    }


    /**
     * Reward card views. The redeem button is a LinearLayout holding the coin icon, the amount and
     * the redeem label.
     */
    private static class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaption);
            cardLayout = rootView.findViewById(R.id.cardLayout);
            availableredumptions = (TextView) rootView.findViewById(R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) rootView.findViewById(R.id.btnReward);
            redeem_button_coin_amount = (TextView) rootView.findViewById(R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) rootView.findViewById(R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) rootView.findViewById(R.id.redeem_button_coin_icon);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
            }
        }
    }

    /**
     * GIF card views. The GIF and its blurred copy are separate image views toggled by lock state.
     */
    private static class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        View photoLayout;

        private GIFViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvGIFTitle);
            tvDescription = (TextView) rootView.findViewById(R.id.tvGIFCaption);
            gifImage = (ImageView) rootView.findViewById(R.id.gifiImage);
            blurGifImage = (ImageView) rootView.findViewById(R.id.gifiImage_blur);
            photoLayout = rootView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvDescription);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvDescription);
            }
        }
    }

    private static class PhotoViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;

        private PhotoViewHolder(final View rootView) {
            super(rootView);

            tvCaption = (TextView) rootView.findViewById(R.id.tvCaption);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            // Looks up the image, spinner and overlay again, although the base constructor has
            // already found them by the same ids.
            ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
            photoLayout = rootView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvCaption);
                localTextViews.add(tvTitle);
            } else {
                localTextViews.add(tvCaption);
                localTextViews.add(tvTitle);
            }
        }
    }

    /**
     * Merchandise card views; btnBuy carries either the custom label or the price label.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = rootView.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) rootView.findViewById(R.id.btnBuy);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
            }
        }
    }

    /**
     * Article card views, with an optional call-to-action button.
     */
    private static class NewsArticleViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private NewsArticleViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvTitleArticle);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaptionArticle);
            articleLayout = rootView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) rootView.findViewById(R.id.btnCallToAction);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
            }
        }
    }

    /**
     * Challenge card views, shared by the regular and the referral challenge builders.
     */
    private static class ClientChallengeViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View challengeCoinLayout;
        TextView tvChallengeCoinAmount;
        TextView tvInstantReward;
        Button btnCallToAction;
        TextView tvPlusSign;
        ImageView ivChallengeCoinIcon;

        private ClientChallengeViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) rootView.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = rootView.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) rootView.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) rootView.findViewById(R.id.tvInstantReward);
            btnCallToAction = (Button) rootView.findViewById(R.id.btnCallToAction);
            tvPlusSign = (TextView) rootView.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) rootView.findViewById(R.id.ivChallengeCoinIcon);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
                textviews.add(tvChallengeCoinAmount);
                textviews.add(tvInstantReward);
                textviews.add(tvPlusSign);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
                localTextViews.add(tvChallengeCoinAmount);
                localTextViews.add(tvInstantReward);
                localTextViews.add(tvPlusSign);
            }
        }
    }

    /**
     * Social post card views; the caption id is one of those setTextColor gives the sub-text
     * colour.
     */
    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(final View rootView) {
            super(rootView);

            tvTitle = (TextView) rootView.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = rootView.findViewById(R.id.socialItemLayout);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
            }
        }
    }

    /**
     * Metadata video layout: title, topic name, circular topic logo and the top-right badge
     * container.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;
        private VideoWithMetaDataViewHolder(final View rootview) {
            super(rootview);
            cardTitle = (TextView) rootview.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) rootview.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) rootview.findViewById(R.id.meta_data_logo);
            topRightLayout = rootview.findViewById(R.id.topRightLayout);

        }
    }

    /**
     * Regular video card views; the video area and the card frame both redirect.
     */
    private static class VideoTrackViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;

        private VideoTrackViewHolder(final View rootView) {
            super(rootView);

            tvVideoTitle = (TextView) rootView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) rootView.findViewById(R.id.tvVideoCaption);
            videoLayout = rootView.findViewById(R.id.video_layout);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvVideoTitle);
                textviews.add(tvVideoCaption);
            } else {
                localTextViews.add(tvVideoTitle);
                localTextViews.add(tvVideoCaption);
            }
        }
    }

    /**
     * Audio card views. roundProgressWav draws the waveform ring and is also stored as the artwork
     * container's tag.
     */
    private static class AudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        TextView tvAudioName;
        TextView tvCaption;
        TextView tvAudioDuration;
        Button btnBuy;

        private AudioTrackViewHolder(final View rootView) {
            super(rootView);

            audioImageLayout = rootView.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) rootView.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) rootView.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) rootView.findViewById(R.id.blue_progress_bar);
            tvAudioName = (TextView) rootView.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) rootView.findViewById(R.id.tvAudioDuration);
            btnBuy = (Button) rootView.findViewById(R.id.btnBuy);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvAudioName);
                textviews.add(tvCaption);
                textviews.add(tvAudioDuration);
            } else {
                localTextViews.add(tvAudioName);
                localTextViews.add(tvCaption);
                localTextViews.add(tvAudioDuration);
            }
        }
    }


    /**
     * Discussion card views, with both the join and the call-to-action buttons that the live-chat
     * branch toggles.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;
        private DiscussionViewHolder(final View rootView) {
            super(rootView);

            tvDiscussionTitle = (TextView) rootView.findViewById(R
                    .id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) rootView.findViewById(R
                    .id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) rootView.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) rootView.findViewById(R.id.btnCallToAction);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvDiscussionTitle);
                textviews.add(tvDiscussionCaption);
            } else {
                localTextViews.add(tvDiscussionTitle);
                localTextViews.add(tvDiscussionCaption);
            }
        }
    }

    /**
     * Looks up the header, counter, image, social and overlay views shared by the card layouts. An
     * id absent from a layout leaves its field null, which is why several helpers check for null.
     */
    private static abstract class BaseViewHolder {
        /**
         * This card's own text views, used by setTextColor in regular mode.
         */
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        View rootView;
        View cardShadow;
        ImageView ivUserPicture;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        TextView tvLevel;
        View levelLayout;
        ImageView ivVipIcon;
        TextView tvTime;
        LinearLayout userTitleLayout;

        View coinAmountLayout;
        ImageView ivCoinIcon;
        TextView tvCoinAmount;
        TextView tvChallengeEarnText;

        View cardLayout;
        TextView tvComment;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivCardActionMenu;

        ImageView ivImage;

        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        ImageView ivPhoto;
        ImageView ivThumbnail;
        RelativeLayout relativeLayoutSocial;

        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;

        ImageView ivVideoPlayerState;

        private BaseViewHolder(View rootView) {
            this.rootView = rootView;

            this.cardShadow = rootView.findViewById(R.id.cardShadow);
            // In featured mode, a new holder immediately paints the static theme's background and
            // shadow; errors such as a missing theme are logged.
            if (feedType == FeedType.FEATURED_FEED) {
                try {
                    rootView.setBackgroundColor(Color.parseColor(themeAttr.getCard_bg_color()));
                    this.cardShadow.setBackgroundColor(Color.parseColor(themeAttr.getCard_shadow_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
            this.tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);

            this.tvUserSubHeaderText = (TextView) rootView.findViewById(R.id.tvUserLevel);
            this.tvLevel = (TextView) rootView.findViewById(R.id.tvLevel);
            this.levelLayout = rootView.findViewById(R.id.levelLayout);
            this.ivVipIcon = (ImageView) rootView.findViewById(R.id.ivVipIcon);
            this.tvTime = (TextView) rootView.findViewById(R.id.ivtvTime);
            this.userTitleLayout = (LinearLayout) rootView.findViewById(R.id.user_title_layout);
            this.coinAmountLayout = rootView.findViewById(R.id.coinAmountLayout);
            this.ivCoinIcon = (ImageView) rootView.findViewById(R.id.ivCoinIcon);
            this.tvCoinAmount = (TextView) rootView.findViewById(R.id.tvCoinAmount);
            this.tvChallengeEarnText = (TextView) rootView.findViewById(R.id.tvChallengeEarnText);

            this.cardLayout = rootView.findViewById(R.id.cardLayout);
            this.tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
            this.ivLike = (ImageView) rootView.findViewById(R.id.ivLike);
            this.ivComment = (ImageView) rootView.findViewById(R.id.ivComment);
            this.ivCardActionMenu = (ImageView) rootView.findViewById(R.id.ivCardActionMenu);

            this.ivImage = (ImageView) rootView.findViewById(R.id.ivImage);

            this.ivSocialBlur1 = (ImageView) rootView.findViewById(R.id.ivBlurSocial);
            this.ivSocialBlur2 = (ImageView) rootView.findViewById(R.id.ivBlurSocial_copy);
            this.ivPhoto = (ImageView) rootView.findViewById(R.id.ivImage_photo);
            this.ivThumbnail = (ImageView)rootView.findViewById(R.id.ivImage_thumb);
            this.relativeLayoutSocial = (RelativeLayout) rootView.findViewById(R.id.rlParent);

            this.pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            this.ivVipIconOverlay = (ImageView) rootView.findViewById(R.id.ivVipIconOverlay);
            this.vip_only_text = (TextView) rootView.findViewById(R.id.vip_only_text);
            this.tap_to_join_text = (TextView) rootView.findViewById(R.id.tap_to_join_text);

            this.ivVideoPlayerState = (ImageView) rootView.findViewById(R.id.ivVideoPlayerState);
            // Common header and counter text views are registered according to the mode at
            // construction, which stays fixed for the holder's lifetime.
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvUserName);
                textviews.add(tvUserSubHeaderText);
                textviews.add(tvCoinAmount);
                textviews.add(tvLevel);
                textviews.add(tvComment);
                textviews.add(tvTime);
                if (tvChallengeEarnText != null) {
                    textviews.add(tvChallengeEarnText);
                }
            } else {
                localTextViews.add(tvUserName);
                localTextViews.add(tvUserSubHeaderText);
                localTextViews.add(tvCoinAmount);
                localTextViews.add(tvLevel);
                localTextViews.add(tvComment);
                localTextViews.add(tvTime);
                if (tvChallengeEarnText != null) {
                    localTextViews.add(tvChallengeEarnText);
                }
            }
        }
    }

    /**
     * Link movement method that reports whether the last touch release landed on a clickable span,
     * so a text view's own click listener can skip the card redirect.
     */
    static class SensibleLinkMovementMethod extends LinkMovementMethod {
        private boolean mLinkClicked;
        private String mClickedLink;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            final int action = event.getAction();
            boolean handled;

            // On release, the touch point is converted to layout coordinates by removing padding
            // and adding scroll, then mapped to a line and a character offset to look up a span.
            if (action == MotionEvent.ACTION_UP) {
                mLinkClicked = false;
                mClickedLink = null;

                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // Only the first span at that offset is invoked. The flag and the span's
                // description are kept until the next release.
                if (link.length != 0) {
                    ClickableSpan span = link[0];
                    mLinkClicked = true;
                    span.onClick(widget);
                    mClickedLink = span.toString();
                    handled = mLinkClicked;
                } else {
                    mLinkClicked = false;
                    mClickedLink = null;
                    handled = mLinkClicked;
                }
            } else {
                // Other actions go to the base class, but are reported as unhandled so the text
                // view still processes them itself.
                super.onTouchEvent(widget, buffer, event);
                handled = false;
            }

            return handled;
        }

        /**
         * True only when the most recent touch release was on a span.
         */
        public boolean isLinkClicked() {
            return mLinkClicked;
        }

        public String getClickedLink() {
            return mClickedLink;
        }
    }

    /**
     * Fragment page showing one cover photo's thumbnail with a spinner. coverPhoto is read without
     * a null check in onCreateView, so the page has to be built with the one-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {
        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
            super();
        }

        public ImageSlideFragment(CoverPhotoBean coverPhoto) {
            super();
            this.coverPhoto = coverPhoto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_item_gallery_image, container, false);
            ImageView image = (ImageView) rootView.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            // A blank thumbnail URL only hides the spinner and leaves the image empty.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), image,
                        imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }
            return rootView;
        }
    }

    /**
     * View-based pager adapter for the gallery card. Each page inflates the gallery image layout
     * and loads its thumbnail, and pages are added to and removed from the pager directly.
     */
    private class SliderAdapter extends PagerAdapter {
        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            // The page count is the cover image list size, so the list must be non-null.
            return coverPhoto.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mPage = ((LayoutInflater) container.getContext().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.fragment_item_gallery_image, null);
            ImageView image = (ImageView) mPage.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) mPage.findViewById(R.id.pbImageLoadingGallery);
            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), image,
                        imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            // The page is added to the container before it is returned, as PagerAdapter requires
            // for view-based pages.
            container.addView(mPage);
            return mPage;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity comparison matches a page to its key.
            return view == (View) object;
        }
    }

    /**
     * Rebuilds the indicator. It clears old dots and, for two or more pages, adds one tinted dot
     * per page with side margins and marks the first as selected; otherwise it returns null.
     */
    private ImageView[] setUiPageViewController(LinearLayout pager_indicator, SliderAdapter mAdapter,
                                                String non_selected_color) {
        int dotsCount = mAdapter.getCount();
        ImageView[] dots;
        if (pager_indicator.getChildCount() > 0)
            pager_indicator.removeAllViews();

        if (dotsCount > 1) {
            dots = new ImageView[dotsCount];
            for (int dotIndex = 0; dotIndex < dotsCount; dotIndex++) {
                dots[dotIndex] = new ImageView(mActivity);
                Drawable d = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                d.setColorFilter(Color.parseColor(non_selected_color), PorterDuff.Mode.SRC_OVER);
                dots[dotIndex].setImageDrawable(d);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // The dimension resource is read as a float in pixels and truncated before being
                // used as the left and right margins.
                int val = (int) getContext().getResources().
                        getDimension(R.dimen.space_between_viewpager_dots);
                params.setMargins(val, 0, val, 0);
                pager_indicator.addView(dots[dotIndex], params);
            }
            dots[0].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.selected_item_dot));
        } else {
            dots = null;
        }
        return dots;
    }

    /**
     * Fragment-based pager alternative that creates an ImageSlideFragment for each cover photo.
     * The no-argument constructor uses the host fragment's child manager but leaves the list
     * unset.
     */
    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {
        List<CoverPhotoBean> coverPhotoList;

        public ImageSlidePagerAdapter() {
            super(baseFragment.getChildFragmentManager());
        }

        public ImageSlidePagerAdapter(FragmentManager fm, List<CoverPhotoBean> coverPhotoList) {
            super(fm);
            this.coverPhotoList = coverPhotoList;

        }

        @Override
        public Fragment getItem(int position) {
            return new ImageSlideFragment(coverPhotoList.get(position));
        }

        @Override
        public int getCount() {
            return coverPhotoList.size();
        }
    }

    /**
     * Merges likes recorded by LikeAndCommentTracker into the loaded items. For each tracked item
     * liked by the main user and not yet liked locally, a Like created by that user is appended,
     * and then a single notifyDataSetChanged follows. Only likes are merged.
     */
    public void updateLikeAndComment() {
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        if (tracker != null) {
            ArrayList<LikeAndCommentTracker.LikeAndComments> trackerArrayList = tracker.getTrackerArrayList();
            if (trackerArrayList != null && trackerArrayList.size() > 0) {
                for (int i = 0; i < trackerArrayList.size(); i++) {
                    LikeAndCommentTracker.LikeAndComments likeAndComments = trackerArrayList.get(i);
                    // Tracked entries are matched by item id, and ids not in the loaded list are
                    // skipped.
                    NewsFeedItem item = getItem(likeAndComments.id);
                    if (item != null) {
                        if (likeAndComments.isLikedByMainUser == true) {
                            if (item.isLikedBy(AppSession.getInstance().getMainUser().getId()) == false) {
                                Like like = new Like();
                                like.setCreatedBy(AppSession.getInstance().getMainUser().getId());
                                item.getTotalLikes().add(like);
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search by item id that returns the first match, or null when no loaded item has that
     * id.
     */
    public NewsFeedItem getItem(String id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(id)) {
                return getItem(i);
            }
        }
        return null;
    }
}
