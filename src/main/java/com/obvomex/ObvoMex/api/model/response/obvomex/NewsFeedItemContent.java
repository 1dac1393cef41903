/*
 * Holds the content of one news-feed card as read from the API: text, links, image sets, tags,
 * audio, reward, poll, gallery and colour fields. Most members only return the parsed value. A few
 * fields are client-side state that screens set after parsing: the attached MediaPlayer and its
 * duration, the chosen poll option, the audio duration text and the playing flag. Some getters
 * derive values instead of returning them raw. getPostedAt parses posted_at, isVREnabled combines
 * two player fields, and getIndexOfChoosenPollOptionId maps the stored choice onto a position in
 * options. decreaseQuantity_availableByOne changes the stock count locally after a redemption.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;
import java.util.List;

public class NewsFeedItemContent extends Response {
    /**
     * String value of the network field for cards that come from Twitter, kept here for comparison
     * against getNetwork().
     */
    public static final String NETWORK_TWITTER = "twitter";
    /**
     * Value of vr_player that counts as VR-enabled in isVREnabled; comparison uses Integer.equals,
     * so a null vr_player never matches.
     */
    private static final Integer TYPE_VR_ENABLED = 1;
    @Expose
    private String title;
    @Expose
    private String caption;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String url;
    @Expose
    private String network;
    @Expose
    private String from;
    @Expose
    private String action;
    @Expose
    private String posted_at;
    @Expose
    private NewsFeedItemContentImages images;
    @Expose
    private List<String> tags;
    @Expose
    private String audio_file_url;
    @Expose
    private String audio_file_processing;
    @Expose
    private String itunes_url;
    @Expose
    private String google_play_url;
    @Expose
    private int play_count;
    @Expose
    private int redeption_count;
    @Expose
    private long _id;
    @Expose
    private String price;
    @Expose
    private int point_value;
    @Expose
    private int challenge_id;
    @Expose
    private NewsFeedItemInstantReward instant_reward;
    @Expose
    private int point_cost;
    @Expose
    private String virtual_prize_url;
    /**
     * Boxed so that a missing JSON value stays null and can be told apart from 0; isVREnabled
     * depends on that distinction.
     */
    @Expose
    private Integer vr_player;
    /**
     * Runtime player attached to this card by its caller; transient, so Java serialization and
     * Gson's default settings skip it.
     */
    private transient MediaPlayer mediaPlayer;
    /**
     * Transient value stored by setDuration; nothing in this class computes it.
     */
    private transient long duration;
    @Expose
    private String call_to_action;
    @Expose
    private String alert_description;
    @Expose
    private String alert_button_title;
    @Expose
    private String internal_content;
    private long choosen_poll_option_id = -1;
    @Expose
    private String total_points;
    @Expose
    private boolean active;
    /**
     * Starts at 0 and can be overwritten by setChild_card_type after parsing.
     */
    @Expose
    private int child_card_type = 0;
    @Expose
    private String card_image;
    @Expose
    private String custom_url;
    @Expose
    private String ic_title;
    @Expose
    private String ic_background_color;
    @Expose
    private String ic_text_color;
    @Expose
    private boolean allow_ad_followup;
    @Expose
    private int max_redemption_per_user;
    @Expose
    private String follow_up_ext_button_label;
    @Expose
    private String follow_up_ext_url;
    @Expose
    private String follow_up_message_description;
    @Expose
    private String follow_up_message_title;
    @Expose
    private String redeem_button_text;
    @Expose
    private String initial_message_title;
    @Expose
    private String initial_message_description;
    private String audioFileDuration;
    @Expose
    private boolean status;
    @Expose
    private boolean live_chat_created;
    @Expose
    private boolean self_published;
    /**
     * Playback flag toggled through setPlaying; it is not linked to the MediaPlayer state.
     */
    private boolean isPlaying;
    @Expose
    private String image;
    @Expose
    private int total_quantity_available;
    @Expose
    private int quantity_available;
    @Expose
    private List<PollsOptionContent> options;
    /**
     * Boxed so null means "not sent"; in that case isVREnabled falls back to vr_player.
     */
    @Expose
    private Boolean video_player;
    @Expose
    private List<CoverPhotoBean> cover_images;
    @Expose
    private String header_text_color;
    @Expose
    private String header_background_color;
    @Expose
    private String text_color;
    @Expose
    private String background_color;
    @Expose
    private String gallery_header_title;
    @Expose
    private String grid_button_pressed_color;
    @Expose
    private int gallery_images_count;
    @Expose
    private String list_seperator_color;
    @Expose
    private String gif;

    public String getCustom_url() {
        return custom_url;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getIc_background_color() {
        return ic_background_color;
    }

    public String getIc_text_color() {
        return ic_text_color;
    }

    public long getChoosen_poll_option_id() {
        return choosen_poll_option_id;
    }

    public void setChoosen_poll_option_id(long choosen_poll_option_id) {
        this.choosen_poll_option_id = choosen_poll_option_id;
    }

    public String getGif() {
        return gif;
    }

    public List<PollsOptionContent> getOptions() {
        return options;
    }

    public boolean isAllow_ad_followup() {
        return allow_ad_followup;
    }

    public boolean isActive() {
        return active;
    }

    public String getImage() {
        return image;
    }

    public String getTotal_points() {
        return total_points;
    }

    public long getId() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getNetwork() {
        return network;
    }

    public String getFrom() {
        return from;
    }

    public String getAction() {
        return action;
    }

    /**
     * Parses the raw posted_at string again on every call through
     * ConversionHelper.parseObvomexDate, so callers that need the value repeatedly may want to
     * keep the result.
     */
    public Date getPostedAt() {
        return ConversionHelper.parseObvomexDate(posted_at);
    }

    public NewsFeedItemContentImages getImages() {
        return images;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getAudioFileUrl() {
        return audio_file_url;
    }

    public String getAudioFileProcessing() {
        return audio_file_processing;
    }

    public String getItunesUrl() {
        return itunes_url;
    }

    public String getGooglePlayUrl() {
        return google_play_url;
    }

    public int getPlayCount() {
        return play_count;
    }

    public String getPrice() {
        return price;
    }

    public int getPointValue() {
        return point_value;
    }

    public int getChallengeId() {
        return challenge_id;
    }

    public NewsFeedItemInstantReward getInstantReward() {
        return instant_reward;
    }

    public int getPointCost() {
        return point_cost;
    }

    /**
     * Reads the redeption_count field.
     */
    public int getRedemptionCount() {
        return redeption_count;
    }

    public String getVirtualPrizeUrl() {
        return virtual_prize_url;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer value) {
        mediaPlayer = value;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long value) {
        duration = value;
    }

    public String getCallToAction() {
        return call_to_action;
    }

    public String getAlert_description() {
        return alert_description;
    }

    public String getAlert_button_title() {
        return alert_button_title;
    }

    public String getInternalContent() {
        return internal_content;
    }

    /**
     * Returns the position in options of the option whose id equals choosen_poll_option_id, or -1
     * when none matches; options must be non-null here.
     */
    public int getIndexOfChoosenPollOptionId() {
        int index = -1;
        // Linear scan in list order, for example ids [10, 20, 30] with a stored choice of 20 give
        // index 1.
        for (int i = 0; i < options.size(); i++) {
            if (choosen_poll_option_id == options.get(i).get_id()) {
                index = i;
                // Stops at the first match, so if ids repeat, the earliest index wins.
                break;
            }
        }
        return index;
    }

    public int getChild_card_type() {
        return child_card_type;
    }

    public void setChild_card_type(int child_card_type) {
        this.child_card_type = child_card_type;
    }

    public String getCard_image() {
        return card_image;
    }

    public void setCard_image(String card_image) {
        this.card_image = card_image;
    }

    public String getAudioFileDuration() {
        return audioFileDuration;
    }

    public void setAudioFileDuration(String audioFileDuration) {
        this.audioFileDuration = audioFileDuration;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isLive_chat_created() {
        return live_chat_created;
    }

    public void setLive_chat_created(boolean live_chat_created) {
        this.live_chat_created = live_chat_created;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelf_published() {
        return self_published;
    }

    public void setSelf_published(boolean self_published) {
        this.self_published = self_published;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public List<CoverPhotoBean> getCover_images() {
        return cover_images;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public int getGallery_images_count() {
        return gallery_images_count;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    // An explicit video_player flag takes precedence over the vr_player type
    public boolean isVREnabled() {
        // Worked cases: video_player=false with vr_player=1 gives false; video_player=null with
        // vr_player=1 gives true; with vr_player=2 or null it gives false.
        return video_player != null ? video_player : vr_player != null && vr_player.equals(TYPE_VR_ENABLED) ? true : false;
    }

    public int getTotal_quantity_available() {
        return total_quantity_available;
    }

    public int getQuantity_available() {
        return quantity_available;
    }

    public String getFollow_up_ext_button_label() {
        return follow_up_ext_button_label;
    }

    public String getFollow_up_ext_url() {
        return follow_up_ext_url;
    }

    public int getMax_redemption_per_user() {
        return max_redemption_per_user;
    }

    public String getFollow_up_message_description() {
        return follow_up_message_description;
    }

    public String getFollow_up_message_title() {
        return follow_up_message_title;
    }

    public String getRedeem_button_text() {
        return redeem_button_text;
    }

    public String getInitial_message_title() {
        return initial_message_title;
    }

    public String getInitial_message_description() {
        return initial_message_description;
    }

    /**
     * Lowers the local count only, for example from 5 to 4; total_quantity_available is left
     * unchanged, and no lower bound is applied.
     */
    public void decreaseQuantity_availableByOne(){
        this.quantity_available = this.quantity_available-1;
    }
}
