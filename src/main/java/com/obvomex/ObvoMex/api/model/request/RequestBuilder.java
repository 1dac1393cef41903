/*
 * Holds the request-key names and a family of small builder classes that fill an APIRequest for
 * individual server calls. Each static get...Builder method returns a new subclass of
 * APIRequest.Builder. The setters on that subclass write into the inherited mAPIRequest in one of
 * three places: query parameters through setQueryParameter, body values through setKeyValue, or a
 * header through setHeaderParameter. Several setters first run a Validator check and, on
 * InvalidData, pass the exception to the inherited catchError, so the rejected value is never
 * stored. A few builders keep their own JSON arrays that collect values across calls before those
 * arrays are stored in the request. InviteBuilder also needs preBuild to be called after its pairs
 * are added.
 */
package com.obvomex.ObvoMex.api.model.request;

import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.utils.Validator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it is not instantiated directly; callers
 * reach the nested builders through the static factories below.
 */
public abstract class RequestBuilder {

    /**
     * OAuth keys, stored as body values by ObvoMexOAuthBuilder rather than as query parameters.
     */
    public static final String KEY_OAUTH_CLIENT_ID = "client_id";

    public static final String KEY_OAUTH_CLIENT_SECRET = "client_secret";

    public static final String KEY_OAUTH_GRANT_TYPE = "grant_type";

    /**
     * Shared by UserSubscriptionBuilder, which stores a long, and SwagBuilder, which stores a
     * CharSequence, under the same wire key.
     */
    public static final String KEY_EXPIRES = "_expires";

    public static final String KEY_ORDER_ID = "order_id";

    public static final String KEY_STATUS = "status";

    public static final String KEY_TYPE = "type";

    public static final String KEY_KEY = "key";

    public static final String KEY_ACL = "acl";

    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_PID = "pid";

    /**
     * Query keys written by PageBuilder, together with pid, q and page_size.
     */
    public static final String KEY_PRIOR_TO = "prior_to";
    public static final String KEY_LAST_SYNC = "last_sync";

    public static final String KEY_Q = "q";
    public static final String KEY_PAGE_SIZE = "page_size";

    //body param
    public static final String KEY_FIRSTNAME = "first_name";

    public static final String KEY_LASTNAME = "last_name";

    public static final String KEY_USERNAME = "username";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_LOCATION = "location";

    public static final String KEY_COMMUNITY = "community";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_BIRTHDATE = "birth_date";

    public static final String KEY_DEVICE_ID = "device_id";

    public static final String KEY_DEVICE_TYPE = "device_type";

    public static final String KEY_NOTIFICATION_TOKEN = "notification_token";

    public static final String KEY_NAME = "name";

    public static final String KEY_CREATED_BY = "created_by";

    public static final String KEY_ALT_ID = "alt_id";

    public static final String KEY_HAS_PHOTO = "has_photo";

    public static final String KEY_CONTENT_SUMMARY = "content_summary";

    public static final String KEY_CONTENT_URL = "content_url";

    public static final String KEY_GROUP = "group";

    public static final String KEY_TAGS = "tags";

    public static final String KEY_TEXT = "text";

    public static final String KEY_DURATION = "duration";

    public static final String KEY_RECIPIENT = "recipient";

    public static final String KEY_SWAG = "swag";

    public static final String KEY_QUANTITY = "quantity";

    public static final String KEY_POINTS = "points";

    /**
     * Holds the same string as KEY_GROUP, so both constants name the single wire key group.
     */
    public static final String KEY_INVITEES_GROUP = "group";

    public static final String KEY_INVITEES = "invitees";

    public static final String KEY_IDS = "ids";

    public static final String KEY_PUBLIC = "public";

    public static final String KEY_NOTIFICATION_STATUS_DMS = "notification_status_dms";

    public static final String KEY_NOTIFICATION_STATUS_GROUPS = "notification_status_groups";

    public static final String KEY_NOTIFICATION_STATUS_INTERACTIONS = "notification_status_interactions";

    public static final String KEY_EXPIRING_FAN_WALL_NOTIFICATION_TOKEN = "notification_status_expiring_wall_message";

    public static final String KEY_NOTIFICATION_STATUS_NEW_GROUPS = "notification_status_new_groups";

    public static final String KEY_AFTY_USER_ID = "afty_user_id";

