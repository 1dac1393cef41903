/*
 * Static entry points that turn app actions into API requests. Each method fills a RequestBuilder
 * variant with path ids, query values or body fields, then hands the built APIRequest to one of
 * two clients. AppDelegate.getAPIClient() serves users, groups, messages and subscriptions, while
 * AppDelegate.getObvoMexApiClient() serves feeds, challenges, polls, chat cards and other
 * token-protected calls. Void methods fire through request() and give nothing back, while methods
 * returning Response block on requestSync; most of those fetch an OAuth token first and return the
 * token response unchanged when it failed. The *Async variants run the blocking call on a new
 * Thread and post the result to the main looper through the shared uiHandler, and the feed loaders
 * merge a second alt-group lookup into their cards.
 */
package com.obvomex.ObvoMex.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.CTAButttonBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.ChatCardBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.CommunityBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.FeaturedFeedBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.ForceUpdateDataBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.FriendInvitationBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.GetCityRequestBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.GetVideoAnimation;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.GroupBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.HtmlWidgetBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.ImageUploadBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.LiveChatStatus;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.MessageBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.NewsFeedRequestBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.POIInfoBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.POIUserNameBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.PageBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.PollsVoteBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.QuizDetailBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.S3KeyBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.SwagBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.UserBuilder;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder.UserSubscriptionBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser.FriendStatus;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Holds no instance state: the only shared field is the main-thread handler, and user identity is
 * read fresh from AppDelegate or AppSession on each call, so every request reflects whoever is
 * signed in at the moment it is built.
 */
public class RestContext {

	/**
	 * Broadcast action names; of all of them, this class itself sends only
	 * ACTION_USER_UNLOCKED_CONTENT_CHANGED, from addUserUnlockedContentAsync after a successful
	 * unlock.
	 */
	public static final String ACTION_USER_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_UPDATED";
    public static final String ACTION_MATCHED_USERS = "com.obvomex.ObvoMex.intent.action.MATCHED_USERS";
    public static final String ACTION_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS";
    public static final String ACTION_USER_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS";
    public static final String ACTION_DISCUSSION_MESSAGES = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES";
    public static final String ACTION_DIRECT_MESSAGES = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES";
    public static final String ACTION_INTERACTIONS = "com.obvomex.ObvoMex.intent.action.INTERACTIONS";
    public static final String ACTION_DIRECT_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED";
    public static final String ACTION_DISCUSSION_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED";
    public static final String ACTION_INTERACTION_ADDED = "com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED";
    public static final String ACTION_INTERACTION_UPDATED = "com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED";
    public static final String ACTION_DIRECT_MESSAGE_UPDATED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED";
    public static final String ACTION_DIRECT_MESSAGE_REMOVED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED";
    public static final String ACTION_DISCUSSION_MESSAGE_UPDATED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_UPDATED";
    public static final String ACTION_DISCUSSION_MESSAGE_LIKED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_LIKED";
    public static final String ACTION_DISCUSSION_MESSAGE_REPORTED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED";
    public static final String ACTION_USER_BLOCKED = "com.obvomex.ObvoMex.intent.action.USER_BLOCKED";
    public static final String ACTION_USER_REPORTED = "com.obvomex.ObvoMex.intent.action.USER_REPORTED";
    public static final String ACTION_GROUP_REPORTED = "com.obvomex.ObvoMex.intent.action.GROUP_REPORTED";
    public static final String ACTION_FRIENDS = "com.obvomex.ObvoMex.intent.action.FRIENDS";
    public static final String ACTION_FOLLOWERS = "com.obvomex.ObvoMex.intent.action.FOLLOWERS";
    public static final String ACTION_SWAGS = "com.obvomex.ObvoMex.intent.action.SWAGS";
    public static final String ACTION_USER_GIFTS = "com.obvomex.ObvoMex.intent.action.USER_GIFTS";
    public static final String ACTION_USER_SWAGS = "com.obvomex.ObvoMex.intent.action.USER_SWAGS";
    public static final String ACTION_USER_BALANCE = "com.obvomex.ObvoMex.intent.action.USER_BALANCE";
    public static final String ACTION_USER_SWAG_ADDED = "com.obvomex.ObvoMex.intent.action.SWAG_ADDED";
    public static final String ACTION_USER_SILENCED = "com.obvomex.ObvoMex.intent.action.USER_SILENCED";
    public static final String ACTION_USER_SWAG_REMOVED = "com.obvomex.ObvoMex.intent.action.SWAG_REMOVED";
    public static final String ACTION_USER_BALANCE_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_BALANCE_UPDATED";
    public static final String ACTION_USER_INTERESTS_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_INTERESTS_UPDATED";
    public static final String ACTION_CHANNELS = "com.obvomex.ObvoMex.intent.action.CHANNELS";
    public static final String ACTION_FAN_WALL_POSTS = "com.obvomex.ObvoMex.intent.action.FANWALL_POSTS";
    public static final String ACTION_COMMUNITY_SUBSCRIPTIONS = "com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS";
    public static final String ACTION_DEFAULT_COMMUNITY_CHANGED = "com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED";
    public static final String ACTION_USER_UNLOCKED_CONTENT_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED";

    public static final String EXTRA_PAGE_INFO = "page_info";
    /**
     * Swag type codes handed to SwagBuilder.setType; getSwags() uses the gift type as its fixed
     * filter.
     */
    public static final int OBVOMEX_SWAG_COIN_TYPE = 5;
    public static final int OBVOMEX_SWAG_GIFT_TYPE = 6;

    /**
     * Passed as the tag on every fire-and-forget request sent through request().
     */
    public static final String TAG = RestContext.class.getSimpleName();
    public static final String TAG_CHAIN = TAG + ".CHAIN";
    /**
     * Bound to the main looper, so Runnables posted from the worker threads in the *Async methods
     * run on the UI thread; getAltGroupsAsync is the one wrapper that calls its listener on the
     * worker thread instead.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Null when the user manager has no user; getUserDiscussions checks for that, while the other
     * callers pass the value straight into their path ids.
     */
    private static String getUserId(){
        MainUser user = getUser();

        if (user == null) {
            return null;
        } else {
            return user.getId();
        }
    }

    private static MainUser getUser(){
        return AppDelegate.getUserManager().getUser();
    }

    /**
     * Main API client; the feed, challenge and chat methods use the separate client from
     * AppDelegate.getObvoMexApiClient() instead.
     */
    private static IClient getApiClient(){
        return AppDelegate.getAPIClient();
    }

    /**
     * The current user's id becomes the path id without a null check, and no metadata is attached,
     * unlike getUserDiscussions, which sends the same request type.
     */
    public static void getUserGroups() {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(getUserId());
        request(RequestType.GetUserGroups, b);
    }

    /**
     * Does nothing when no user is signed in. The loadHistory flag is attached as Bundle metadata,
     * not as a path id or query parameter.
     */
    public static void getUserDiscussions(boolean loadHistory) {
        String id = getUserId();
        if (id != null) {

            APIRequest.Builder b = RequestBuilder.getBuilder();
            b.setPathIds(id);

            Bundle metadata = new Bundle();
            metadata.putBoolean("loadHistory", loadHistory);
            b.setMetadata(metadata);

            request(RequestType.GetUserGroups, b);
        }
    }

