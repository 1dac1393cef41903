package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.ClientInfo;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.AppSettings;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Channel;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.DeviceSettings;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.MainGroupsList;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.api.model.response.UserGift;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.ChallengeStepsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.ForceUpdateDataBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveAnimation;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Each constant binds a method type code, a path template and the parser for its response. Path
 * placeholders are filled in order by generatePath.
 */
public enum RequestType {

    /**
     * Three '%s' placeholders, so generatePath needs exactly three ids in order: grant type,
     * client id, client secret. String.format does not URL-encode them.
     */
    RequestObvoMexToken(1, "oauth/token?grant_type=%s&client_id=%s&client_secret=%s",  OAuthAccessToken.PARSER),

    /**
     * One id, the OAuth token, goes into the query string.
     */
    GetObvoMexClient(0, "client?oauth_token=%s", ObvoMexClient.PARSER),

    /**
     * No placeholder, so generatePath must be called with zero ids.
     */
    GetObvoMexNewsFeed(0, "client/feed",  NewsFeedResponse.PARSER),

    GetObvoMexQuizDetail(0, "client/quizzes/%s", QuizDetailResponse.PARSER),

    GetObvoMexFeaturedFeedList(0, "client/featured_feeds",FeaturedFeedsMain.PARSER),

    GetObvoMexFeaturedFeedDetails(0, "client/featured_feeds/%s", NewsFeedResponse.PARSER),

    PollsVote(1,"client/polls/%s/vote", PollsOption.PARSER),

    /**
     * Two ids in order: challenge id, then token.
     */
    GetObvoMexChallengeSteps(0, "challenges/%s/challenge_steps?oauth_token=%s",ChallengeStepsResponse.PARSER),

    /**
     * Three ids: challenge step id, token, value.
     */
    ObvoMexValidateChallengeCode(1, "challenge_steps/%s/validate?oauth_token=%s&value=%s",  Response.PARSER),

    GetObvoMexHomeScreenFeedList(0, "clients/%s/home_screen_feeds",NewsFeedResponse.PARSER),

    GetObvoMexHtmlWidget (0, "clients/%s/home_screen_widget", HomeScreenHtmlWidget.PARSER),

    RedeemReward(1, "client/redemptions?oauth_token=%s", Response.PARSER),

    GetObvoMexFeedFilters(0, "client/feed_filters",FeedFilterObject.PARSER),

    /**
     * Same path as GetObvoMexClient. The constant chosen decides which parser reads the response.
     */
    GetObvoMexClientInfo(0, "client?oauth_token=%s", ClientInfo.PARSER),

    GetCities(0, "clients/%s/list_sections",CityList.PARSER),

    /**
     * Four ids in order: token, username, first name, last name.
     */
    ReferralInvite(1, "client/referrals/invite?oauth_token=%s&username=%s&firstname=%s&lastname=%s",  Response.PARSER),

    /**
     * Four ids in order: token, user id, username, location.
     */
    UpdateRefererCSV(1, "client/referrals?oauth_token=%s&user_id=%s&username=%s&location=%s", Response.PARSER),

    /**
     * Unlike most paths this one starts with '/'. It is passed on unchanged, so how it joins the
     * server url depends on the command factory.
     */
    GetForceUpdateData(0, "/clients/%s/force_app_update", ForceUpdateDataBean.PARSER),

    GetCTAButtonData(0, "/clients/%s/cta_buttons", CTAButtonBean.PARSER_OF_ARRAY),

    GetVideoAnimations(0, "client/live_animations", LiveAnimation.PARSER),

    GetPOIInfo(0, "clients/%s/get_poi_info",StorePOIInfo.PARSER),

    UpdatePOIUserName(1, "clients/update_username", Response.PARSER),

    GetGalleryDetail(0, "/client/photo_galleries/%s",GalleryDetailObject.PARSER),

    UpdateUserScore(1, "users/%s/awardPoints", UserSwagContent.PARSER),

    /** Update or creates a user **/
    PutUser(1, "users", MainUser.PARSER),

    /** Gets a specific users information **/
    GetUser(0, "users/%s", MainUser.PARSER),

    /** Update a User **/
    UpdateUser(1, "users/%s", MainUser.PARSER),

    /** LOGIN a User **/
    UserLogin(1, "users/login", MainUser.PARSER),

    // Add a user to a group
    AddGroup(1, "users/%s/addGroup/%s", MainUser.PARSER),

    //Remove a user to a group
    RemoveGroup(1, "users/%s/removeGroup/%s", MainUser.PARSER),

    //Ignore a user
    IgnoreUser(2, "users/%s/ignore", Response.PARSER),

    //Stop ignoring a user
    StopIgnoreUser(3, "users/%s/ignore", Response.PARSER),

    //Follow a user
    FollowUser(2, "users/%s/follow", GuestUser.PARSER),

    //Stop Follow a user
    UnfollowUser(3, "users/%s/follow", GuestUser.PARSER),

    // Get users swags
    GetUserSwags(0, "users/%s/swags", UserSwagContent.PARSER_OF_ARRAY),