    public static final String KEY_REWARD_ID = "reward_id";

    public static final String KEY_REDEMPTION = "redemption";

    public static final String KEY_BADGE = "badge";

    public static final String KEY_INTERESTS = "interests";

    public static final String KEY_MESSAGE = "message";

    public static final String KEY_UNLOCKED_CONTENT = "unlocked_content";

    /**
     * Private, so only nested code in this class such as MessageBuilder can use it.
     */
    private static final String KEY_PHOTO_URL = "photo_url";

    public static final String KEY_BIO = "bio";


    //builders
    public static APIRequest.Builder getBuilder() {
        // Returns a plain APIRequest.Builder with none of the setters declared in this file. This
        // factory and all the factories below create a new instance on each call, so per-builder
        // state such as tag or invitee arrays is never shared between requests.
        return new APIRequest.Builder();
    }

    public static ObvoMexOAuthBuilder getObvoMexOAuthBuilder() {
        return new ObvoMexOAuthBuilder();
    }

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static HtmlWidgetBuilder getHtmlWidgetBuilder() {
        return new HtmlWidgetBuilder();
    }

    public static UserBuilder getUserBuilder() {
        return new UserBuilder();
    }
    public static QuizDetailBuilder getquizDetailRequestBuilder() {

        return new QuizDetailBuilder();
    }

    public static NewsFeedRequestBuilder getNewsFeedRequestBuilder() {

        return new NewsFeedRequestBuilder();
    }

    public static GalleryDeatilRequestBuilder getGalleryDeatilRequestBuilder() {

        return new GalleryDeatilRequestBuilder();
    }

    public static FilterTypeBuilder getFilterTypeBuilder() {

        return new FilterTypeBuilder();
    }

    public static CTAButttonBuilder getCTAButtonBuilder() {

        return new CTAButttonBuilder();
    }

    public static GetCityRequestBuilder getCityRequestBuilder() {

        return new GetCityRequestBuilder();
    }

    public static ChatCardBuilder getChatCardBuilder() {

        return new ChatCardBuilder();
    }

    public static LiveChatStatus getLiveChatStatus() {

        return new LiveChatStatus();
    }

    public static RedeemRewardBuilder getRedeemRewardBuilder() {

        return new RedeemRewardBuilder();
    }

    public static CommunityBuilder getCommunityBuilder() {

        return new CommunityBuilder();

    }

    public static FeaturedFeedBuilder getFeaturedFeedRequestBuilder() {

        return new FeaturedFeedBuilder();
    }

    public static S3KeyBuilder getS3KeyBuilder() {

        return new S3KeyBuilder();
    }

    public static SwagBuilder getSwagBuilder() {

        return new SwagBuilder();
    }