    /**
     * Takes the user id explicitly, so it can target any user. Callers must handle the declared
     * InterruptedException, although nothing in this body throws it.
     */
    public static void getUserOwnDiscussions(String id) throws InterruptedException {
        APIRequest.Builder reqBuilder = RequestBuilder.getBuilder();
        reqBuilder.setPathIds(id);
        request(RequestType.GetOwnUserGroup, reqBuilder);
    }

    /**
     * Path ids are the user id, then the group id; addUserGroup sends the same pair with the
     * AddGroup type.
     */
    public static void removeUserGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(getUserId(), groupId);
        request(RequestType.RemoveGroup, b);
    }

    public static void addUserGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(getUserId(), groupId);
        request(RequestType.AddGroup, b);
    }
    
    /**
     * Builds exactly the same request as getUserGroupMessages(groupId): the group id as path id
     * and again under the "groupId" metadata key.
     */
    public static void getSingleUserGroupMessage(final String groupId){
    	
    	MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setPathIds(groupId);
        
        Bundle metaData = new Bundle();
        metaData.putString("groupId", groupId);
        b.setMetadata(metaData);
        
        request(RequestType.GetGroupMessages, b);
    	
    }

    /**
     * Fetches the latest messages with no prior_to cursor; the group id is also stored in
     * metadata, mirroring the userId metadata in getDirectMessages.
     */
    public static void getUserGroupMessages(final String groupId){
        MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setPathIds(groupId);

        Bundle metaData = new Bundle();
        metaData.putString("groupId", groupId);
        b.setMetadata(metaData);

        request(RequestType.GetGroupMessages, b);

    }

    // A non-null lastSyncId retrieves the messages prior to that message.
    public static void getUserGroupMessages(final String groupId, final String lastSyncId){

        MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setPathIds(groupId);

        // With a null lastSyncId this matches the one-argument overload; otherwise the message id
        // goes out as prior_to, so passing "m42" asks for the page before message m42.
        if ( lastSyncId != null) {
            b.setQueryParameter("prior_to", lastSyncId);
        }

        Bundle metaData = new Bundle();
        metaData.putString("groupId", groupId);
        b.setMetadata(metaData);

        request(RequestType.GetGroupMessages, b);

    }

    /**
     * Shortcut for the signed-in user's own direct messages; a null id from getUserId() is passed
     * on unchanged.
     */
    public static void getDirectMessages() {
        getDirectMessages(getUserId());
    }

    public static void getDirectMessages(String userId) {
        MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setPathIds(userId);
        Bundle metaData = new Bundle();
        //we need to store useId in metadata because this is used to get direct messages for both the logged in user as well for others.
        metaData.putString("userId", userId);
        b.setMetadata(metaData);
        request(RequestType.GetUserDirectmessages, b);
    }

    public static void removeMessage(String messageId) {
        PageBuilder b = RequestBuilder.getPageBuilder();
        b.setPathIds(messageId);
        request(RequestType.RemoveMessage, b);
    }

    /**
     * A null text is sent as an empty string, and the photo field is set only when a URL is given,
     * so a photo-only message still carries text "". The caller's localId travels in metadata
     * beside the request.
     */
    public static void sendDirectMessage(String to, String text, String photoUrl, String localId) {
        MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setRecipient(to);
        b.setText(text == null? "" : text);
        if (photoUrl != null) {
            b.setPhotoUrl(photoUrl);
        }
        Bundle metaData = new Bundle();
        metaData.putString("localId", localId);
        b.setMetadata(metaData);
        request(RequestType.PutDirectmessages, b);
    }

    public static void reportUser(String userId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(userId);
        request(RequestType.FlagUser, b);
    }

    /**
     * The sync mark is sent as its decimal string, so 1700 becomes "1700"; the PageBuilder is used
     * here only for setLastSync.
     */
    public static void getInteractions(long lastSync) {
        PageBuilder b = RequestBuilder.getPageBuilder();
        b.setLastSync(String.valueOf(lastSync));
        request(RequestType.GetInteractions, b);
    }

    /**
     * Unlike sendDirectMessage, the text is passed through as given, null included, and the group
     * goes through setGroup rather than the path ids.
     */
    public static void sendDiscussionMessage(String groupId, String text, String photoUrl, String localId) {
        MessageBuilder b = RequestBuilder.getMessageBuilder();
        b.setGroup(groupId);
        b.setText(text);
        if (photoUrl != null) {
            b.setPhotoUrl(photoUrl);
        }
        Bundle metaData = new Bundle();
        metaData.putString("localId", localId);
        b.setMetadata(metaData);
        request(RequestType.PutMessage, b);
    }

    public static void likeMessage(String messsageId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(messsageId);
        request(RequestType.LikeMessage, b);
    }

    public static void reportMessage(String messageId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(messageId);
        request(RequestType.FlagMessage, b);
    }

    /**
     * Paging cursor: a null pageInfo or an empty next value requests the first page, otherwise
     * next is sent as pid. The page size is fixed at 15 here and in getFollowers.
     */
    public static void getFriends(PageInfo pageInfo) {
        PageBuilder b = RequestBuilder.getPageBuilder();
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.next)) {
            b.setPid(pageInfo.next);
        }
        b.setPageSize(15);
        request(RequestType.GetFriends, b);
    }

    public static void getFollowers(PageInfo pageInfo) {
        PageBuilder b = RequestBuilder.getPageBuilder();
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.next)) {
            b.setPid(pageInfo.next);
        }
        b.setPageSize(15);
        request(RequestType.GetFollowers, b);
    }

    /**
     * Status 1 and the gift swag type are fixed filters; there is no paging.
     */
    public static void getSwags() {
        SwagBuilder b = RequestBuilder.getSwagBuilder();
        b.setStatus(1);
        b.setType(OBVOMEX_SWAG_GIFT_TYPE);
        request(RequestType.GetSwags, b);
    }

    /**
     * Adds one unit of the given swag for the signed-in user; getUser() must be non-null here
     * because getId() is called on it directly.
     */
    public static void addUserSwag(String swagId) {
        SwagBuilder b = RequestBuilder.getSwagBuilder();
        b.setPathIds(getUser().getId());
        b.setQuantity(1);
        b.setSwag(swagId);
        request(RequestType.AddUserSwag, b);
    }

    /**
     * The user id goes into the path and also into metadata, as in getDirectMessages(userId).
     */
    public static void getSwags(String userId) {
        Bundle metaData = new Bundle();
        metaData.putString("userId", userId);
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(userId);
        b.setMetadata(metaData);
        request(RequestType.GetUserSwags, b);
    }

    /**
     * Same cursor rule as getFriends, but no page size is set here.
     */
    public static void getChannels(PageInfo pageInfo) {
        PageBuilder b = RequestBuilder.getPageBuilder();
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.next)) {
            b.setPid(pageInfo.next);
        }
        request(RequestType.GetChannels, b);
    }

    /**
     * Shared sender for every void method: it builds the request and passes it to IClient.request
     * with TAG. Nothing comes back to the caller, so code that needs the outcome uses the
     * requestSync methods further down.
     */
    private static void request(RequestType method, APIRequest.Builder builder) {
        IClient client = getApiClient();
        client.request(method, builder.build(), TAG);
    }

    public static void reportGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(groupId);
        request(RequestType.FlagGroup, b);
    }

    public static void getDiscussionGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(groupId);
        request(RequestType.GetGroup, b);
    }

    /**
     * Sends UpdateUser for the signed-in user carrying only the badge id; updateUserCommunity uses
     * the same request type with a community id instead.
     */
    public static void updateUserBadge(String badgeId) {
        UserBuilder b = RequestBuilder.getUserBuilder();
        b.setPathIds(getUser().getId());
        b.setBadgeId(badgeId);
        request(RequestType.UpdateUser, b);
    }
    
    /**
     * Sends GetCommunity with no community id, the same type requestCommunity sends with one; the
     * GetTags request type is sent only by reallyGetTags.
     */
    public static void getTags(){
    	APIRequest.Builder b = RequestBuilder.getBuilder();
        request(RequestType.GetCommunity, b);
    }
    
    public static void reallyGetTags(){
    	APIRequest.Builder b = RequestBuilder.getBuilder();
        request(RequestType.GetTags, b);
    }
    
    /**
     * Key, ACL and content type are passed through as given; the reply is not returned here.
     */
    public static void getS3Key(String key, String acl, String contentType){
    	S3KeyBuilder b = RequestBuilder.getS3KeyBuilder();
    	b.setKey(key);
    	b.setAcl(acl);
    	b.setContentType(contentType);
    	
    	request(RequestType.GetS3Key, b);
    }

    /**
     * The user id is read from AppSession rather than the user manager, and the whole community is
     * attached as metadata through toBundle; removeUserCommunity builds the identical request with
     * the remove type.
     */
    public static void addUserCommunity(Community community){
        String userId = AppSession.getInstance().getMainUser().getId();
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(userId, community.getId());
        b.setMetadata(community.toBundle());
        request(RequestType.AddUserCommunity, b);
    }

    public static void removeUserCommunity(Community community){
        String userId = AppSession.getInstance().getMainUser().getId();
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(userId, community.getId());
        b.setMetadata(community.toBundle());
        request(RequestType.RemoveUserCommunity, b);
    }
    
    /**
     * Takes the user id as an argument instead of reading the session, so it can update any user's
     * community.
     */
    public static void updateUserCommunity(String userId, String communityId){
        UserBuilder b = RequestBuilder.getUserBuilder();
        b.setPathIds(userId);
        b.setCommunity(communityId);
        request(RequestType.UpdateUser, b);
    }
    
    public static void requestCommunity(String communityId){
    	CommunityBuilder b = RequestBuilder.getCommunityBuilder();
        b.setCommunityId(communityId);
        request(RequestType.GetCommunity, b);
    }

    /**
     * Blocks the calling thread on the ObvoMex client. The token string is read straight off
     * getAccessToken(), and the client id from AppDelegate forms the path.
     */
    public static Response requestGetCities() {

        GetCityRequestBuilder b = RequestBuilder.getCityRequestBuilder();
        b.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        b.setPathIds(AppDelegate.getInstance().getClientId());

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCities, b.build());
        return res;

    }
    /**
     * The caller supplies the token; whatever requestSync returns, success or failure, is passed
     * back.
     */
    public static Response getVideoPriorityList(String Token) {
        GetVideoAnimation v = RequestBuilder.getVideoAnimationBuilder();
        v.setAccessToken(Token);
        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetVideoAnimations,v.build());
        return res;
    }

    /**
 * Retrieve the current news feed from the server using the specified parameters.
 * @param accessToken Access token
 * @param pageNumber The current page number.
 * @param cardTypes A list of card types to get.
 * @param searchQuery (optional) Search term to filter the feed by.
 * @param latitude (optional)
 * @param longitude (optional)
 * @param age (optional)
 * @param gender (optional)
 * @param onlyMainFeed Boolean value indicating if all cards or only the main feed cards are to be returned.
 * @return The NewsFeedResponse on success, otherwise the failed response of the feed or discussion group request.
 */