    //Add users swags
    AddUserSwag(2, "users/%s/swags", Response.PARSER),

    //Update user swag
    UpdateUserSwag(1, "users/%s/swags/%s", UserSwagContent.PARSER),

    //Add user gift
    AddUserGift(1, "users/%s/gift/%s", Response.PARSER),

    //Get users groups
    GetUserGroups(0,"users/%s/groups", Group.PARSER_OF_ARRAY),

    //Get users owngroups
    GetOwnUserGroup(0,"users/%s/owngroups", Group.PARSER_OF_ARRAY),

    //Get users directmessages
    GetUserDirectmessages(0,"users/%s/directmessages",Directmessage.PARSER_OF_ARRAY),

    //Put user directmessages
    PutDirectmessages(2, "directmessages", Directmessage.PARSER),

    //Flag a user
    FlagUser(1, "users/%s/flag", Response.PARSER),

    //Silence a user
    SilenceUser(1, "users/%s/silence", MainUser.PARSER),

    // Get list of last active users
    GetLastActiveUsers(0, "users/lastActive", GuestUser.PARSER_OF_LIST),

    //Get matched users
    GetMatchedUsers(0, "users/friendfinder",MainUserList.PARSER),

    //Get recently active users
    GetRecentlyActiveUsers(0,"users/lastActive",MainUserList.PARSER),

    //Index/Search users
    SearchUsers(0,"users/search",MainUserList.PARSER),

    //Add a user to a community
    AddUserCommunity(1, "users/%s/addCommunity/%s", MainUser.PARSER),

    //Remove a user to a community
    RemoveUserCommunity(1, "users/%s/removeCommunity/%s", MainUser.PARSER),

    //Get User Followers
    GetUserFollowers(0, "users/%s/followers", GuestUser.PARSER_OF_LIST),

    //Get User Friends
    GetUserFriends(0, "users/%s/following", GuestUser.PARSER_OF_LIST),

    //Gets a specific users message board's information
    GetUserWallMessage(0,"users/%s/wallmessage", WallMessage.PARSER),

    //Unlock content for a user
    UnlockContent(1,"users/%s/unlock/%s",  Response.PARSER),

    //Retrieves a users current subscriptions
    GetSubscriptions(0,"users/%s/subscriptions",UserSubscription.PARSER_OF_LIST),

    //Create a new subscription
    AddSubscription(2,"users/%s/subscriptions",UserSubscription.PARSER),

    //Retrieves a specific subscription of a user
    GetSubscription(0,"users/%s/subscriptions/%s", UserSubscription.PARSER),

    //Update a users subscription
    UpdateSubscription(1, "users/%s/subscriptions/%s",UserSubscription.PARSER),

    //Update or creates a wallmessage
    PutWallMessage(2,"wallmessages", WallMessage.PARSER),

    //Retrieves all wallmessages to which a user has access
    GetWallMessages(0,"wallmessages", WallMessage.PARSER_OF_ARRAY),

    //Updates a wallmessage
    UpdateWallMessage(1,"wallmessages/%s", WallMessage.PARSER),

    //Consume an invite redemption
    RedeemInvite(1,"users/%s/redeemInvite/%s", Group.PARSER),

    //Creates an invitation to be sent
    PutInvite(2,"invites",  Response.PARSER),

    // Get list of user's 'friends'
    GetFriends(0,"users/%s/friends", GuestUser.PARSER_OF_LIST),

    // Get list of user's followers
    GetFollowers(0,"account/followers", GuestUser.PARSER_OF_LIST),

    // Retrieves a users current device settings
    GetDeviceSettings(0,"account/device", DeviceSettings.PARSER),

    // Update a user's device settings
    UpdateDeviceSettings(1,"account/device", DeviceSettings.PARSER),

    /**
     * Get interactions for a user
     * count, property values can be of type Interaction, Like, Message, or Swag.
     * Direction: "inbound" filters to records where user_type is the receiver (to_id, or owner)
     * "outbound" filters to records where user_type is the sender (from_id, not same as owner)
     * "mutual" will be interactions that are to and from the user
     * Interaction flag: Messages Inbound Mutual only
     * flagged messages (useful for moderation)
     * <p/>
     * Method: GET
     */
    GetInteractions(0, "account/interactions", Interaction.PARSER_OF_ARRAY),

    // Gets all the channels the user is subscribed to
    GetChannels(0,"channels", Channel.PARSER_OF_LIST),

    // Create a friendfinder invite for user's contacts,
    // Send an invite email on behalf of user (i.e. referrals)
    SendInviteEmail(1,"account/invites", Response.PARSER),

    //Retrieves all of gifts for a user
    GetGifts(0,"account/gifts/", UserGift.PARSER_OF_ARRAY),

    // Update or creates a group
    PutGroup(2,"groups",  Group.PARSER),

    //Gets a group
    GetGroup(0,"groups/%s",  Group.PARSER),

    ///Retrieves all groups based on some search criteria
    GetAllGroups(0,"groups/feed/", MainGroupsList.PARSER),

    //Retrieves all groups a user is following
    GetFollowingGroups(0,"groups/following", MainGroupsList.PARSER),