    public static GroupBuilder getGroupBuilder() {

        return new GroupBuilder();
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {

        return new FanWallPostBuilder();
    }

    public static MessageBuilder getMessageBuilder() {

        return new MessageBuilder();
    }

    public static DeviseSettingsBuilder getDeviseSettingsBuilder() {

        return new DeviseSettingsBuilder();
    }

    public static InviteBuilder getInviteBuilder() {

        return new InviteBuilder();
    }

    public static InviteCodeBuilder getInviteCodeBuilder() {

        return new InviteCodeBuilder();
    }

    public static AltGroupsBuilder getAltGroupsBuilder() {

        return new AltGroupsBuilder();
    }

    public static UserSubscriptionBuilder getUserSubscriptionBuilder() {

        return new UserSubscriptionBuilder();
    }

    public static FriendInvitationBuilder getFriendListInvitationBuilder() {

        return new FriendInvitationBuilder();
    }

    public static GetVideoAnimation getVideoAnimationBuilder() {

        return new GetVideoAnimation();
    }

    public static POIInfoBuilder getPOIInfoBuilder() {

        return new POIInfoBuilder();
    }

    public static POIUserNameBuilder getPOIUserNameBuilder() {

        return new POIUserNameBuilder();
    }

    public static ForceUpdateDataBuilder getForceUpdateDataBuilder() {

        return new ForceUpdateDataBuilder();
    }

    public  static PollsVoteBuilder getPollsVoteBuilder(){
        return new PollsVoteBuilder();
    }

    public  static ImageUploadBuilder getImageUploadBuilder(){
        return new ImageUploadBuilder();
    }
    /*------------------------------------------------------------------------------------------------------------*/

    public static class LiveChatStatus extends APIRequest.Builder {

        /**
         * The access token travels as the oauth_token query parameter, not in the body or a
         * header; every setAccessToken in this file uses that same pattern.
         */
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        /**
         * The card id is a plain query parameter, written the same way as in ChatCardBuilder.
         */
        final public void setCardId(String cardId) {
            mAPIRequest.setQueryParameter("card_id", cardId);

        }
    }

    /**
     * Every setter here writes a query parameter, and each access-tier flag and the coin cost are
     * passed through as the caller's strings, with no conversion or checks.
     */
    public static class ChatCardBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        final public void setStatus(String status) {
            mAPIRequest.setQueryParameter("status", status);

        }

        final public void setCardId(String cardId) {
            mAPIRequest.setQueryParameter("card_id", cardId);

        }

        public final void setVipAccess(String vip_access) {
            mAPIRequest.setQueryParameter("vip_access", vip_access);
        }

        public final void setPlatinumAccess(String platinum_access) {
            mAPIRequest.setQueryParameter("platinum_access", platinum_access);
        }

        public final void setGoldAccess(String gold_access) {
            mAPIRequest.setQueryParameter("gold_access", gold_access);
        }

        public final void setSilverAccess(String silver_access) {
            mAPIRequest.setQueryParameter("silver_access", silver_access);
        }

        public final void setBronzeAccess(String bronzeAccess) {
            mAPIRequest.setQueryParameter("bronze_access", bronzeAccess);
        }

        public final void setCoinAccess(String coin_access) {
            mAPIRequest.setQueryParameter("coin_access", coin_access);
        }

        public final void setCoinAccessCost(String coin_access_cost) {
            mAPIRequest.setQueryParameter("coin_access_cost", coin_access_cost);
        }

        /**
         * The Java name and the wire name differ: the value is sent as feedTopicId.
         */
        public void setFeedCategory(String feedCategory) {
            mAPIRequest.setQueryParameter("feedTopicId", feedCategory);
        }
    }



    public static class POIInfoBuilder extends APIRequest.Builder {


        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        /**
         * The username goes into the query string alongside the token, without a Validator check.
         */
        final public void setUserName(String username) {
            mAPIRequest.setQueryParameter("username", username);

        }
    }

    public static class FriendInvitationBuilder extends APIRequest.Builder {

        private static final String KEY_FRIEND_LIST = "friends_list";

        /**
         * Stores the caller's JSONArray as the friends_list body value, without looking at its
         * entries.
         */
        final public void setFriendList(JSONArray friendlist) {
            mAPIRequest.setKeyValue(KEY_FRIEND_LIST, friendlist);
        }
    }

    public static class ForceUpdateDataBuilder extends APIRequest.Builder {