public static Response getNewsFeed(String accessToken, String pageNumber, List<String> cardTypes, String searchQuery, String latitude, String longitude, String age, String gender, boolean onlyMainFeed) {
    NewsFeedRequestBuilder b = RequestBuilder.getNewsFeedRequestBuilder();
    b.setAccessToken(accessToken);
    b.setPageNumber(pageNumber);
    b.setCardTypes(cardTypes);

    // When onlyMainFeed is false, setMainFeedOnly is skipped and only the card types set above
    // shape the selection.
    if (onlyMainFeed) {
        b.setMainFeedOnly();
    }

    // Location is sent only when both coordinates are present; a latitude without a longitude is
    // dropped.
    if (latitude != null && longitude != null) {
        b.setLocation(latitude, longitude);
    }

    if (age != null) {
        b.setAge(age);
    }

    if (gender != null) {
        b.setGender(gender);
    }

    // The OS field is fixed to "android", as in the other location-aware requests in this class.
    b.setDeviceOs("android");

    if (!StringUtils.isBlank(searchQuery)) {
        b.setSearchQuery(searchQuery);
    }

    Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexNewsFeed, b.build());

    // A failed feed response is returned as is, with no alt-group lookup.
    if (!res.isSuccess()) {
        return res;
    }

    NewsFeedResponse response = (NewsFeedResponse) res;

    // Cards are indexed by id so each alt group can be matched back in one lookup. Hashtable
    // rejects null keys, so every card needs an id. With duplicate ids, the later card replaces
    // the earlier one in the map, so only it receives the merged counts, while the id list still
    // holds both entries.
    Dictionary<String, NewsFeedItem> aftyIdNewsFeedItemMap = new Hashtable<String, NewsFeedItem>();
    List<String> aftyIds = new ArrayList<String>();
    for (NewsFeedItem item : response.getCards()) {
        aftyIdNewsFeedItemMap.put(item.getId(), item);
        aftyIds.add(item.getId());
    }

    // A second request, on the main API client, fetches the discussion groups tied to these card
    // ids; if it fails, that failure is returned and the feed already loaded is discarded.
    res = getAltGroups(aftyIds);
    if (!res.isSuccess()) {
        return res;
    }

    // A successful alt-group response is itself a List of AltGroup.
    List<AltGroup> groups = (List<AltGroup>) res;

    // Each group's altId points back to a card. For example, cards "a" and "b" with one group
    // whose altId is "a" give card a that group's id, comment count and like count, while b keeps
    // its own values. The cards are changed in place, so the returned response carries the merged
    // values.
    for (AltGroup g : groups) {
        NewsFeedItem item = aftyIdNewsFeedItemMap.get(g.getAltId());
        item.setAftyDiscussionId(g.getId());
        item.setTotalComments(g.getMessagesCount());
        item.setTotalLikes(g.getLikes());
    }

    return response;
}



/**
 * Fetches a token first and returns the token response itself on failure. On success the gallery
 * id is the path id and the page number goes through the news-feed builder; no location,
 * demographics or OS field is sent.
 */
