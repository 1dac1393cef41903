/*
 * Models one feed card that is read from JSON with Gson, and turns its raw fields into display
 * values and an unlock decision. PARSER builds a single item, and PARSER_OF_ARRAY walks the
 * "cards" array and hands each object to PARSER. The title and image helpers switch on the
 * lowercased type and fall back between image variants. getUnlockType combines the item's access
 * flags, in-app product id and purchase flag with the session's main user to decide how the item
 * is gated. Likes, comment count, SKU and purchase state have no @Expose annotation and have
 * setters so callers can fill them in later.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.InAppPurchase;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedItem extends Response {

	/**
	 * Type tags that the switches in getDisplayTitle and the image helpers compare with the
	 * lowercased type. They are all lowercase, so a mixed-case type from the server still matches.
	 */
	public static final String ITEM_TYPE_ARTICLE = "article";
	public static final String ITEM_TYPE_VIDEO = "video";
	public static final String ITEM_TYPE_PRODUCT = "product";
	public static final String ITEM_TYPE_DISCUSSION = "discussion";
	public static final String ITEM_TYPE_SOCIAL_ITEM = "socialitem";
	public static final String ITEM_TYPE_REWARD = "reward";
    public static final String ITEM_TYPE_PHOTO = "photo";
    public static final String ITEM_TYPE_GIF = "gif";
    public static final String ITEM_TYPE_POLL = "poll";
    public static final String ITEM_TYPE_COMIC = "comic";
    public static final String ITEM_TYPE_TRIVIA = "quiz";
    public static final String ITEM_TYPE_PHOTGALLERY = "photogallery";
    public static final String ITEM_TYPE_CLIENT_CHALLENGE = "clientchallenge";
    public static final String ITEM_TYPE_AUDIO_TRACK = "audiotrack";

    public String playableUrl;
    public boolean urlNotFound;

    /**
     * Values returned by getUnlockType. 0 means the item is open, and each other value names what
     * the user still needs to open it.
     */
    public static final int UNLOCK_TYPE_UNLOCKED = 0;
    public static final int UNLOCK_TYPE_COIN = 1;
    public static final int UNLOCK_TYPE_VIP = 2;
    public static final int UNLOCK_TYPE_USER_LEVEL = 3;
    public static final int UNLOCK_TYPE_VIP_OR_COIN = 4;
    public static final int UNLOCK_TYPE_COIN_OR_USER_LEVEL = 5;
    public static final int UNLOCK_TYPE_IN_APP_PURCHASE = 6;
    public static final int UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP = 7;//When Item has both VIP and In app Purchase and User doesn't have VIP and not Bought

    /**
     * Leaves all field mapping to parseGson, with this class as the target.
     */
    public static final APIParsingModule<NewsFeedItem> PARSER = new APIParsingModule<NewsFeedItem>() {
        @Override
        public NewsFeedItem parse(RequestType requestType, JSONObject jo, RestError error) {
            return parseGson(jo, error, NewsFeedItem.class);
        }
    };


    /**
     * Returns a ResponseList even on failure, so callers can read the error from it instead of
     * checking for null.
     */
    public static final APIParsingModule<ResponseList<NewsFeedItem>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<NewsFeedItem>>() {
        @Override
        public ResponseList<NewsFeedItem> parse(RequestType requestType, JSONObject jo, RestError error) {
            ResponseList<NewsFeedItem> list = new ResponseList<>();
            list.setRestError(error);
            // The error is stored on the list before this early return, so a failed request gives
            // an empty list that carries its error.
            if (error != null || jo == null) {
                return list;
            }
            NewsFeedItem item;
            // Each entry of the cards array that is a JSON object becomes one item. Entries that
            // are not objects are skipped, so the list can be shorter than the array.
            JSONArray ja = APIParsingModule.optJSONArray(jo, "cards");
            for (int i = 0; i < ja.length(); ++i) {
                JSONObject jsonObject = ja.optJSONObject(i);
                if(jsonObject != null){
                    // The early return guarantees that error is null here, so each element is
                    // parsed as a success.
                    item = PARSER.parse(requestType, jsonObject, error);
                    list.add(item);
                }

            }

            return list;
        }
    };


	/**
	 * getUnlockType passes this id to MainUser.hasUnlockedContent to check for a coin unlock.
	 */
	@Expose
	private String _id;

    @Expose
    private AgeBean age;

    private GenderBean gender;

	@Expose
	private int feed_image_width;

	@Expose
	private int feed_image_height;

	@Expose
	private String type;

	@Expose
	private InAppPurchase in_app_purchase;

	@Expose
	private NewsFeedItemContent content;

	@Expose
	private NewsFeedItemAccess access;

	@Expose
	private NewsFeedThemeInfo theme_info;

	@Expose
	private String start_date;

	@Expose
	private String created_at;

	@Expose
	private String updated_at;

    @Expose
    private NewsFeedCarouselInfo carousel_info;

    private String aftyDiscussionId;
    
    private int totalComments;

    private List<Like> likes;

    private BillingManager.Sku sku;

    /**
     * After the reward check, getUnlockType tests this flag first. When it is true, the item is
     * open whatever its access flags say.
     */
    private boolean isPurchased;

	public String getId() {
		return _id;
	}

	public String getType() {
		return type;
	}

	public NewsFeedItemContent getContent() {
		return content;
	}

	public NewsFeedItemAccess getAccess() {
		return access;
	}

	public NewsFeedThemeInfo getThemeInfo() {
		return theme_info;
	}

	/**
	 * The dates are kept as raw strings and parsed again on every call. The start and updated
	 * dates use parseAffinityDate, and the created date uses parseObvomexDate.
	 */
	public Date getStartDate() {
		return ConversionHelper.parseAffinityDate(start_date);
	}

	public Date getCreatedDate() {
		return ConversionHelper.parseObvomexDate(created_at);
	}

	public Date getUpdatedAt() {
		return ConversionHelper.parseAffinityDate(updated_at);
	}

    public NewsFeedCarouselInfo getCarouselInfo() {
        return carousel_info;
    }

    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public void setAftyDiscussionId(String aftyDiscussionId) {
        this.aftyDiscussionId = aftyDiscussionId;
    }

    /**
     * Creates an empty list the first time and stores it, so later calls return the same list and
     * callers can add to it without a null check.
     */
    public List<Like> getTotalLikes() {
        if(likes == null) likes = new ArrayList<>();
        return likes;
    }

    public void setTotalLikes(List<Like> likes) {
        this.likes = likes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    /**
     * A non-blank carousel title wins. Otherwise the content title is used, except that audio
     * tracks use the content name, and photos and gifs get a fixed prompt when their title is
     * blank.
     */
    public String getDisplayTitle(){
        String displayTitle = "";
        if(carousel_info != null && !StringUtils.isBlank(carousel_info.getTitle())){
            displayTitle = carousel_info.getTitle();
        }else{

            // This path needs both type and content to be non-null. For example, a photo whose
            // title is "" returns "Check out this photo".
            switch (getType().toLowerCase()) {
                case ITEM_TYPE_AUDIO_TRACK:
                    displayTitle = getContent().getName();
                    break;
                case ITEM_TYPE_POLL:
                case ITEM_TYPE_ARTICLE:
                case ITEM_TYPE_DISCUSSION:
                case ITEM_TYPE_REWARD:
                case ITEM_TYPE_PRODUCT:
                case ITEM_TYPE_SOCIAL_ITEM:
                case ITEM_TYPE_VIDEO:
                case ITEM_TYPE_CLIENT_CHALLENGE:
            			displayTitle = getContent().getTitle();
                    break;
                case ITEM_TYPE_PHOTO:
                    displayTitle = StringUtils.isBlank(getContent().getTitle()) ? "Check out this photo" : getContent().getTitle();
                    break;
                case ITEM_TYPE_GIF:
                    displayTitle = StringUtils.isBlank(getContent().getTitle()) ? "Check out this gif" : getContent().getTitle();
                    break;
                default:
                    displayTitle = getContent().getTitle();
                    break;
            }
        }
        return displayTitle;
    }

    /**
     * Picks the larger image variant for each type and falls back to the thumbnail. Returns null
     * when content has no images block.
     */
    public String getAftyDiscussionImageUrlForLargePhoto() {
        String imageUrl = null;
        if (getContent().getImages() == null) {
            return imageUrl;
        }
        NewsFeedItemContentImages images = getContent().getImages();
        // For example, an article with a blank banner URL and a thumbnail returns the thumbnail's
        // original URL.
        switch (getType().toLowerCase()) {
            case ITEM_TYPE_POLL:
            case ITEM_TYPE_DISCUSSION:
            case ITEM_TYPE_ARTICLE:
            case ITEM_TYPE_TRIVIA:
                if (images.getBanner() != null && !StringUtils.isBlank(images.getBanner().getOriginalUrl())) {
                    imageUrl = images.getBanner().getOriginalUrl();
                } else if (images.getThumbnail() != null) {
                    imageUrl = images.getThumbnail().getOriginalUrl();
                }
                break;
            case ITEM_TYPE_PRODUCT:
                if (images.getPromo() != null && !StringUtils.isBlank(images.getPromo().getOriginalUrl())) {
                    imageUrl = images.getPromo().getOriginalUrl();
                } else if (images.getThumbnail() != null) {
                    imageUrl = images.getThumbnail().getOriginalUrl();
                }
                break;
            case ITEM_TYPE_REWARD:
                if (images.getDetailed() != null && !StringUtils.isBlank(images.getDetailed().getOriginalUrl())) {
                    imageUrl = images.getDetailed().getOriginalUrl();
                } else if (images.getThumbnail() != null) {
                    imageUrl = images.getThumbnail().getOriginalUrl();
                }
                break;
            case ITEM_TYPE_PHOTO:
                if (images.getLarge() != null && !StringUtils.isBlank(images.getLarge().getOriginalUrl())) {
                    imageUrl = images.getLarge().getOriginalUrl();
                } else if (images.getThumbnail() != null) {
                    imageUrl = images.getThumbnail().getOriginalUrl();
                }
                break;
            // If a social item has neither a large image nor a thumbnail, it goes to
            // getAftyDiscussionImageUrl. That method also finds no thumbnail and so returns the
            // photo URL when there is one.
            case ITEM_TYPE_SOCIAL_ITEM:
                if (images.getLarge() != null && !StringUtils.isBlank(images.getLarge().getOriginalUrl())) {
                    imageUrl = images.getLarge().getOriginalUrl();
                } else if (images.getThumbnail() != null){
                    imageUrl = images.getThumbnail().getOriginalUrl();
                }else{
                    imageUrl = getAftyDiscussionImageUrl();
                }
                break;
            // All other types, such as video, gif and audio track, use the feed-sized choice. A
            // gif reaches this line only when its images block is non-null.
            default:
                imageUrl = getAftyDiscussionImageUrl();
                break;
        }
        return imageUrl;
    }


    /**
     * Picks the feed-sized image. Gifs use the gif URL. Content with child_card_type 1 and a
     * non-blank first cover thumbnail uses that thumbnail. Otherwise the thumbnail is preferred,
     * with a fallback that depends on the type.
     */
    public String getAftyDiscussionImageUrl() {
        String imageUrl = null;
        if(getType().toLowerCase().equals(ITEM_TYPE_GIF)) {
            imageUrl = getContent().getGif();
        }else if (getContent() != null && getContent().getChild_card_type() == 1  && getContent().getCover_images().size() > 0 && !StringUtils.isBlank(getContent().getCover_images().get(0).getThumbnail_url())) {
            imageUrl = getContent().getCover_images().get(0).getThumbnail_url();
        }else if (getContent().getImages() == null) {
            return imageUrl;
        }

        else{
            NewsFeedItemContentImages images = getContent().getImages();
            switch (getType().toLowerCase()) {
                case ITEM_TYPE_POLL:
                case ITEM_TYPE_DISCUSSION:
                case ITEM_TYPE_TRIVIA:
                case ITEM_TYPE_ARTICLE:
                    if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    } else if (images.getBanner() != null) {
                        imageUrl = images.getBanner().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_PRODUCT:
                    if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    } else if (images.getPromo() != null) {
                        imageUrl = images.getPromo().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_REWARD:
                    if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    } else if (images.getDetailed() != null) {
                        imageUrl = images.getDetailed().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_PHOTO:
                    if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    } else if (images.getLarge() != null) {
                        imageUrl = images.getLarge().getOriginalUrl();
                    }
                    break;
                // Video, client challenge and audio track each read one variant and have no
                // fallback.
                case ITEM_TYPE_VIDEO:
                    if (images.getThumbnail() != null) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_SOCIAL_ITEM:
                    if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                        imageUrl = images.getThumbnail().getOriginalUrl();
                    } else  if (images.getPhoto() != null){
                        imageUrl = images.getPhoto().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_CLIENT_CHALLENGE:
                    if (images.getDetail() != null) {
                        imageUrl = images.getDetail().getOriginalUrl();
                    }
                    break;
                case ITEM_TYPE_AUDIO_TRACK:
                    if (images.getPromo() != null) {
                        imageUrl = images.getPromo().getOriginalUrl();
                    }
                    break;
                // Comic, photo gallery and unknown types return null. Gifs never reach this
                // switch.
                default:
                    break;
            }
        }

        return imageUrl;
    }


    /**
     * Returns the unlock type of this item for the current user.
     */
    public int getUnlockType(){
        // The checks run in a fixed order and the first match wins. The order is: reward type,
        // purchased, a guest on a bronze item, access flags when the user's level is outside them,
        // and finally open or in-app purchase.
        int unlockType = UNLOCK_TYPE_UNLOCKED;
        MainUser mainUser = AppSession.getInstance().getMainUser();

        if(getType() == ITEM_TYPE_REWARD){
            unlockType = UNLOCK_TYPE_COIN;
        }else if (isPurchased) {
            unlockType = UNLOCK_TYPE_UNLOCKED;
        } else if(mainUser.isGuest() && getAccess() != null && getAccess().isBronzeAccess()) {
            unlockType = UNLOCK_TYPE_USER_LEVEL;
        } else if (getAccess() != null && !getAccess().contains(mainUser.getLevel())) {
            if(!StringUtils.isBlank(getProductId())){
                // Side effect: when a product id exists, coin_access is cleared on the shared
                // access object. This call and every later reader then see the item as not
                // coin-unlockable.
                getAccess().setCoin_access(false);
            }
            // Coin and VIP together: either a coin unlock of this id or VIP status opens the item.
            if(getAccess().isCoinAccess() && getAccess().isVipAccess()) {
                if (mainUser.hasUnlockedContent(getId()) || mainUser.isVipUser()) {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }else {
                    unlockType = UNLOCK_TYPE_VIP_OR_COIN;
                }
            }else if(getAccess().isCoinAccess()){
                if (mainUser.hasUnlockedContent(getId())) {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }else{
                    unlockType = UNLOCK_TYPE_COIN;
                }
            }else if (getAccess().isVipAccess()) {
                // A non-VIP user facing an item with a product id gets the combined state. For
                // example, vip_access set, a product id "x" and a non-VIP user gives 7.
                if (!mainUser.isVipUser() && !isPurchased && !TextUtils.isEmpty(getProductId())) {
                    unlockType = UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP;
                }
                else if (!mainUser.isVipUser()) {
                    unlockType = UNLOCK_TYPE_VIP;
                }else {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }
            }else{
                //Account Level
                if(isPurchased || getProductId() == null || getProductId().equals("")){
                    if(getAccess().getAccessLevels().size() > 0){
                        unlockType = UNLOCK_TYPE_USER_LEVEL;
                    }
                }else {
                    unlockType = UNLOCK_TYPE_IN_APP_PURCHASE;
                }
            }

        } else {
            // Reached when access is null or the user's level is included in it. With access
            // present the item is open. Without access, it needs a purchase only if a non-empty
            // product id exists.
            if(isPurchased || getProductId() == null || getProductId().equals("") || getAccess() !=null){
                unlockType = UNLOCK_TYPE_UNLOCKED;
            }else {
                unlockType = UNLOCK_TYPE_IN_APP_PURCHASE;
            }

        }


        return unlockType;
    }

    /**
     * Uses the same check order as getUnlockType, with one extra case. An item with coin access
     * and at least one level flag, but without VIP, returns UNLOCK_TYPE_COIN_OR_USER_LEVEL.
     */
    public int getUnlockType1(){
        int unlockType = UNLOCK_TYPE_UNLOCKED;
        MainUser mainUser = AppSession.getInstance().getMainUser();

        if(getType() == ITEM_TYPE_REWARD){
            unlockType = UNLOCK_TYPE_COIN;
        }else if (isPurchased) {
            unlockType = UNLOCK_TYPE_UNLOCKED;
        }
        else if(mainUser.isGuest() && getAccess() != null && getAccess().isBronzeAccess()) {
            unlockType = UNLOCK_TYPE_USER_LEVEL;
        } else if (getAccess() != null && !getAccess().contains(mainUser.getLevel())) {
            if(!StringUtils.isBlank(getProductId())){
                getAccess().setCoin_access(false);
            }
            if(getAccess().isCoinAccess() && getAccess().isVipAccess()) {
                if (mainUser.hasUnlockedContent(getId()) || mainUser.isVipUser()) {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }else {
                    unlockType = UNLOCK_TYPE_VIP_OR_COIN;
                }
            }else if (getAccess().isCoinAccess() && getAccess().getAccessLevels().size() > 0) {
                if (mainUser.hasUnlockedContent(getId())) {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                } else {
                    unlockType = UNLOCK_TYPE_COIN_OR_USER_LEVEL;
                }
            }else if(getAccess().isCoinAccess()){
                if (mainUser.hasUnlockedContent(getId())) {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }else{
                    unlockType = UNLOCK_TYPE_COIN;
                }
            }else if (getAccess().isVipAccess()) {
                // The same product-id test as in getUnlockType, written as null-or-empty instead
                // of TextUtils.isEmpty.
                if (!mainUser.isVipUser() && !isPurchased && getProductId() != null && !getProductId().equals("")) {
                    unlockType = UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP;
                }
                else if (!mainUser.isVipUser()) {
                    unlockType = UNLOCK_TYPE_VIP;
                }else {
                    unlockType = UNLOCK_TYPE_UNLOCKED;
                }
            }else{
                //Account Level
                if(isPurchased || getProductId() == null || getProductId().equals("")){
                    if(getAccess().getAccessLevels().size() > 0){
                        unlockType = UNLOCK_TYPE_USER_LEVEL;
                    }
                }else {
                    unlockType = UNLOCK_TYPE_IN_APP_PURCHASE;
                }
            }

        } else {
            if(isPurchased || getProductId() == null || getProductId().equals("") || getAccess() !=null){
                unlockType = UNLOCK_TYPE_UNLOCKED;
            }else {
                unlockType = UNLOCK_TYPE_IN_APP_PURCHASE;
            }
        }
        return unlockType;
    }

    /**
     * Scans the likes in order and stops at the first like created by userId. Returns false when
     * likes was never set. Each like needs a non-null creator.
     */
    public boolean isLikedBy(String userId){
        boolean liked = false;
        if(likes == null){
            return liked;
        }
        for(Like like : likes){
            if(like.getCreatedBy().equals(userId)){
                liked = true;
                break;
            }
        }
        return liked;
    }

    public AgeBean getAge() {
        return age;
    }

    public GenderBean getGender() {
        return gender;
    }

    /**
     * True when either bean is present and reports a restriction. A missing bean counts as
     * unrestricted.
     */
    public boolean isRestrictedByAgeOrGender(){
        if((age!= null && age.isRestrictedByage()) || (gender != null && gender.isRestrictedByGender())){
            return true;
        }else{
            return false;
        }
    }

    public void setTheme_info(NewsFeedThemeInfo theme_info) {
        this.theme_info = theme_info;
    }

    public int getFeed_image_height() {
        return feed_image_height;
    }

    public void setFeed_image_height(int feed_image_height) {
        this.feed_image_height = feed_image_height;
    }

    public int getFeed_image_width() {
        return feed_image_width;
    }

    public void setFeed_image_width(int feed_image_width) {
        this.feed_image_width = feed_image_width;
    }

    /**
     * Returns the Android product id from in_app_purchase, or null when the item has none.
     * getUnlockType treats null and empty the same way.
     */
    public String getProductId() {
        String additionalProductId = null;
        if(in_app_purchase != null){
            additionalProductId = in_app_purchase.getAndroid_product_id();
        }
        return additionalProductId;
    }

    public BillingManager.Sku getSku() {
        return sku;
    }

    public void setSku(BillingManager.Sku sku) {
        this.sku = sku;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

}