        /**
         * Sets only the access token; any other parameters would have to come from the inherited
         * Builder methods.
         */
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }


    }

    public static class PollsVoteBuilder extends APIRequest.Builder {


        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        /**
         * Builds a nested body object under survey_vote with two string fields. The long id is
         * turned into text by concatenation, so 42 becomes "42" and the server receives a JSON
         * string, not a number. Because the object is built from a HashMap, key order in the JSON
         * output is not fixed.
         */
        public final void setVoteData(String afty_user_id, long survery_option_id) {
            Map<String, String> map = new HashMap<>();
            map.put("afty_user_id", afty_user_id);
            map.put("survey_option_id", "" + survery_option_id);
            JSONObject returnObject = new JSONObject(map);
            mAPIRequest.setKeyValue("survey_vote", returnObject);
        }
    }
    public static class ImageUploadBuilder extends APIRequest.Builder {


        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        public final void setImageData(String afty_user_id, long survery_option_id) {
            Map<String, String> map = new HashMap<>();
            map.put("afty_user_id", afty_user_id);
            map.put("survey_option_id", "" + survery_option_id);
            JSONObject returnObject = new JSONObject(map);
            mAPIRequest.setKeyValue("survey_vote", returnObject);
        }
    }

    public static class POIUserNameBuilder extends APIRequest.Builder {

        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        /**
         * Both the old and the new username are query parameters, and neither goes through
         * Validator.validateUsername as UserBuilder.setUsername does.
         */
        public final void setNewUserName(String newUsername) {
            mAPIRequest.setQueryParameter("new_username", newUsername);
        }

        public final void setOldUserName(String oldUsername) {
            mAPIRequest.setQueryParameter("old_username", oldUsername);
        }

    }

    public static class GetVideoAnimation extends APIRequest.Builder {

        /**
         * Adds only the access token.
         */
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);

        }

    }


    /**
     * Oauth Builder
     */
    public static class ObvoMexOAuthBuilder extends APIRequest.Builder {

        /**
         * The grant type, client id and client secret all go into the request body through
         * setKeyValue, unlike the query-string tokens used elsewhere in this file.
         */
        public final void setGrantType(CharSequence type) {
            mAPIRequest.setKeyValue(KEY_OAUTH_GRANT_TYPE, type);
        }

        public final void setClientId(CharSequence id) {
            mAPIRequest.setKeyValue(KEY_OAUTH_CLIENT_ID, id);
        }

        public final void setClientSecret(CharSequence secret) {
            mAPIRequest.setKeyValue(KEY_OAUTH_CLIENT_SECRET, secret);
        }
    }

    public static class UserSubscriptionBuilder extends APIRequest.Builder {
        /**
         * The expiry is stored as a long body value under _expires, in whatever unit the caller
         * passes.
         */
        public final void setExpires(long expirationDate) {
            mAPIRequest.setKeyValue(KEY_EXPIRES, expirationDate);
        }

        final public void setOrderId(CharSequence orderId) {
            mAPIRequest.setKeyValue(KEY_ORDER_ID, orderId);
        }
    }

    public static class S3KeyBuilder extends APIRequest.Builder {
        private final JSONArray tags = new JSONArray();

        /**
         * The S3 object key, ACL and content type are all query parameters, not body values.
         */
        public final void setKey(String key) {
            mAPIRequest.setQueryParameter(KEY_KEY, key);
        }

        public final void setAcl(String acl) {
            mAPIRequest.setQueryParameter(KEY_ACL, acl);
        }

        final public void setContentType(String contentType) {
            mAPIRequest.setQueryParameter(KEY_CONTENT_TYPE, contentType);
        }

    }

    public static class SwagBuilder extends APIRequest.Builder {

        /**
         * Swag and expires are stored as text, under the same body keys that MessageBuilder and
         * UserSubscriptionBuilder use.
         */
        public final void setSwag(CharSequence swag) {
            mAPIRequest.setKeyValue(KEY_SWAG, swag);
        }

        public final void setExpires(CharSequence expires) {
            mAPIRequest.setKeyValue(KEY_EXPIRES, expires);
        }

        /**
         * Quantity and points are stored as int body values, while status and type go into the
         * query string as text.
         */
        public final void setQuantity(int quantity) {
            mAPIRequest.setKeyValue(KEY_QUANTITY, quantity);
        }

        public final void setPoints(int points) {
            mAPIRequest.setKeyValue(KEY_POINTS, points);
        }

        /**
         * Calls the builder's own setQueryParameter rather than mAPIRequest directly, and the int
         * is converted to text, so 3 becomes status=3.
         */
        public final void setStatus(int status) {
            setQueryParameter(KEY_STATUS, Integer.toString(status));
        }

        public final void setType(int type) {
            // Any InvalidData raised while adding the type is caught here and handed to
            // catchError.
            try {
                setQueryParameter(KEY_TYPE, Integer.toString(type));
            } catch (InvalidData ex) {
                catchError(ex);
            }

        }
    }

    /**
     * Body values for a message (text, group, swag, photo URL and recipient), each stored as given
     * with no checks.
     */
    public static class MessageBuilder extends APIRequest.Builder {

        public final void setText(CharSequence text) {
            mAPIRequest.setKeyValue(KEY_TEXT, text);
        }

        public final void setGroup(CharSequence group) {
            mAPIRequest.setKeyValue(KEY_GROUP, group);
        }

        public final void setSwag(CharSequence swag) {
            mAPIRequest.setKeyValue(KEY_SWAG, swag);
        }

        public final void setPhotoUrl(CharSequence photoUrl) {
            mAPIRequest.setKeyValue(KEY_PHOTO_URL, photoUrl);
        }

        public final void setRecipient(CharSequence recipient) {
            mAPIRequest.setKeyValue(KEY_RECIPIENT, recipient);
        }
    }


    /**
     * User Builder
     */
    public static class UserBuilder extends APIRequest.Builder {

        /**
         * First and last names are stored without a Validator check, but an InvalidData thrown by
         * setKeyValue is still caught and passed to catchError.
         */
        public final void setFirstName(CharSequence firstName) {
            try {
                mAPIRequest.setKeyValue(KEY_FIRSTNAME, firstName);
            } catch (InvalidData ex) {
                catchError(ex);
            }

        }

        public final void setLastName(CharSequence lastName) {
            try {
                mAPIRequest.setKeyValue(KEY_LASTNAME, lastName);
            } catch (InvalidData ex) {
                catchError(ex);
            }

        }

        public final void setUsername(CharSequence username) {

            try {
                // Validation runs before setKeyValue, so an invalid username throws first and is
                // never written to the request. The password, email, location, gender, birth date
                // and notification token setters follow the same validate-then-store order.
                Validator.validateUsername(username);
                mAPIRequest.setKeyValue(KEY_USERNAME, username);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setPassword(CharSequence password) {
            try {
                Validator.validatePassword(password);
                mAPIRequest.setKeyValue(KEY_PASSWORD, password);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setEmail(CharSequence email) {
            try {
                Validator.validateEmail(email);
                mAPIRequest.setKeyValue(KEY_EMAIL, email);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setLocation(String location) {
            try {
                Validator.validateLocation(location);
                mAPIRequest.setKeyValue(KEY_LOCATION, location);
            } catch (InvalidData ex) {
                catchError(ex);
            }

        }

        public final void setCommunity(String community) {
            // Stored with no Validator call and no catch, unlike most setters in this builder.
            mAPIRequest.setKeyValue(KEY_COMMUNITY, community);

        }

        public final void setGender(String gender) {
            try {
                Validator.validateGender(gender);
                mAPIRequest.setKeyValue(KEY_GENDER, gender);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setBirthdate(String birthDate) {
            try {
                Validator.validateBirthDate(birthDate);
                mAPIRequest.setKeyValue(KEY_BIRTHDATE, birthDate);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        /**
         * Device id and device type are stored as given, without validation.
         */
        public final void setDeviceId(CharSequence deviceId) {
            mAPIRequest.setKeyValue(KEY_DEVICE_ID, deviceId);
        }

        public final void setDeviceType(CharSequence deviceType) {
            mAPIRequest.setKeyValue(KEY_DEVICE_TYPE, deviceType);
        }

        public final void setNotificationToken(CharSequence notificationToken) {
            try {
                Validator.validateNotificationToken(notificationToken);
                mAPIRequest.setKeyValue(KEY_NOTIFICATION_TOKEN, notificationToken);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        /**
         * Bio and badge id are stored without a Validator call; only an InvalidData raised by
         * setKeyValue is caught.
         */
        public void setBio(CharSequence bio) {
            try {
                mAPIRequest.setKeyValue(KEY_BIO, bio);
            } catch (InvalidData ex) {
                catchError(ex);

            }
        }

        public void setBadgeId(CharSequence badge) {
            try {
                mAPIRequest.setKeyValue(KEY_BADGE, badge);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public void setInterests(List<String> interests) {
            try {
                // Wraps the list in a JSONArray, so the body carries a JSON array of strings, for
                // example ["music","sports"].
                JSONArray interestData = new JSONArray(interests);
                mAPIRequest.setKeyValue(KEY_INTERESTS, interestData);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public void setUnlockedContent(List<String> unlockedContent) {
            try {
                // Uses the same list-to-JSONArray conversion as setInterests and stores the result
                // under unlocked_content.
                JSONArray unlockContent = new JSONArray(unlockedContent);
                mAPIRequest.setKeyValue(KEY_UNLOCKED_CONTENT, unlockContent);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }


    }

    public static class FeaturedFeedBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        public final void setSearchQuery(String q) {
            mAPIRequest.setQueryParameter("search", q);
        }

        public final void setPageNumber(String pageNumber) {
            mAPIRequest.setQueryParameter("page", pageNumber);
        }

        /**
         * A null list adds nothing. Otherwise each element is passed in its own setQueryParameter
         * call under the one name card_types[], which is the bracket form for repeated array
         * parameters.
         */
        public final void setCardTypes(List<String> cardTypes) {
            if (cardTypes != null)
                for (String cardType : cardTypes) {
                    mAPIRequest.setQueryParameter("card_types[]", cardType);
                }
        }

        public final void setDeviceOs(String device_os) {
            mAPIRequest.setQueryParameter("device", device_os);
        }

        final public void setAge(String age) {
            mAPIRequest.setQueryParameter("age", age);
        }

        final public void setGender(String gender) {
            mAPIRequest.setQueryParameter("gender", gender);
        }

        /**
         * Latitude and longitude are set together as separate lat and lng query parameters, passed
         * as strings without range checks.
         */
        final public void setLocation(String lat, String lng) {
            mAPIRequest.setQueryParameter("lat", lat);
            mAPIRequest.setQueryParameter("lng", lng);
        }

        /**
         * Sets only_main_feed to the text true; no setter in this builder clears it again.
         */
        public void setMainFeed() {
            mAPIRequest.setQueryParameter("only_main_feed", "true");
        }
    }

    /**
     * Carries the same device, age, gender and location query parameters as the feed builders,
     * plus the access token, but no paging, search or card-type filters.
     */
    public static class HtmlWidgetBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        public final void setDeviceOs(String device_os) {
            mAPIRequest.setQueryParameter("device", device_os);
        }

        final public void setAge(String age) {
            mAPIRequest.setQueryParameter("age", age);
        }

        final public void setGender(String gender) {
            mAPIRequest.setQueryParameter("gender", gender);
        }

        final public void setLocation(String lat, String lng) {
            mAPIRequest.setQueryParameter("lat", lat);
            mAPIRequest.setQueryParameter("lng", lng);
        }

    }

    /**
     * Adds only the access token.
     */
    public static class QuizDetailBuilder extends APIRequest.Builder {

        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }
    }

    public static class RedeemRewardBuilder extends APIRequest.Builder {

        /**
         * Nests the user id and reward id in one JSON object under redemption, for example
         * {"afty_user_id":"7","reward_id":"3"}. Because the object is built from a HashMap, key
         * order in the output is not fixed.
         */
        public final void setRedemption(String userId, String rewardId) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_AFTY_USER_ID, userId);
            map.put(KEY_REWARD_ID, rewardId);
            JSONObject returnObject = new JSONObject(map);
            mAPIRequest.setKeyValue(KEY_REDEMPTION, returnObject);
        }
    }

    /**
     * Has the same query parameters as FeaturedFeedBuilder, except that the main-feed flag is set
     * through setMainFeedOnly.
     */
    public static class NewsFeedRequestBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }


        final public void setSearchQuery(String q) {
            mAPIRequest.setQueryParameter("search", q);
        }


        final public void setPageNumber(String pageNumber) {
            mAPIRequest.setQueryParameter("page", pageNumber);
        }


        final public void setDeviceOs(String device_os) {
            mAPIRequest.setQueryParameter("device", device_os);
        }

        final public void setAge(String age) {
            mAPIRequest.setQueryParameter("age", age);
        }

        final public void setGender(String gender) {
            mAPIRequest.setQueryParameter("gender", gender);
        }

        /**
         * A null list is skipped; otherwise each card type is added in its own call under
         * card_types[].
         */
        public final void setCardTypes(List<String> cardTypes) {
            if (cardTypes != null)
                for (String cardType : cardTypes) {
                    mAPIRequest.setQueryParameter("card_types[]", cardType);
                }
        }

        final public void setLocation(String lat, String lng) {
            mAPIRequest.setQueryParameter("lat", lat);
            mAPIRequest.setQueryParameter("lng", lng);
        }


        public void setMainFeedOnly() {
            mAPIRequest.setQueryParameter("only_main_feed", "true");
        }
    }

    /**
     * Adds only the access token and the page number; the page number is the caller's string,
     * passed unchecked.
     */
    public static class GalleryDeatilRequestBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        final public void setPageNumber(String pageNumber) {
            mAPIRequest.setQueryParameter("page", pageNumber);
        }
    }


    public static class FilterTypeBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        /**
         * Only positive ids are sent. For example, 12 adds featured_feed_id=12, while 0 or a
         * negative value leaves the parameter out entirely.
         */
        public final void setFeaturedFeedId(int feedId) {
            if (feedId>0)
            mAPIRequest.setQueryParameter("featured_feed_id", "" + feedId);
        }
    }

    /**
     * Has the same device, age, gender and location query parameters as HtmlWidgetBuilder.
     */
    public static class CTAButttonBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

        public final void setDeviceOs(String device_os) {
            mAPIRequest.setQueryParameter("device", device_os);
        }

        final public void setAge(String age) {
            mAPIRequest.setQueryParameter("age", age);
        }

        final public void setGender(String gender) {
            mAPIRequest.setQueryParameter("gender", gender);
        }

        final public void setLocation(String lat, String lng) {
            mAPIRequest.setQueryParameter("lat", lat);
            mAPIRequest.setQueryParameter("lng", lng);
        }
    }

    /**
     * Adds only the access token.
     */
    public static class GetCityRequestBuilder extends APIRequest.Builder {
        public final void setAccessToken(String token) {
            mAPIRequest.setQueryParameter("oauth_token", token);
        }

    }


    //    **************************** FanWall Group Builder **************************************************//


    public static class GroupBuilder extends APIRequest.Builder {
        /**
         * Owned by this builder instance. Every setTags call appends to it, so its contents build
         * up across calls instead of being replaced.
         */
        final private JSONArray tags = new JSONArray();

        public final void setCreatedBy(CharSequence createdBy) {
            mAPIRequest.setKeyValue(KEY_CREATED_BY, createdBy);
        }

        /**
         * Alt id, content summary and content URL are stored without validation, but an
         * InvalidData from setKeyValue is caught and passed to catchError.
         */
        public final void setAltId(CharSequence altId) {
            try {
                mAPIRequest.setKeyValue(KEY_ALT_ID, altId);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setName(CharSequence name) {
            try {
                // The name is validated before it is stored, so a rejected name never reaches the
                // request.
                Validator.validateName(name);
                mAPIRequest.setKeyValue(KEY_NAME, name);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        /**
         * Stored as a JSON boolean, not as text; setPublic below does the same.
         */
        public final void setHasPhoto(boolean hasPhoto) {
            mAPIRequest.setKeyValue(KEY_HAS_PHOTO, hasPhoto);
        }

        public final void setContentSummary(CharSequence contentSummary) {
            try {
                mAPIRequest.setKeyValue(KEY_CONTENT_SUMMARY, contentSummary);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setContentUrl(CharSequence contentUrl) {
            try {
                mAPIRequest.setKeyValue(KEY_CONTENT_URL, contentUrl);
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

        public final void setPublic(boolean isPublic) {
            mAPIRequest.setKeyValue(KEY_PUBLIC, isPublic);
        }


        /**
         * Appends each tag to the instance's tags array and then stores that array under tags.
         * After two calls with [a] and then [b], the stored array holds [a,b]. A null collection
         * throws NullPointerException from the for-each loop.
         */
        public void setTags(Collection<String> tags) {
            for (String tag : tags) {
                this.tags.put(tag);
            }
            mAPIRequest.setKeyValue(KEY_TAGS, this.tags);
        }
    }


    //    **************************** FanWall Post Builder **************************************************//
    public static class FanWallPostBuilder extends APIRequest.Builder {

        public final void setText(CharSequence text) {
            mAPIRequest.setKeyValue(KEY_TEXT, text);
        }

        /**
         * The duration is a long body value, in whatever unit the caller passes.
         */
        public final void setDuration(long duration) {
            mAPIRequest.setKeyValue(KEY_DURATION, duration);
        }

    }


    // **************************** Community Builder **************************************************//
    public static class CommunityBuilder extends APIRequest.Builder {

        /**
         * Sends the community id as the X-Afty-Community header instead of a query or body value.
         * Calling toString() on a null id throws NullPointerException, which the InvalidData catch
         * does not handle.
         */
        public final void setCommunityId(CharSequence communityId) {
            try {
                mAPIRequest.setHeaderParameter("X-Afty-Community", communityId.toString());
            } catch (InvalidData ex) {
                catchError(ex);
            }
        }

    }


    /**
     * Each notification preference is an int body value under its own key; the notification token
     * is the only text value.
     */
    public static class DeviseSettingsBuilder extends APIRequest.Builder {

        public final void setNotificationStatusDms(int currentStatus) {
            mAPIRequest.setKeyValue(KEY_NOTIFICATION_STATUS_DMS, currentStatus);
        }
        public final void setNotificationStatusGroups(int currentStatus) {
            mAPIRequest.setKeyValue(KEY_NOTIFICATION_STATUS_GROUPS, currentStatus);
        }

        public final void setNotificationStatusInteraction(int currentStatus) {
            mAPIRequest.setKeyValue(KEY_NOTIFICATION_STATUS_INTERACTIONS, currentStatus);
        }

        /**
         * Uses the same notification_token key that UserBuilder checks, but stores the token here
         * without Validator.validateNotificationToken.
         */
        public final void setNotificationToken(CharSequence token) {
            mAPIRequest.setKeyValue(KEY_NOTIFICATION_TOKEN, token);
        }

        public final void setNotificationExpiringWallMessage(int currentStatus) {
            mAPIRequest.setKeyValue(KEY_EXPIRING_FAN_WALL_NOTIFICATION_TOKEN, currentStatus);
        }

        public final void setNotificationNewGroups(int currentStatus) {
            mAPIRequest.setKeyValue(KEY_NOTIFICATION_STATUS_NEW_GROUPS, currentStatus);
        }

    }


    /**
     * No static factory in RequestBuilder returns this type, so it has to be created with new.
     */
    public static class AddUserGiftBuilder extends APIRequest.Builder {

        public final void setMessage(String gift) {
            mAPIRequest.setKeyValue(KEY_MESSAGE, gift);
        }

    }

    public static class InviteBuilder extends APIRequest.Builder {

        /**
         * Collects one JSON object per invitee; the array reaches the request only when preBuild
         * stores it under invitees.
         */
        private JSONArray pairs = new JSONArray();

        public final void addContactNameEmailsPair(String contactName, String email) {
            // Each entry has the form {"email":...,"name":...}. If put throws JSONException, the
            // stack trace is printed and the object is still appended with whatever fields were
            // set.
            JSONObject nameEmailSet = new JSONObject();
            try {
                nameEmailSet.put(KEY_EMAIL, email);
                nameEmailSet.put(KEY_NAME, contactName);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            pairs.put(nameEmailSet);
        }

        /**
         * The collected pairs enter the body only here, so call this after the last
         * addContactNameEmailsPair.
         */
        public final void preBuild() {
            mAPIRequest.setKeyValue(KEY_INVITEES, pairs);

        }
    }


    public static class InviteCodeBuilder extends APIRequest.Builder {

        public final void setGroup(String group) {
            mAPIRequest.setKeyValue(KEY_GROUP, group);
        }
        public final void setCode(String code) {
            // The code key is a literal here rather than one of the shared constants.
            mAPIRequest.setKeyValue("code", code);
        }

    }


    public static class AltGroupsBuilder extends APIRequest.Builder {

        public final void setObvoMexDiscussionIds(List<String> obvoMexDiscussionId) {
            // Wraps the id list in a JSONArray under ids, for example ["a1","b2"].
            mAPIRequest.setKeyValue(KEY_IDS, new JSONArray(obvoMexDiscussionId));
        }
    }


    /**
     * Base API calls builder
     */
    public static class PageBuilder extends APIRequest.Builder {
        /**
         * The size is sent as text, so 20 becomes page_size=20.
         */
        public final void setPageSize(int pageSize) {
            setQueryParameter(KEY_PAGE_SIZE, Integer.toString(pageSize));
        }

        /**
         * Overrides the base builder's setPid to send pid as a query parameter; final stops
         * subclasses from changing it again.
         */
        @Override
        public final void setPid(CharSequence pid) {
            setQueryParameter(KEY_PID, pid);
        }

        /**
         * last_sync, prior_to and q are passed through as CharSequence values, with no conversion
         * or checks.
         */
        public final void setLastSync(CharSequence lastSync) {
            setQueryParameter(KEY_LAST_SYNC, lastSync);
        }

        public final void setPriorTo(CharSequence priorTo) {
            setQueryParameter(KEY_PRIOR_TO, priorTo);
        }

        public final void setQ(CharSequence q) {
            setQueryParameter(KEY_Q, q);
        }
    }

}