public static Response getGalleryDetail(String  _id, String pageNumber)
{
    Response res = ObvoMexOAuthManager.getAccessToken();


    if (res.isSuccess()) {

        OAuthAccessToken token = (OAuthAccessToken) res;
        String atoken = token.getAccessToken();

        NewsFeedRequestBuilder b = RequestBuilder.getNewsFeedRequestBuilder();
        b.setAccessToken(atoken);
        b.setPageNumber(pageNumber);
        b.setPathIds(_id);

        res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetGalleryDetail, b.build());

    }
    return res;
}

    /**
     * Same flow as getNewsFeed for the home-screen list: the ObvoMex client id from AppSession is
     * the path id, and no page, card types or search query are sent.
     */
    public static Response getHomeScreenFeeds(String accessToken, String latitude, String longitude, String age, String gender) {
        NewsFeedRequestBuilder b = RequestBuilder.getNewsFeedRequestBuilder();
        b.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        b.setAccessToken(accessToken);

        if (latitude != null && longitude != null) {
            b.setLocation(latitude, longitude);
        }

        if (age != null) {
            b.setAge(age);
        }

        if (gender != null) {
            b.setGender(gender);
        }

        b.setDeviceOs("android");

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHomeScreenFeedList, b.build());

        if (!res.isSuccess()) {
            return res;
        }

        NewsFeedResponse response = (NewsFeedResponse) res;

        // Same card-to-alt-group merge as in getNewsFeed: a failed lookup replaces the result, and
        // matching cards get discussion id, comment count and like count.
        Dictionary<String, NewsFeedItem> aftyIdNewsFeedItemMap = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        for (NewsFeedItem item : response.getCards()) {
            aftyIdNewsFeedItemMap.put(item.getId(), item);
            aftyIds.add(item.getId());
        }

        res = getAltGroups(aftyIds);
        if (!res.isSuccess()) {
            return res;
        }

        List<AltGroup> groups = (List<AltGroup>) res;

        for (AltGroup g : groups) {
            NewsFeedItem item = aftyIdNewsFeedItemMap.get(g.getAltId());
            item.setAftyDiscussionId(g.getId());
            item.setTotalComments(g.getMessagesCount());
            item.setTotalLikes(g.getLikes());
        }

        return response;
    }

/**
 * A successful reply is cast to QuizDetailResponse and returned as the same object; failures come
 * back as they arrived.
 */
