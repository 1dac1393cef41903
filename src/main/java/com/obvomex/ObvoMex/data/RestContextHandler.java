/*
 * Routes results from the API client into the local DataContext, the AppSession singleton and
 * app-wide broadcasts. bind registers a listener with the IClient and subscribes it to TAG and
 * TAG_CHAIN; unbind removes it, so the two calls must be paired. onAPIResult switches on the
 * response's request type and casts the response to the model that type returns. Lists and
 * entities are stored. Keys such as user, group and local ids are read from the request's metadata
 * Bundle. Like, report, balance, user and community outcomes are announced with broadcasts. Some
 * cases send follow-up requests through RestContext.
 */
package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

public class RestContextHandler {
    /**
     * The tag uses RestContext's simple name, not this class's, so it is "RestContext" and
     * TAG_CHAIN is "RestContext.CHAIN".
     */
    public static final String TAG = RestContext.class.getSimpleName();
    public static final String TAG_CHAIN = TAG + ".CHAIN";

    private final Context mContext;
    private final DataContext mDataContext;
    private final IClient mRestClient;

    public RestContextHandler(Context context, DataContext dataContext, IClient restClient) {
        mContext = context;
        mDataContext = dataContext;
        mRestClient = restClient;
    }

    public void bind() {
        mRestClient.registerListener(mApiListener);
    }