    //Retrieves very new groupsh based on some search criteria
    GetNewGroups(0,"groups/new", MainGroupsList.PARSER),

    //Retrieves most popular groups
    GetTrendingGroups(0,"groups/trending", MainGroupsList.PARSER),

    //Retrieves very recently active groups
    GetRecentGroups(0,"groups/recent", MainGroupsList.PARSER),

    //Retrieves all groups based on some search criteria
    GetSerchedGroups(0,"groups/search", MainGroupsList.PARSER),

    //Ignore a group
    IgnoreGroup(2,"groups/%s/ignore", Response.PARSER),

    //Gets all the messages within a group
    GetGroupMessages(0,"groups/%s/messages",  Message.PARSER_OF_ARRAY),

    //Mark a group as inappropriate
    FlagGroup(1,"groups/%s/flag", Response.PARSER),

    ///Retrieves all groups based on tags
    GetTaggedGroups(0,"groups/tagged/%s",MainGroupsList.PARSER),

    //Favorite a group
    LikeGroup(2,"groups/%s/like",  Response.PARSER),

    ////Retrieve All of the Alt Groups of a Group
    GetAltGroups(1,"groups/alt", AltGroup.PARSER_OF_ARRAY),

    //Get an Alt Group's History
    GetAltGroup(0,"groups/alt/%s", Group.PARSER),

    //Posts a new message
    PutMessage(2,"messages", Message.PARSER),

    //Mark a message as inappropriate
    FlagMessage(1,"messages/%s/flag", Message.PARSER),

    //Mark a message as removed
    RemoveMessage(1,"messages/%s/remove", Message.PARSER),

    //Like a message
    LikeMessage(2,"messages/%s/like", Interaction.PARSER),

    //Ignore a promotion
    IgnorePromotion(2,"promotions/%s/ignore", Response.PARSER),

    //Get Application Settings
    GetAppSettings(0,"app/settings", AppSettings.PARSER),

    // Retrieves swags which can be purchased by a user with enough points
    GetSwags(0,"swags", SwagContent.PARSER_OF_ARRAY),

    // Gets tag
    GetTags(0,"tags", Tag.PARSER_OF_ARRAY),

    // Gets all community tag
    GetAllCommunityTags(0,"tags?all_communities=1", Tag.PARSER_OF_ARRAY),

    // Returns community information only
    GetCommunity(0,"community", Community.PARSER),

    // Returns S3 key signature for given key and data fields, required for media upload
    GetS3Key(0, "app/s3/signature", null),

    // Get category based on organization's communities
    GetCategoriesWithCommunities(0, "organizations/%s/categories", Category.PARSER_OF_ARRAY),

    /**
     * ":id" is not a '%' placeholder. generatePath takes no ids and returns this text as written.
     */
    UploadImage(1, "/api/v3/clients/:id/create_vip_file",Response.PARSER),

    UploadAudio(1,"/api/v3/clients/:id/create_vip_file", Response.PARSER),

    LoadChatCard(1,"clients/%s/get_chat_card", NewsFeedResponse.PARSER),

    /**
     * Same path as LoadChatCard but read with NewsFeedItem's parser instead of NewsFeedResponse's.
     */
    EndLiveChat(1,"clients/%s/get_chat_card", NewsFeedItem.PARSER),

    CheckLiveChatStatus(0,"clients/%s/get_chat_status", LiveChatStatusResponse.PARSER),

    /**
     * The declaration order is the ordinal order used by valueOf(int). Inserting or reordering
     * constants changes which type a stored ordinal maps to.
     */
    ;


    /**
     * Stored as given and read by the code that builds commands.
     */
    public final int methodType;
    /**
     * May be null for a type. ResponseHandlerAPI then cannot parse, and listeners get nothing for
     * it.
     */
    public final APIParsingModule<? extends Response> parsingModule;
    private final String resourcePath;
    /**
     * Number of '%' characters in the path, counted once at construction. Example:
     * "users/%s/addGroup/%s" needs 2.
     */
    private final int mCountNeededPathIds;

    /**
     * Indexes values() directly. An ordinal outside 0..values().length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RequestType valueOf(int ordinal)
    {
        return RequestType.values()[ordinal];
    }

    private RequestType(int methodeType, String resourcePath, APIParsingModule<? extends Response> parserModule)
    {
        this.methodType = methodeType;
        this.resourcePath = resourcePath;
        this.parsingModule = parserModule;
        this.mCountNeededPathIds = StringUtils.countOccurrencesOf(resourcePath, '%');
    }

    public String generatePath(Object... pathIds)
    {
        // A null varargs array counts as zero ids.
        int countPathIds = pathIds == null ? 0:pathIds.length;
        // The count must match exactly. Too few or too many ids throw instead of producing a
        // half-filled path.
        if(countPathIds != mCountNeededPathIds)
            throw new IllegalArgumentException("You should set pathIds");
        // Paths without placeholders skip String.format and are returned untouched.
        return mCountNeededPathIds == 0 ? resourcePath: String.format(resourcePath, pathIds);
    }
}