public  static  Response getquizDetail(String accessToken, String  _id)
{
    QuizDetailBuilder b = RequestBuilder.getquizDetailRequestBuilder();
    b.setAccessToken(accessToken);
    b.setPathIds(_id);
    Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexQuizDetail, b.build());

    if (res.isSuccess()) {
        QuizDetailResponse response = (QuizDetailResponse) res;
        return response;
    }
    return res;
}

    /**
     * Token first; the challenge id and the token string both go into the path, in that order. A
     * failed token response is returned in place of a challenge result.
     */
    public static Response getChallengeSteps(int challengeId){

        final Response tokenResponse = ObvoMexOAuthManager.getAccessToken();

        if (tokenResponse.isSuccess()){

            APIRequest.Builder b = RequestBuilder.getBuilder();
            b.setPathIds(challengeId, ((OAuthAccessToken)tokenResponse).getAccessToken());

            return  AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexChallengeSteps, b.build());

        }

        return tokenResponse;

    }

    /**
     * Runs getChallengeSteps on a new thread and posts the result to the main thread; with a null
     * listener the request still runs and its result is dropped.
     */
    public static void getChallengeStepsAsync(final int challengeId, final OnResultListener<Response> resultListener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getChallengeSteps(challengeId);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Same token-then-request shape as getChallengeSteps, with the entered code as a third path
     * id; code must be non-null because replaceAll is called on it.
     */
    public static Response verifyChallengeCode(int challengeId, String code){

        final Response tokenResponse = ObvoMexOAuthManager.getAccessToken();

        if (tokenResponse.isSuccess()){

            APIRequest.Builder b = RequestBuilder.getBuilder();
            // Only spaces are escaped, as %20, before the code goes into the path: "AB 12" becomes
            // "AB%2012", while every other character is sent unchanged.
            String encodedCode = code.replaceAll(" ", "%20");
            b.setPathIds(challengeId, ((OAuthAccessToken)tokenResponse).getAccessToken(), encodedCode);

            return  AppDelegate.getObvoMexApiClient().requestSync(RequestType.ObvoMexValidateChallengeCode, b.build());

        }

        return tokenResponse;

    }

    public static void verifyChallengeCodeAsync(final int challengeId, final String code, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = verifyChallengeCode(challengeId, code);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Path ids are the signed-in user's id and the content id. String.valueOf returns a String
     * argument as given, except that null becomes "null".
     */
    public static Response addUserUnlockedContent(String unlockedContentId){

        APIRequest.Builder b = RequestBuilder.getBuilder();

        String userId = AppSession.getInstance().getMainUser().getId();
        b.setPathIds(userId, String.valueOf(unlockedContentId));

        return getApiClient().requestSync(RequestType.UnlockContent, b.build());

    }


    public static void addUserUnlockedContentAsync(final String unlockedContentId, final OnResultListener<Response> resultListener){

        new Thread(new Runnable() {

            @Override
            public void run() {

                final Response response = addUserUnlockedContent(unlockedContentId);

                // Unlike the other wrappers, the result is posted even without a listener, because
                // a successful unlock also sends the ACTION_USER_UNLOCKED_CONTENT_CHANGED
                // broadcast on the main thread, before the listener runs.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (response.isSuccess()) {
                            Intent unlockedBroadcast = new Intent(RestContext.ACTION_USER_UNLOCKED_CONTENT_CHANGED);
                            AppDelegate.getInstance().getContext().sendBroadcast(unlockedBroadcast);
                        }

                        if (resultListener != null) {
                            resultListener.onResult(response);
                        }

                    }
                });

            }

        }).start();

    }

    /**
     * Looks up discussion groups by a list of external ids on the main API client; the three feed
     * loaders call it to merge group data into their cards.
     */
    public static Response getAltGroups(List<String> obvomexIds) {
        RequestBuilder.AltGroupsBuilder b = RequestBuilder.getAltGroupsBuilder();
        b.setObvoMexDiscussionIds(obvomexIds);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetAltGroups, b.build());
    }

    /**
     * The listener runs directly on the worker thread, not through uiHandler, so it must not touch
     * views itself.
     */
    public static void getAltGroupsAsync(final List<String> obvomexIds, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getAltGroups(obvomexIds);

                if (resultListener != null) {
                    resultListener.onResult(response);
                }

            }
        }).start();

    }

    /**
     * Blocking single-group fetch on the main client; the void getDiscussionGroup sends the same
     * request type without returning it.
     */
    public static Response getGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetGroup, b.build());
    }

    /**
     * Creates the backing discussion group lazily. When the card has no discussion id,
     * createAltGroup makes one and its id is stored on the card before the like is sent. A card
     * that already has an id goes straight to likeGroup, so repeated likes reuse one group. A
     * failed creation is returned without liking.
     */
    public static Response likeNewsFeedItem(final NewsFeedItem item) {

        String aftyDiscussionId = item.getAftyDiscussionId();

        if (StringUtils.isBlank(aftyDiscussionId)) {

            final Response groupResponse = createAltGroup(item);

            if (!groupResponse.isSuccess()) {
                return groupResponse;
            }

            Group group = (Group) groupResponse;
            aftyDiscussionId = group.getId();
            item.setAftyDiscussionId(group.getId());

        }

        final Response likeResponse = likeGroup(aftyDiscussionId);
        if (!likeResponse.isSuccess()) {
        }

        return likeResponse;

    }

    /**
     * Same lazy create-then-like sequence as likeNewsFeedItem, applied to a gallery photo.
     */
    public static Response likePhotoGalleryItem(final CoverPhotoBean item) {

        String aftyDiscussionId = item.getAftyDiscussionId();

        if (StringUtils.isBlank(aftyDiscussionId)) {

            final Response groupResponse = createAltGroup(item);

            if (!groupResponse.isSuccess()) {
                return groupResponse;
            }

            Group group = (Group) groupResponse;
            aftyDiscussionId = group.getId();
            item.setAftyDiscussionId(group.getId());

        }

        final Response likeResponse = likeGroup(aftyDiscussionId);
        if (!likeResponse.isSuccess()) {
        }

        return likeResponse;

    }

    /**
     * The group name defaults to "Check out this photo" unless the photo has a caption. The photo
     * id becomes the alt id by string concatenation, so an id of 17 becomes "17". Summary and URL
     * are sent empty; the general createAltGroup swaps the empty summary for "ContentSummary".
     */
    public static Response createAltGroup(final CoverPhotoBean photo){

        String name = "Check out this photo";

        if ((!StringUtils.isBlank(photo.getImage_caption()))) {
            name = photo.getImage_caption();
        }

        Response groupResponse = createAltGroup(name, (""+photo.get_id()), "", "", false);

        if (groupResponse.isSuccess()) {

            Group group = (Group) groupResponse;
            photo.setAftyDiscussionId(group.getId());

            String discussionImageUrl = "";

            if (!StringUtils.isBlank(discussionImageUrl)) {

                ImageLoader.getInstance().loadImage(discussionImageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if (loadedImage != null) {

                            int cropWidth = (int) AppDelegate.getInstance().getContext().getResources().getDimension(R.dimen.group_crop_width);
                            int cropHeight = (int) AppDelegate.getInstance().getContext().getResources().getDimension(R.dimen.group_crop_height);

                            Bitmap thumbnail;

                            if (loadedImage.getWidth() <= cropWidth) {
                                thumbnail = loadedImage;
                            } else {
                                thumbnail = Bitmap.createBitmap(loadedImage, 0, 0, cropWidth, cropHeight);
                            }

                            String imgUrl = ImageUtils.saveBitmap(loadedImage, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group");
                            String thmUrl = ImageUtils.saveBitmap(thumbnail, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group_thumb");

                            AWSImageManager.uploadImageFullForId(imgUrl, group.getId(), true);
                            AWSImageManager.uploadImageForId(thmUrl, group.getId(), true);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }

        }
        return groupResponse;
    }

    /**
     * Creates the group from the card's title, id, description and URL without a creator, and
     * records the new group id on the card. If the card has a discussion image, it starts loading
     * it. The group response is returned as soon as the load starts, so the image outcome never
     * changes the result. getContent() must be non-null.
     */
    public static Response createAltGroup(final NewsFeedItem newsFeedItem) {

        final Response groupResponse = createAltGroup(newsFeedItem.getDisplayTitle(), newsFeedItem.getId(), newsFeedItem.getContent().getDescription(), newsFeedItem.getContent().getUrl(), false);

        if (groupResponse.isSuccess()) {

            Group group = (Group) groupResponse;
            newsFeedItem.setAftyDiscussionId(group.getId());

            String discussionImageUrl = newsFeedItem.getAftyDiscussionImageUrl();

            if (!StringUtils.isBlank(discussionImageUrl)) {

                // ImageLoader calls back after this method has returned; with empty failure and
                // cancel callbacks, an image that fails to load simply leaves the group without
                // one.
                ImageLoader.getInstance().loadImage(discussionImageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if (loadedImage != null) {

                            // getDimension returns pixels as a float, and the cast truncates, so
                            // 240.7 becomes 240.
                            int cropWidth = (int) AppDelegate.getInstance().getContext().getResources().getDimension(R.dimen.group_crop_width);
                            int cropHeight = (int) AppDelegate.getInstance().getContext().getResources().getDimension(R.dimen.group_crop_height);

                            Bitmap thumbnail;

                            // Images no wider than the crop width are used whole as the thumbnail.
                            // Wider ones are cut from the top-left corner, with the height clamped
                            // to the image: a 300x200 crop of an 800x150 image yields 300x150.
                            if (loadedImage.getWidth() <= cropWidth) {
                                thumbnail = loadedImage;
                            } else {
                                thumbnail = Bitmap.createBitmap(loadedImage, 0, 0, cropWidth, Math.min(cropHeight, loadedImage.getHeight()));
                            }

                            // Both bitmaps are written to the picker directory under fresh UUID
                            // names, so repeated loads do not collide. They are then uploaded
                            // under the group id: the full image and the thumbnail through
                            // separate AWSImageManager calls.
                            String imgUrl = ImageUtils.saveBitmap(loadedImage, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group");
                            String thmUrl = ImageUtils.saveBitmap(thumbnail, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group_thumb");

                            AWSImageManager.uploadImageFullForId(imgUrl, group.getId(), true);
                            AWSImageManager.uploadImageForId(thmUrl, group.getId(), true);

                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }

        }

        return groupResponse;

    }

    /**
     * Normalizes the fields before sending. A name of 100 or more characters is cut to its first
     * 99, so a 150-character title becomes 99 characters while a 99-character one is kept. A null
     * or empty name becomes "Title", and a null or empty summary becomes "ContentSummary". The
     * content URL is passed through untouched, empty or null.
     */
    public static Response createAltGroup(String name, String uniqueId, String contentSummary, String contentUrl, boolean addCreator) {

        if (name != null && name.length() >= 100) {
            name = name.substring(0, 99);
        }

        if (name == null || (name != null && name.length() == 0)) {
            name = "Title";
        }

        if (contentSummary == null || (contentSummary != null && contentSummary.length() == 0)) {
            contentSummary = "ContentSummary";
        }

        GroupBuilder b = RequestBuilder.getGroupBuilder();
        // With addCreator set, the signed-in user from AppSession is recorded as creator; every
        // caller in this class passes false.
        if (addCreator) {
            b.setCreatedBy(AppSession.getInstance().getMainUser().getId());
        }
        b.setAltId(uniqueId);
        b.setName(name);
        b.setContentSummary(contentSummary);
        b.setContentUrl(contentUrl);

        return AppDelegate.getAPIClient().requestSync(RequestType.PutGroup, b.build());
    }

    /**
     * Blocking like on a group through the main client; both like flows call it once they know the
     * group id.
     */
    public static Response likeGroup(String groupId) {
        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, b.build());
    }

    /**
     * Reads the signed-in user's subscriptions synchronously; the wrapper below delivers the same
     * result on the main thread.
     */
    public static Response getUserSubscriptions() {

        APIRequest.Builder b = RequestBuilder.getBuilder();
        b.setPathIds(AppSession.getInstance().getMainUser().getId());

        return AppDelegate.getAPIClient().requestSync(RequestType.GetSubscriptions, b.build());

    }

    public static void getUserSubscriptionsAsync(final OnResultListener<Response> resultListener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getUserSubscriptions();

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Works as an upsert. The builder, already holding order id and expiry, is first sent as a
     * GetSubscriptions read. An empty list leads to AddSubscription with that builder; otherwise
     * the first subscription's id is appended to the path and UpdateSubscription is sent. A failed
     * read is returned without any write.
     */
    public static Response saveUserSubscription(String orderId, long expires) {

        UserSubscriptionBuilder b = RequestBuilder.getUserSubscriptionBuilder();
        b.setPathIds(AppSession.getInstance().getMainUser().getId());
        b.setOrderId(orderId);
        b.setExpires(expires);

        Response response = getApiClient().requestSync(RequestType.GetSubscriptions, b.build());

        if (response.isSuccess()){

            ResponseList<UserSubscription> subs = (ResponseList<UserSubscription>) response;

            if (subs.size() == 0) {

                // No user subscription so add a new one with the given order and expiry date.
                response = AppDelegate.getAPIClient().requestSync(RequestType.AddSubscription, b.build());

            } else {

                // Update the first user subscription
                String usid = subs.get(0).getId();

                // Resetting the path ids to user plus subscription targets a single record: user
                // u1 with subscriptions [s9, s3] updates s9 only, and later entries are left
                // alone.
                b.setPathIds(AppSession.getInstance().getMainUser().getId(), usid);

                response = getApiClient().requestSync(RequestType.UpdateSubscription, b.build());

            }

        }

        return response;

    }


    public static void saveUserSubscriptionAsync(final String orderId, final long expires, final OnResultListener<Response> resultListener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = saveUserSubscription(orderId, expires);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Loads a user by id; getUserFormUserName sends the same GetUser request with a user name in
     * the path instead.
     */
    public static Response getUser(String userID){

        APIRequest.Builder reqBuilder = RequestBuilder.getBuilder();
        reqBuilder.setPathIds(userID);

        return getApiClient().requestSync(RequestType.GetUser, reqBuilder.build());

    }

    public static Response getUserFormUserName(String userName){
        APIRequest.Builder reqBuilder = RequestBuilder.getBuilder();
        reqBuilder.setPathIds(userName);

        return getApiClient().requestSync(RequestType.GetUser, reqBuilder.build());
    }

    public static void getUserAsync(final String userID, final OnResultListener<Response> listener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getUser(userID);

                if (listener != null){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }
    public static void getUserFromUserNameAsync(final String userName, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getUserFormUserName(userName);

                if (listener != null){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sequence: get a token, deduct the reward's point cost through CoinManager, redeem on the
     * server, then record the reward as unlocked content. Any failing step returns its own
     * response, and only a failed redemption gives the coins back.
     */
    public static  Response redeemUserReward(String userId, NewsFeedItem item){


        Response response = ObvoMexOAuthManager.getAccessToken();

        if (!response.isSuccess()) {
            return response;
        }

        OAuthAccessToken token = (OAuthAccessToken) response;

        String apiToken = token.getAccessToken();

        // Deduct the reward's point cost from the user's coin balance.
        response = CoinManager.decrementUserBalance(item.getContent().getPointCost());
        if (!response.isSuccess()) {
            return response;
        }

        // The content id, as a string, is both the redemption target and the unlocked-content id.
        String rewardId = String.valueOf(item.getContent().getId());

        RequestBuilder.RedeemRewardBuilder b = RequestBuilder.getRedeemRewardBuilder();
        b.setPathIds(apiToken);
        b.setRedemption(userId, rewardId);

        response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.RedeemReward, b.build());

        if (!response.isSuccess()) {
            // Return the deducted coins since the reward was not redeemed.
            CoinManager.incrementUserBalance(item.getContent().getPointCost(), false);
            return response;
        }

        // After a successful redemption, add the reward to the user's unlocked content.
        MainUser user = AppSession.getInstance().getMainUser();
        // An already unlocked reward skips the second server call and the redemption response is
        // returned. Otherwise the unlock response is returned, and the id is added to the
        // in-memory user only after the server accepts it. A failed unlock returns its response
        // with the coins still deducted.
        if (!user.hasUnlockedContent(rewardId)) {
            response = addUserUnlockedContent(rewardId);
            if (!response.isSuccess()) {
                return response;
            }
            user.addUnlockedContent(rewardId);
        }

        return response;

    }

    public static void redeemUserRewardAsync(final String userId, final NewsFeedItem item, final OnResultListener<Response> listener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = redeemUserReward(userId, item);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * The caller builds the whole request; this only picks PutUser and blocks until the main
     * client answers.
     */
    public static Response registerUser(APIRequest request) {
        return AppDelegate.getAPIClient().requestSync(RequestType.PutUser, request);
    }

    public static void registerUserAsync(final APIRequest request, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = registerUser(request);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same shape as registerUser, using the UserLogin request type.
     */
    public static Response loginUser(APIRequest request) {
        return AppDelegate.getAPIClient().requestSync(RequestType.UserLogin, request);
    }

    public static void loginUserAsync(final APIRequest request, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = loginUser(request);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends GetUser with the caller's prebuilt request and passes the extra tag
     * "appdelegate_get_user" to requestSync.
     */
    public static void getuserAsync(final APIRequest request, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUser, request,"appdelegate_get_user");

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Token first, returned unchanged on failure; the featured feed id is a builder field rather
     * than a path id.
     */
    public static Response getFeedFilters(int featuredFeedId) {

        Response res = ObvoMexOAuthManager.getAccessToken();

        if (!res.isSuccess()) {
            return res;
        }

        OAuthAccessToken token = (OAuthAccessToken) res;

        String apiToken = token.getAccessToken();
        RequestBuilder.FilterTypeBuilder b = RequestBuilder.getFilterTypeBuilder();
        b.setAccessToken(apiToken);
        b.setFeaturedFeedId(featuredFeedId);

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeedFilters, b.build());

    }

    public static void getFeedFiltersAsync(final int featuredFeedId ,final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getFeedFilters(featuredFeedId);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs getCTAButtonData on a new thread and posts the result, if there is a listener, to the
     * main thread.
     */
    public static void getCTAButtonDataAsync(final String latitude, final String longitude, final String age, final String gender ,final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getCTAButtonData(latitude,longitude,age,gender);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same optional-field rules as the feed requests: location only with both coordinates, age and
     * gender only when non-null, and the OS fixed to "android". The ObvoMex client id from
     * AppSession is the path.
     */
    public static Response getCTAButtonData(String latitude, String longitude, String age, String gender){
        Response res = ObvoMexOAuthManager.getAccessToken();
        if (!res.isSuccess()) {
            return res;
        }
        OAuthAccessToken token = (OAuthAccessToken) res;
        String apiToken = token.getAccessToken();
        CTAButttonBuilder b = RequestBuilder.getCTAButtonBuilder();
        b.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        b.setAccessToken(apiToken);
        if (latitude != null && longitude != null) {
            b.setLocation(latitude, longitude);
        }

        if (age != null) {
            b.setAge(age);
        }

        if (gender != null) {
            b.setGender(gender);
        }

        b.setDeviceOs("android");

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCTAButtonData, b.build());
    }

    public static void getClientInfoAsync(final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getClientInfo();
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The token string is the only path id; a failed token response is returned in place of client
     * info.
     */
    public static Response getClientInfo() {

        Response res = ObvoMexOAuthManager.getAccessToken();

        if (res.isSuccess()) {
            OAuthAccessToken token = (OAuthAccessToken) res;
            String apiToken = token.getAccessToken();
            APIRequest.Builder b = RequestBuilder.getBuilder();


            b.setPathIds(apiToken);

            res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexClientInfo, b.build());
        }
        return res;
    }

    /**
     * Toggles the follow state using the cached FriendStatus. A friend or an already followed user
     * gets UnfollowUser; any other status, null included, gets FollowUser. The status on userInfo
     * is left unchanged here.
     */
    public static  Response followUser(MainUser userInfo) {

        FriendStatus status = userInfo.getFriendStatus();

        Response retRes;

        if (status == FriendStatus.FriendStatusFriends || status == FriendStatus.FriendStatusIFollow) {

            APIRequest.Builder b = RequestBuilder.getBuilder();
            b.setPathIds(userInfo.getId());
            retRes = AppDelegate.getAPIClient().requestSync(RequestType.UnfollowUser, b.build());

        } else {

            APIRequest.Builder b = RequestBuilder.getBuilder();
            b.setPathIds(userInfo.getId());

            retRes = AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, b.build());

        }

        return retRes;

    }

    public static void followUserAsync(final MainUser userInfo, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = followUser(userInfo);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The listener is posted to the main thread; with a null listener the blocking call still
     * runs.
     */
    public static void getFriendsAsync(final String userID, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getFriends(userID);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocking overload for a given user id with no paging, unlike the void PageInfo version,
     * which sets no user id.
     */
    public static Response getFriends(String userID) {

        APIRequest.Builder reqBuilder = RequestBuilder.getBuilder();
        reqBuilder.setPathIds(userID);

        return getApiClient().requestSync(RequestType.GetFriends, reqBuilder.build());

    }
    public static void getFollowingAsync(final String userID, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getFollowing(userID);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The following list comes from the GetUserFriends request type, not GetFriends.
     */
    public static Response getFollowing(String userID) {

        APIRequest.Builder reqBuilder = RequestBuilder.getBuilder();
        reqBuilder.setPathIds(userID);

        return getApiClient().requestSync(RequestType.GetUserFriends, reqBuilder.build());

    }

    /**
     * Despite the name, it only runs getHtmlWidgetForHome on a new thread and posts the result to
     * the main thread.
     */
    public static void getHtmlWidget(final String latitude, final String longitude, final String age, final String gender, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getHtmlWidgetForHome(latitude,longitude,age,gender);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }

        }).start();

    }

    /**
     * Token first; on success the widget request carries the ObvoMex client id as path plus the
     * usual optional location, age and gender and the "android" OS field.
     */
    public static Response getHtmlWidgetForHome(String latitude, String longitude, String age, String gender){

        final Response tokenResponse = ObvoMexOAuthManager.getAccessToken();

        if  (tokenResponse.isSuccess()) {

            OAuthAccessToken token = (OAuthAccessToken) tokenResponse;
            String apiToken = token.getAccessToken();
            HtmlWidgetBuilder b = RequestBuilder.getHtmlWidgetBuilder();
            b.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
            b.setAccessToken(apiToken);
            if (latitude != null && longitude != null) {
                b.setLocation(latitude, longitude);
            }

            if (age != null) {
                b.setAge(age);
            }

            if (gender != null) {
                b.setGender(gender);
            }

            b.setDeviceOs("android");

            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHtmlWidget, b.build());

        }

        return tokenResponse;

    }


    /**
     * Credits the poll's points to the coin balance before the vote is sent. A total of "25" adds
     * 25, while a null or non-numeric value is caught and adds 0, with incrementUserBalance still
     * called. A failed credit stops the flow; otherwise the vote result is returned whether or not
     * it succeeded.
     */
    public static Response setPollsData(long optionId, String userId, NewsFeedItem item)
    {

        Response res = ObvoMexOAuthManager.getAccessToken();

        if (!res.isSuccess()) {
            return res;
        }

        OAuthAccessToken token = (OAuthAccessToken) res;
        String apiToken = token.getAccessToken();

        int points = 0;
        try {
            points = Integer.parseInt(item.getContent().getTotal_points());
        }
        catch (Exception e){

        }

        res = CoinManager.incrementUserBalance(points, false);

        if (!res.isSuccess()){
            return  res;
        }



        String pollId = String.valueOf(item.getContent().getId());

        // The poll id is the content id in the path, and the vote body pairs the user id with the
        // chosen option id.
        PollsVoteBuilder b = RequestBuilder.getPollsVoteBuilder();
        b.setAccessToken(apiToken);
        b.setPathIds(pollId);
        b.setVoteData(userId,optionId);

        res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.PollsVote, b.build());
        if (!res.isSuccess()) {
            return res;
        }
            return res;


    }
    /**
     * Token first; the given user id is the path and the token a builder field.
     */
    public static Response getForcUpdateDataResponse(String userId){
        final Response tokenResponse = ObvoMexOAuthManager.getAccessToken();

        if (tokenResponse.isSuccess()){
            OAuthAccessToken token = (OAuthAccessToken) tokenResponse;
            String apiToken = token.getAccessToken();
            ForceUpdateDataBuilder b = RequestBuilder.getForceUpdateDataBuilder();
            b.setPathIds(userId);
            b.setAccessToken(apiToken);
            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetForceUpdateData, b.build());
        }
        return  tokenResponse;
    }

    /**
     * Runs setPollsData on a new thread, so the coin credit and the vote both happen off the main
     * thread; only the result is posted back.
     */
    public static void pollsVotyeAsync(final long optionId, final String userId, final NewsFeedItem item,final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = setPollsData(optionId,userId, item);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Featured-feed variant of getNewsFeed: the feed id is a path id, there is no main-feed flag,
     * and the same card-to-alt-group merge follows, with the same null-id and duplicate-id rules.
     */
    public static Response getFeaturedFeeds(String accessToken, String pageNumber, int _id, List<String> cardTypes, String searchQuery, String latitude, String longitude, String age, String gender){
        FeaturedFeedBuilder b = RequestBuilder.getFeaturedFeedRequestBuilder();
        b.setAccessToken(accessToken);
        b.setPageNumber(pageNumber);
        b.setCardTypes(cardTypes);
        b.setPathIds(_id);

        if (!StringUtils.isBlank(searchQuery)) {
            b.setSearchQuery(searchQuery);
        }

        if (latitude != null && longitude != null) {
            b.setLocation(latitude, longitude);
        }

        if (age != null) {
            b.setAge(age);
        }

        if (gender != null) {
            b.setGender(gender);
        }

        b.setDeviceOs("android");

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedDetails, b.build());

        if (!res.isSuccess()) {
            return res;
        }

        NewsFeedResponse response = (NewsFeedResponse) res;

        Dictionary<String, NewsFeedItem> aftyIdNewsFeedItemMap = new Hashtable<String, NewsFeedItem>();
        List<String> discussionIds = new ArrayList<String>();
        for (NewsFeedItem item : response.getCards()) {
            aftyIdNewsFeedItemMap.put(item.getId(), item);
            discussionIds.add(item.getId());
        }

        res = getAltGroups(discussionIds);
        if (!res.isSuccess()) {
            return res;
        }

        List<AltGroup> groups = (List<AltGroup>) res;

        for (AltGroup g : groups) {
            NewsFeedItem item = aftyIdNewsFeedItemMap.get(g.getAltId());
            item.setAftyDiscussionId(g.getId());
            item.setTotalComments(g.getMessagesCount());
            item.setTotalLikes(g.getLikes());
        }

        return response;

    }


    public static void getFeaturedFeedListAsync(final String latitude, final String longitude, final String age, final String gender, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Use the cached response if there is one.
                final Response cachedResponse = AppSession.getInstance().getFeaturedFeedsResponse();

                // Only an empty cache triggers a network call. A cached response is handed back
                // without regard to the location or demographics passed in, so those arguments
                // matter only until the first successful load.
                if (cachedResponse == null){

                    final Response response = getFeedListing(latitude, longitude, age, gender);

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The response is cached on the main thread and only on success,
                                // so a failure leads to a fresh request next time. With a null
                                // listener nothing is posted, so even a successful result is not
                                // cached.
                                if (response.isSuccess()){
                                    AppSession.getInstance().setFeaturedFeedsResponse(response);
                                }

                                resultListener.onResult(response);

                            }
                        });

                    }


                } else {

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                resultListener.onResult(cachedResponse);

                            }
                        });
                    }

                }

            }
        }).start();

    }


    /**
     * Token first; on success it requests the featured-feed list with the optional location, age,
     * gender and "android" OS fields and no path id.
     */
    public static Response getFeedListing(String latitude, String longitude, String age, String gender){

        Response res = ObvoMexOAuthManager.getAccessToken();

        if (res.isSuccess()) {

            OAuthAccessToken token = (OAuthAccessToken) res;
            String accessToken = token.getAccessToken();
            NewsFeedRequestBuilder b = RequestBuilder.getNewsFeedRequestBuilder();
            b.setAccessToken(accessToken);

            if (latitude != null && longitude != null) {
                b.setLocation(latitude, longitude);
            }

            if (age != null) {
                b.setAge(age);
            }

            if (gender != null) {
                b.setGender(gender);
            }

            b.setDeviceOs("android");

            res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedList, b.build());

        }

        return res;

    }


    /**
     * Takes the listener before the array, unlike the other wrappers; the invitation runs on a new
     * thread and its result is posted to the main thread.
     */
    public static void inviteFriend(final OnResultListener<Response> resultListener, final JSONArray array) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = inviteFriends(array);

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Path ids are the token, then the signed-in user's user name, first name and last name from
     * the user manager; the JSON array of friends is set with setFriendList.
     */
    private static Response inviteFriends(JSONArray friendArray){

        final Response tokenResponse = ObvoMexOAuthManager.getAccessToken();

        if (tokenResponse.isSuccess()){

            MainUser mainUser = AppDelegate.getUserManager().getUser();
            FriendInvitationBuilder b = RequestBuilder.getFriendListInvitationBuilder();
            b.setPathIds(((OAuthAccessToken)tokenResponse).getAccessToken(),mainUser.getUsername(), mainUser.getFirstName(), mainUser.getLastName());
            b.setFriendList(friendArray);

            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.ReferralInvite, b.build());

        }

        return tokenResponse;

    }

    /**
     * Fire-and-forget on a new thread with no listener; the outcome is only logged.
     */
    public static void updateCsvForReferer( final MainUser referer){


        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = ObvoMexOAuthManager.getAccessToken();
                APIRequest.Builder b = RequestBuilder.getBuilder();
                // Path order is token, referer id, user name, location. The location is
                // URL-encoded as UTF-8, so "New York" becomes "New+York", and a null location is
                // sent as an empty segment.
                try {
                    if (referer.getLocation()!=null)
                        b.setPathIds(((OAuthAccessToken)response).getAccessToken(), referer.getId(), referer.getUsername(), URLEncoder.encode(referer.getLocation(), "UTF-8"));
                    else {
                        b.setPathIds(((OAuthAccessToken)response).getAccessToken(), referer.getId(), referer.getUsername(), "");
                    }

                    final Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateRefererCSV, b.build());
                        Log.d("TAG",""+res.isSuccess());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void getPOIInfoAsync(final String userName, final OnResultListener<Response> listener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = getPOIInfo(userName);

                if (listener != null){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * The token string is read inline, the app's client id forms the path, and the user name is a
     * separate builder field.
     */
    public static Response getPOIInfo(String userName) {

        POIInfoBuilder b = RequestBuilder.getPOIInfoBuilder();

        b.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        b.setPathIds(AppDelegate.getInstance().getClientId());
        b.setUserName(userName);

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetPOIInfo, b.build());

    }


    public static void updateUserNamePOIAsync(final String oldUserName, final String newUserName, final OnResultListener<Response> listener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = updateUserNamePOI(oldUserName, newUserName);

                if (listener != null){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Sends both the old and the new user name as builder fields; no path id is set.
     */
    public static Response updateUserNamePOI(String oldUserName, String newUserName) {

        POIUserNameBuilder b = RequestBuilder.getPOIUserNameBuilder();

        b.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        b.setOldUserName(oldUserName);
        b.setNewUserName(newUserName);


        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdatePOIUserName, b.build());

    }


    /**
     * Builds ImageUploadBuilder directly rather than through RequestBuilder, and sets only the
     * token.
     */
    public static Response uploadImage() {

        ImageUploadBuilder b = new ImageUploadBuilder();

        b.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.UploadImage, b.build());

    }

    /**
     * status is compared with equals, so it must be non-null. For status "1", each access flag is
     * sent as "true" or "false" and the coin cost as decimal text, so coinAccessCost 50 goes out
     * as "50"; feedCategory is added only when positive. Any other status sends just the token,
     * status, optional card id and client id path.
     */
    public static Response loadChatCard(final String accessToken, String status, String cardId, final boolean vipAccess, final boolean platinumAccess, final boolean goldAccess, final boolean silverAccess, final boolean bronzeAccess, final boolean coinAccess, final int coinAccessCost, int feedCategory) {

        ChatCardBuilder b = RequestBuilder.getChatCardBuilder();
        b.setAccessToken(accessToken);
        b.setStatus(status);
        if (cardId != null)
        b.setCardId(cardId);

        if (status.equals("1")){
            b.setVipAccess(""+vipAccess);
            b.setPlatinumAccess(""+platinumAccess);
            b.setGoldAccess(""+goldAccess);
            b.setSilverAccess(""+silverAccess);
            b.setBronzeAccess(""+bronzeAccess);

            b.setCoinAccess(""+coinAccess);
            b.setCoinAccessCost(""+coinAccessCost);

            if (feedCategory > 0) {
                b.setFeedCategory("" + feedCategory);
            }

        }
        b.setPathIds(AppDelegate.getInstance().getClientId());

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.LoadChatCard, b.build());

        // The cast asserts that a successful reply is a NewsFeedResponse; the same object is
        // returned.
        if (res.isSuccess()){

            NewsFeedResponse response = (NewsFeedResponse) res;

            res = response;
        }

        return res;

    }

    /**
     * Builds the same fields as loadChatCard but sends EndLiveChat, and a success is cast to a
     * single NewsFeedItem rather than a NewsFeedResponse.
     */
    public static Response endChat(String accessToken, String status, String cardId, boolean vipAccess, boolean platinumAccess, boolean goldAccess, boolean silverAccess, boolean bronzeAccess, boolean coinAccess,
                                   int coinAccessCost, int feedCategory) {

        ChatCardBuilder b = RequestBuilder.getChatCardBuilder();
        b.setAccessToken(accessToken);
        b.setStatus(status);

        if (cardId != null)
            b.setCardId(cardId);

        if (status.equals("1")){
            b.setVipAccess(""+vipAccess);
            b.setPlatinumAccess(""+platinumAccess);
            b.setGoldAccess(""+goldAccess);
            b.setSilverAccess(""+silverAccess);
            b.setBronzeAccess(""+bronzeAccess);
            b.setCoinAccess(""+coinAccess);
            b.setCoinAccessCost(""+coinAccessCost);

            if (feedCategory > 0) {
                b.setFeedCategory("" + feedCategory);
            }

        }

        b.setPathIds(AppDelegate.getInstance().getClientId());

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.EndLiveChat, b.build());

        if (res.isSuccess()) {
            NewsFeedItem response = (NewsFeedItem) res;
            res = response;
        }

        return res;
    }

    /**
     * Token, card id and client id path only; a failure is logged and returned unchanged, with no
     * retry.
     */
    public static Response checkLiveChatStatus(String accessToken, String cardId) {

        LiveChatStatus b = RequestBuilder.getLiveChatStatus();
        b.setAccessToken(accessToken);
        b.setCardId(cardId);

        b.setPathIds(AppDelegate.getInstance().getClientId());

        Response res = AppDelegate.getObvoMexApiClient().requestSync(RequestType.CheckLiveChatStatus, b.build());

        if (!res.isSuccess()) {
            Log.d("MEER","failed live chat status");
        }

        return res;

    }

}