    public void unbind() {
        mRestClient.unregisterListener(mApiListener);
    }

    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG);
            addSubscription(TAG_CHAIN);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            RequestType type = response.getRequestType();
            // The metadata Bundle can be null. Only GetUserGroups and GetUserSwags check for that,
            // so every other case that reads it needs the request to have supplied it.
            Bundle data = response.getRequstMetadata();

            switch (type) {
                case GetInteractions:
                    mDataContext.insertInteractions((ResponseList) response);

                    break;

                case GetUserDirectmessages:
                    // The "userId" carried with the request becomes the conversation id for the
                    // stored messages.
                    String conversationId = data.getString("userId");
                    mDataContext.insertDirectMessages((ResponseList<Directmessage>) response, conversationId);

                    break;

                case PutDirectmessages:
                    // The "localId" carried with the request is passed along with the message the
                    // server returned.
                    String directLocalId = data.getString("localId");
                    mDataContext.insertDirectMessage((Directmessage) response, directLocalId);

                    break;

                case GetUserGroups:
                    // Defaults to false when the request carried no metadata.
                    boolean loadHistory = false;
                    if(data != null) {
                        loadHistory = data.getBoolean("loadHistory");
                    }
                    mDataContext.insertDiscussionGroups((ResponseList<Group>) response, loadHistory);

                    // The badge broadcast is sent only after the groups have been handed to
                    // DataContext.
                    mContext.sendBroadcast(new Intent("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE"));
                    break;

                case GetOwnUserGroup:
                    mDataContext.insertOwnDiscussionGroups((ResponseList<Group>) response);

                    break;

                case GetGroup:
                    mDataContext.insertDiscussionGroup((Group)response);
                    break;

                case AddGroup:
                // Both requests return the updated MainUser, whose full group list is handed to
                // DataContext to insert or delete against.
                case RemoveGroup:
                    MainUser user = (MainUser)response;
                    mDataContext.insertOrDeleteDiscussionGroups(user.getGroups());
                    break;

                case GetGroupMessages:
                    String groupId = data.getString("groupId");
                    mDataContext.insertDiscussionMessages((ResponseList<Message>) response, groupId);

                    break;

                case PutMessage:
                    String discussionLocalId = data.getString("localId");
                    mDataContext.insertDiscussionMessage((Message) response, discussionLocalId);

                    break;

                // Like and report results are not stored; each only triggers its own broadcast.
                case LikeMessage:
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_LIKED"));

                    break;

                case FlagUser:
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_REPORTED"));

                    break;
                case FlagGroup:
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED"));

                    break;
                case FlagMessage:
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED"));

                    break;

                case GetFriends:
                    ResponseList<GuestUser> friends = (ResponseList<GuestUser>) response;

                    mDataContext.insertFriends(friends);

                    break;

                case GetFollowers:
                    ResponseList<GuestUser> followers = (ResponseList<GuestUser>) response;

                    mDataContext.insertFollowers(followers);

                    break;

                case GetSwags:
                    mDataContext.insertSwags((ResponseList) response);

                    break;

                case GetUserSwags:
                    // Without metadata the swags are dropped entirely, and no balance broadcast is
                    // sent.
                    if (data != null) {
                        ResponseList<UserSwagContent> swags = (ResponseList<UserSwagContent>) response;
                        String userId = data.getString("userId");

                        // The first swag with the coin type supplies the balance and the coin id.
                        // For example, a list of a type-2 swag with quantity 4 and then a coin
                        // swag with quantity 30 gives a balance of 30. With no coin swag, it
                        // broadcasts 0 and a null coinId.
                        if (data.getBoolean("user_balance", false)) {
                            int userBalance = 0;
                            String coinId = null;
                            // swag type 5 holds the user's coins
                            for (UserSwagContent content : swags) {
                                if (content.getSwag().getType() == RestContext.OBVOMEX_SWAG_COIN_TYPE) {
                                    userBalance = content.getQuantity();
                                    coinId = content.getId();
                                    break;
                                }
                            }
                            mContext
                                    .sendBroadcast(new Intent(
                                            "com.obvomex.ObvoMex.intent.action.USER_BALANCE")
                                            .putExtra(
                                                    "user_balance",
                                                    userBalance)
                                            .putExtra(
                                                    "coinId",
                                                    coinId));
                        }

                        // Stored whether or not a balance was requested.
                        mDataContext.insertUserSwags(userId, swags);
                    }

                    break;

                case UpdateUserSwag:
                    UserSwagContent swag = (UserSwagContent) response;

                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.USER_BALANCE_UPDATED");
                    intent.putExtra("user_balance", swag.getQuantity());
                    intent.putExtra("coinId", swag.getId());

                    // The session balance is updated before the broadcast, so receivers reading
                    // AppSession see the new quantity.
                    AppSession.getInstance().getMainUser().setCoinBalance(swag.getQuantity());

                    mContext.sendBroadcast(intent);

                    break;

                case GetUser:
                    mDataContext.insertUserInfo((MainUser) response);

                    break;

                case GetChannels:
                    mDataContext.insertChannels((ResponseList) response);
                    break;

                 case GetCommunity:
                    // The session community changes only on success, but the broadcast goes out in
                    // both cases.
                    if(response.isSuccess()) {
                        Community defaultCommunity = (Community)response;
                        AppSession.getInstance().setCommunity(defaultCommunity);
                    }
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED"));
                    break;

                case UpdateUser:
                    if (response.isSuccess()) {
                        MainUser mainUser = (MainUser) response;
                        AppSession.getInstance().setMainUser(mainUser);
                        // After a successful update, it requests the user's default community,
                        // whose result comes back through the GetCommunity case.
                        RestContext.requestCommunity(mainUser.getDefaultCommunity().getId());
                    }
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_UPDATED"));
                    break;

                case AddUserCommunity:
                    if(response.isSuccess()) {
                        Community subCommunity = (Community)ConversionHelper.objectFromBundle(response.getRequstMetadata());
                        MainUser updatedUser = (MainUser) response;
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.setCommunitySubscriptions(updatedUser.getCommunitySubscriptions());

                        List<Community> subs = updatedUser.getCommunitySubscriptions();
                        // If the user is no longer subscribed to the current default community, it
                        // asks the server to make the first subscription the new default. A null
                        // or empty list leaves the default unchanged.
                        if(subs != null && subs.size() > 0) {
                            if(!mainUser.isSubscribed(mainUser.getDefaultCommunity().getId())) {
                                Community newDefaultCo = subs.get(0);
                                RestContext.updateUserCommunity(mainUser.getId(), newDefaultCo.getId());
                            }
                        }
                    }

                    // Sent on failure as well as on success.
                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS"));
                    break;
                case RemoveUserCommunity:
                    // Same reconciliation as AddUserCommunity, without reading the request
                    // metadata.
                    if(response.isSuccess()) {
                        MainUser updatedUser = (MainUser) response;
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.setCommunitySubscriptions(updatedUser.getCommunitySubscriptions());

                        List<Community> subs = updatedUser.getCommunitySubscriptions();
                        if(subs != null && subs.size() > 0) {
                            if(!mainUser.isSubscribed(mainUser.getDefaultCommunity().getId())) {
                                Community newDefaultCo = subs.get(0);
                                RestContext.updateUserCommunity(mainUser.getId(), newDefaultCo.getId());
                            }
                        }
                    }

                    mContext.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS"));
                    break;
            }
        }
    };

}
