/*
 * Acts as the app's single gateway to the local greenDAO store, turning server responses into
 * stored entities and answering local queries. Reads mostly build a fetcher for the given
 * parameters and run it against the shared DaoSession, while bulk inserts hand the response to a
 * matching updater on a newly started thread and then send a broadcast intent so screens can
 * reload. Several other methods query, update or delete rows directly on the caller's thread.
 * Every updater and several queries take the signed-in user from the user manager at the moment
 * they run, and some insert paths go on to request each group's messages through RestContext.
 */
package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interest;
import com.obvomex.ObvoMex.api.model.response.LastPublicMessage;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.BadgeDao;
import com.obvomex.ObvoMex.dao.Channel;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionGroupDao;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;
import com.obvomex.ObvoMex.dao.Follower;
import com.obvomex.ObvoMex.dao.Friend;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.InteractionDao;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserBadgeDao;
import com.obvomex.ObvoMex.dao.UserDao;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroupDao;
import com.obvomex.ObvoMex.dao.UserInfo;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.fetchers.BadgesFetcher;
import com.obvomex.ObvoMex.data.fetchers.ChannelsFetcher;
import com.obvomex.ObvoMex.data.fetchers.ConversationsFetcher;
import com.obvomex.ObvoMex.data.fetchers.DirectMessagesFetcher;
import com.obvomex.ObvoMex.data.fetchers.DiscussionHistoryFetcher;
import com.obvomex.ObvoMex.data.fetchers.DiscussionMessagesFetcher;
import com.obvomex.ObvoMex.data.fetchers.InteractionFetcher;
import com.obvomex.ObvoMex.data.fetchers.OwnDiscussionFatcher;
import com.obvomex.ObvoMex.data.fetchers.UserBadgesFetcher;
import com.obvomex.ObvoMex.data.updaters.BaseUserGroupUpdater;
import com.obvomex.ObvoMex.data.updaters.ChannelUpdater;
import com.obvomex.ObvoMex.data.updaters.DirectMessageUpdater;
import com.obvomex.ObvoMex.data.updaters.DiscussionMessageUpdater;
import com.obvomex.ObvoMex.data.updaters.FollowerUpdater;
import com.obvomex.ObvoMex.data.updaters.FriendUpdater;
import com.obvomex.ObvoMex.data.updaters.InteractionUpdater;
import com.obvomex.ObvoMex.data.updaters.SwagUpdater;
import com.obvomex.ObvoMex.data.updaters.UserDiscussionGroupUpdater;
import com.obvomex.ObvoMex.data.updaters.UserSwagUpdater;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataContext {
    /**
     * Shared by the caller's thread and every worker thread started here, so rows written by an
     * updater are visible to the fetchers that receivers call after a broadcast.
     */
    private final DaoSession daoSession;
    /**
     * Used to send every broadcast and, through its package name, to limit some of them to this
     * app's receivers.
     */
    public final Context context;

    public DataContext(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    /**
     * Reads the user manager on each call instead of caching, so a thread uses whichever user is
     * signed in when it runs. The result is used without a null check by getBadges, the
     * create...Interaction methods and getLocalUser.
     */
    private static MainUser getUser() {
        return AppDelegate.getUserManager().getUser();
    }

    /**
     * Intent.setPackage limits delivery to receivers in this app's own package. Only some insert
     * methods use this helper; the others call context.sendBroadcast directly with no package set.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Fetcher reads run synchronously on the caller's thread against the shared session.
     */
    public List<Channel> getChannels() {
        return new ChannelsFetcher().fetchList(daoSession);
    }

    public List<Interaction> getInteractions() {
        return new InteractionFetcher().fetchList(daoSession);
    }

    /**
     * Unlike most reads here, friends and followers are loaded straight from their DAOs with no
     * filtering or order set in this class.
     */
    public List<Friend> getFriends() {
        return daoSession.getFriendDao().loadAll();
    }

    public List<Follower> getFollowers() {
        return daoSession.getFollowerDao().loadAll();
    }

    /**
     * Takes the current user's id through BadgesFetcher, a different fetcher from the one used by
     * the overload that takes a user id, so the two can select rows differently.
     */
    public List<Badge> getBadges() {
        return new BadgesFetcher(getUser().getId()).fetchList(daoSession);
    }

    public List<Badge> getBadges(String userId) {
        return new UserBadgesFetcher(userId).fetchList(daoSession);
    }

    public List<DirectMessage> getConversations() {
        return new ConversationsFetcher().fetchList(daoSession);
    }

    /**
     * The offset is passed through unchanged, so callers page through a conversation by moving it
     * forward.
     */
    public List<DirectMessage> getDirectMessages(String conversationId, int offset) {
        return new DirectMessagesFetcher(conversationId, offset).fetchList(daoSession);
    }

    public List<UserDiscussionGroup> getDiscussions() {
        return new DiscussionHistoryFetcher().fetchList(daoSession);
    }

    /**
     * All sync parameters go straight to the fetcher; this method neither checks nor adjusts them.
     */
    public List<DiscussionMessage> getDiscussionMessages(String conversationId, int offset, Date syncDate, String[] lastSyncItems, int lastSyncItemsCount) {
        return new DiscussionMessagesFetcher(conversationId, offset, syncDate, lastSyncItems, lastSyncItemsCount).fetchList(daoSession);
    }

    public List<DiscussionGroup> getOwnDiscussions(String userId) {
        return new OwnDiscussionFatcher(userId).fetchList(daoSession);
    }

    /**
     * Runs the updater for the whole page on a new thread and only then broadcasts, so receivers
     * that re-query find the new rows. The intent has no extras and no package, so receivers must
     * reload the conversation themselves.
     */
    public void insertDirectMessages(final ResponseList<Directmessage> source, final String conversationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirectMessageUpdater updater = new DirectMessageUpdater(getUser(), conversationId);
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES"));
            }
        }).start();
    }

    /**
     * Broadcasts only when the updater returns a stored entity; on a null result nothing is sent.
     * The message bundle lets receivers add the row without querying.
     */
    public void insertDirectMessage(final Directmessage source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirectMessageUpdater updater = new DirectMessageUpdater(getUser(), null);
                DirectMessage result = updater.insert(daoSession, source);
                if (result != null) {
                    sendAppBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED").putExtra("message", result.toBundle()));
                }
            }
        }).start();
    }

    /**
     * Same as the one-argument form, but echoes localId so the sender's screen can match its
     * pending copy with the stored message.
     */
    public void insertDirectMessage(final Directmessage source, final String localId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirectMessageUpdater updater = new DirectMessageUpdater(getUser(), null);
                DirectMessage result = updater.insert(daoSession, source);
                if (result != null) {
                    sendAppBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED").putExtra("message", result.toBundle()).putExtra("localId", localId));
                }
            }
        }).start();
    }

    /**
     * getInsertedItems is read after insert completes, and the broadcast is sent even when the
     * array is empty, so a receiver can tell that a page for groupId arrived with nothing new.
     */
    public void insertDiscussionMessages(final ResponseList<Message> source, final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiscussionMessageUpdater updater = new DiscussionMessageUpdater(getUser(), groupId);
                updater.insert(daoSession, source);
                String[] insertedItems = updater.getInsertedItems();
                // The groupId and inserted ids together let a receiver refresh one group and pick
                // out just the new messages.
                sendAppBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES").putExtra("groupId", groupId).putExtra("items", insertedItems));
            }
        }).start();
    }

    /**
     * Broadcasts first and then raises the group's message count, so a receiver that reads the
     * count at once can still see the old value.
     */
    public void insertDiscussionMessage(final Message source, final String localId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiscussionMessageUpdater updater = new DiscussionMessageUpdater(getUser(), null);
                DiscussionMessage result = updater.insert(daoSession, source);
                if (result != null) {
                    sendAppBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED").putExtra("message", result.toBundle()).putExtra("localId", localId));
                    // Runs only after a row was stored; with a null result neither the broadcast
                    // nor the count increment happens.
                    updateGroupLastMessage(result.getGroupId());
                }
            }
        }).start();
    }


    /**
     * Same flow as the overload with localId, minus the localId extra.
     */
    public void insertDiscussionMessage(final Message source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiscussionMessageUpdater updater = new DiscussionMessageUpdater(getUser(), null);
                DiscussionMessage result = updater.insert(daoSession, source);
                if (result != null) {
                    sendAppBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED").putExtra("message", result.toBundle()));
                    updateGroupLastMessage(result.getGroupId());
                }
            }
        }).start();
    }

    /**
     * Copies the response's page info into the intent so the receiver can ask for the next page.
     */
    public void insertChannels(final ResponseList<com.obvomex.ObvoMex.api.model.response.Channel> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelUpdater updater = new ChannelUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.CHANNELS").putExtra("page_info", source.getPageInfo()));
            }
        }).start();
    }

    /**
     * When loadHistory is true the message requests start only after the groups are stored and the
     * broadcast has gone out, one request per group id the updater reports.
     */
    public void insertDiscussionGroups(final ResponseList<? extends Group> source, final boolean loadHistory) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserDiscussionGroupUpdater updater = new UserDiscussionGroupUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS"));
                if (loadHistory) {
                    sycnDiscussionMessages(updater.getGroups());
                }
            }
        }).start();
    }

    /**
     * Stores each group through insertDiscussionGroupWithoutUser, which sends no broadcast and
     * skips the creator, and then sends one DISCUSSION_GROUPS broadcast for the whole list. An
     * empty list still produces the broadcast.
     */
    public void insertOwnDiscussionGroups(final ResponseList<? extends Group> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Group group : source) {
                    insertDiscussionGroupWithoutUser(group);
                }
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));
            }
        }).start();
    }

    public void insertOrDeleteDiscussionGroups(final List<? extends BaseGroup> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BaseUserGroupUpdater receives the full list; the groups left after it runs are
                // read back from getGroups.
                BaseUserGroupUpdater updater = new BaseUserGroupUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS"));

                // if the resulting list is empty, reload the user's groups
                if (updater.getGroups().isEmpty()) {
                    RestContext.getUserGroups();
                }

                // Runs after the reload check as well; with an empty group list the loop makes no
                // requests.
                sycnDiscussionMessages(updater.getGroups());
            }
        }).start();
    }

    /**
     * Handles a page of interactions; insertInteraction below does the same for a single item.
     */
    public void insertInteractions(final ResponseList<? extends com.obvomex.ObvoMex.api.model.response.Interaction> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InteractionUpdater updater = new InteractionUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTIONS"));
            }
        }).start();
    }

    /**
     * Runs on the caller's thread with no updater: builds a local interaction in which the
     * signed-in user is both creator and target, with quantity set to coins, then inserts and
     * broadcasts.
     */
    public void createInviteContactInteraction(int coins) {
        Interaction interaction = new Interaction();
        interaction.setCreateDate(new Date());
        interaction.setCreatedById(getUser().getId());
        interaction.setCreatedByUsername(getUser().getUsername());
        interaction.setInteractedWithId(getUser().getId());
        interaction.setInteractedWithUsername(getUser().getUsername());
        interaction.setQuantity(coins);
        interaction.setType(InteractionType.InteractionInviteContact.toTypeCode());
        // The object id is the current time in milliseconds as text, e.g. 123456 ms gives
        // "123456", so its uniqueness depends on calls being at least one millisecond apart.
        interaction.setObjectId(String.valueOf(new Date().getTime())); // set unique id
        daoSession.getInteractionDao().insert(interaction);
        context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTIONS"));
    }

    /**
     * Same shape as createInviteContactInteraction but with the share-coin type code and no
     * quantity set.
     */
    public void createCoinInteraction() {
        // create interaction
        Interaction interaction = new Interaction();
        interaction.setCreateDate(new Date());
        interaction.setCreatedById(getUser().getId());
        interaction.setCreatedByUsername(getUser().getUsername());
        interaction.setInteractedWithId(getUser().getId());
        interaction.setInteractedWithUsername(getUser().getUsername());
        interaction.setType(InteractionType.InteractionShareCoin.toTypeCode());
        interaction.setObjectId(String.valueOf(new Date().getTime())); // set unique id
        daoSession.getInteractionDao().insert(interaction);
        context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTIONS"));
    }

    /**
     * Both creator and target are the guest user passed in, not the signed-in user, and the
     * follow-back type code is stored.
     */
    public void createFriendInteraction(GuestUser user) {
        // create interaction
        Interaction interaction = new Interaction();
        interaction.setCreateDate(new Date());
        interaction.setCreatedById(user.getId());
        interaction.setCreatedByUsername(user.getUsername());
        interaction.setInteractedWithId(user.getId());
        interaction.setInteractedWithUsername(user.getUsername());
        interaction.setType(InteractionType.InteractionTypeFollowBack.toTypeCode());
        interaction.setObjectId(String.valueOf(new Date().getTime())); // set unique id
        daoSession.getInteractionDao().insert(interaction);
        context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTIONS"));
    }

    public void insertInteraction(final com.obvomex.ObvoMex.api.model.response.Interaction source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InteractionUpdater updater = new InteractionUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTIONS"));
            }
        }).start();
    }


    /**
     * Friends and followers use separate updaters and separate broadcast actions, so a screen
     * listening for one is not woken by the other.
     */
    public void insertFriends(final ResponseList<? extends GuestUser> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendUpdater updater = new FriendUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.FRIENDS"));
            }
        }).start();
    }

    public void insertFollowers(final ResponseList<? extends GuestUser> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FollowerUpdater updater = new FollowerUpdater(getUser());
                updater.insert(daoSession, source);
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.FOLLOWERS"));
            }
        }).start();
    }

    public void insertSwags(final ResponseList<? extends SwagContent> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SwagUpdater updater = new SwagUpdater(getUser());
                updater.insert(daoSession, source);
                // save swags and send notification
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.SWAGS"));
            }
        }).start();
    }

    /**
     * userId tells the updater whose swags these are, apart from the signed-in user passed as the
     * first argument.
     */
    public void insertUserSwags(final String userId, final ResponseList<? extends UserSwagContent> source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserSwagUpdater updater = new UserSwagUpdater(getUser(), userId);
                updater.insert(daoSession, source);
                // save swags and send notification
                context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_SWAGS"));
            }
        }).start();
    }

    /**
     * Synchronous single-row update; the entity must already carry its key for greenDAO to find
     * the row.
     */
    public void updateInteraction(Interaction interaction) {
        daoSession.getInteractionDao().update(interaction);
    }

    /**
     * Marks every message in the conversation, read or not and deleted or not, then writes all of
     * them in one transaction via updateInTx. A conversation with no rows gives an empty list and
     * writes nothing.
     */
    public void markAsReadConversation(String conversationId) {
        List<DirectMessage> messages = daoSession.getDirectMessageDao().queryBuilder().where(DirectMessageDao.Properties.ConversationId.eq(conversationId)).list();
        for (DirectMessage message : messages) {
            message.setHasRead(true);
        }

        daoSession.getDirectMessageDao().updateInTx(messages);
    }

    /**
     * Soft delete: rows stay in the table with Deleted set. Only rows not yet deleted are picked,
     * so the returned list holds exactly the rows changed by this call and is empty on a repeat
     * call.
     */
    public List<DirectMessage> deleteConversation(DirectMessage remoteConversation) {
        List<DirectMessage> messages = daoSession.getDirectMessageDao().queryBuilder()
                .where(DirectMessageDao.Properties.ConversationId.eq(remoteConversation.getConversationId()), DirectMessageDao.Properties.Deleted.eq(false)).list();
        for (DirectMessage message : messages) {
            message.setDeleted(true);
        }

        daoSession.getDirectMessageDao().updateInTx(messages);
        return messages;
    }

    /**
     * Counts a message when its created date equals the newest date of some conversation and it is
     * unread and not deleted. Example: conversation A's newest message is at 5 and B's at 9; an
     * unread, undeleted row dated 5 or 9 adds one to the count.
     */
    private long getUnreadConversations() {
        return daoSession.getDirectMessageDao().queryBuilder().
                where(new WhereCondition.StringCondition(
                        DirectMessageDao.Properties.CreatedDate.columnName +
                                " IN ( SELECT MAX (" + DirectMessageDao.Properties.CreatedDate.columnName + ")" +
                                " FROM DIRECT_MESSAGE" +
                                " GROUP BY " + DirectMessageDao.Properties.ConversationId.columnName + ")"))
                .where(DirectMessageDao.Properties.HasRead.eq(false), DirectMessageDao.Properties.Deleted.eq(false)).count();
    }

    /**
     * Returns 0 without querying if the database is closed. Otherwise it counts the rows of
     * DISCUSSION_HISTORY_VIEW whose read flag is stored as '0', using the cursor's row count, and
     * closes the cursor before returning.
     */
    private long getUnreadDiscussions() {
        long count = 0;
        SQLiteDatabase db = daoSession.getDatabase();
        if (!db.isOpen())
            return 0;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("DISCUSSION_HISTORY_VIEW");
        queryBuilder.appendWhere(DiscussionMessageDao.Properties.HasRead.columnName + "='0'");

        Cursor cursor = queryBuilder.query(db, null, null, null, null, null, UserDiscussionGroupDao.Properties.LastMessageDate.columnName + " DESC");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Adds unread conversations, unread discussion rows and unread interactions as a long, then
     * narrows it to int for the caller.
     */
    public int getUnreadActivities() {
        long unreadCount = 0;

        unreadCount += getUnreadConversations();
        unreadCount += getUnreadDiscussions();
        unreadCount += daoSession.getInteractionDao().queryBuilder().where(InteractionDao.Properties.HasRead.eq(false)).count();

        return (int) unreadCount;
    }

    public void updateDirectMessage(DirectMessage conversation) {
        daoSession.getDirectMessageDao().update(conversation);
    }

    /**
     * Looks up the local row by the server message's id and removes it outright, unlike
     * deleteConversation's soft delete. Returns the removed entity, or null when nothing matched
     * and nothing was deleted.
     */
    public DirectMessage removeDirectMessage(Directmessage message) {
        DirectMessage localMessage = daoSession.getDirectMessageDao().queryBuilder().where(DirectMessageDao.Properties.ObjectId.eq(message.getId())).unique();
        if (localMessage != null) {
            daoSession.getDirectMessageDao().delete(localMessage);
        }
        return localMessage;
    }

    /**
     * Unlike markAsReadConversation, this selects only unread messages of the group, so rows
     * already read are not rewritten.
     */
    public void markAsReadDiscussion(String conversationId) {
        List<DiscussionMessage> messages = daoSession.getDiscussionMessageDao().queryBuilder().where(
                DiscussionMessageDao.Properties.GroupId.eq(conversationId),
                DiscussionMessageDao.Properties.HasRead.eq(false)).list();
        for (DiscussionMessage message : messages) {
            message.setHasRead(true);
        }

        daoSession.getDiscussionMessageDao().updateInTx(messages);
    }

    /**
     * Matches by object id rather than by the passed entity itself, so a copy with the right
     * object id is enough to delete the stored row.
     */
    public DiscussionMessage removeDiscussionMessage(DiscussionMessage message) {
        DiscussionMessage localMessage = daoSession.getDiscussionMessageDao().queryBuilder().where(DiscussionMessageDao.Properties.ObjectId.eq(message.getObjectId())).unique();
        if (localMessage != null) {
            daoSession.getDiscussionMessageDao().delete(localMessage);
        }
        return localMessage;
    }

    /**
     * Returns null when no message has this object id.
     */
    public DiscussionMessage getDiscussionMessage(String messageId) {
        DiscussionMessage localMessage = daoSession.getDiscussionMessageDao().queryBuilder().where(DiscussionMessageDao.Properties.ObjectId.eq(messageId)).unique();
        return localMessage;
    }


    /**
     * Makes one RestContext request per group id; called only from the worker threads started by
     * the group insert methods.
     */
    private void sycnDiscussionMessages(Iterable<String> groups) {
        for (String groupId : groups) {
            RestContext.getSingleUserGroupMessage(groupId);
        }
    }

    public void updateDiscussionMessage(DiscussionMessage message) {
        daoSession.getDiscussionMessageDao().update(message);
    }

    public void updateDiscussionMessages(List<DiscussionMessage> messages) {
        daoSession.getDiscussionMessageDao().updateInTx(messages);
    }

    /**
     * True when at least one user discussion group row has this object id.
     */
    public boolean isUserGroup(String groupId) {
        return daoSession.getUserDiscussionGroupDao().queryBuilder().where(UserDiscussionGroupDao.Properties.ObjectId.eq(groupId)).count() > 0;
    }

    /**
     * Sets the user's badge only when a latest badge is found and reports whether it did; the user
     * entity is changed in memory but not written here.
     */
    @Deprecated
    public static boolean syncUserBadges(DaoSession session, User user) {
        Badge badge = syncUserBadges(session, user.getObjectId());
        boolean updated = false;
        if (badge != null) {
            user.setBadge(badge);
            updated = true;
        }
        return updated;
    }

    /**
     * The inner query takes, per user, the newest USER_BADGE created date and keeps only the group
     * for objectId; badge ids of USER_BADGE rows with that date pick the Badge rows. The first
     * match is returned, or null when none exists.
     */
    @Deprecated
    public static Badge syncUserBadges(DaoSession session, String objectId) {
        List<Badge> badges = session.getBadgeDao().queryBuilder().where(
                new WhereCondition.StringCondition(BadgeDao.Properties.ObjectId.columnName + " IN ( " +
                        "SELECT " + UserBadgeDao.Properties.BadgeId.columnName +
                        " FROM USER_BADGE" +
                        " WHERE " + UserBadgeDao.Properties.CreatedDate.columnName + " IN ( SELECT MAX(" + UserBadgeDao.Properties.CreatedDate.columnName + ")" +
                        " FROM USER_BADGE" +
                        " GROUP BY " + UserBadgeDao.Properties.UserId.columnName +
                        " HAVING " + UserBadgeDao.Properties.UserId.columnName + "=?))", objectId)).list();

        return (!badges.isEmpty() ? badges.get(0) : null);
    }

    /**
     * Runs on the caller's thread. The badge is added with insertOrIgnore, so an existing badge
     * row with the same key is kept, while the UserInfo row is written with insertOrReplace and
     * overwrites any earlier row with the same key.
     */
    public void insertUserInfo(final MainUser response) {
        UserInfo userInfo = new UserInfo();
        userInfo.setObjectId(response.getId());
        userInfo.setLastModified(response.getLastModified());
        userInfo.setCreatedDate(response.getCreateDate());
        userInfo.setFlagged(response.isFlagged());
        userInfo.setAdmin(response.isAdmin());
        userInfo.setBlocked(response.isBlocked());
        userInfo.setBio(response.getBio());
        userInfo.setLastScoreMilestone(response.getLastScoreMilestone());
        userInfo.setScore(response.getScore());
        userInfo.setMessagesCount(response.getMessagesCount());

        com.obvomex.ObvoMex.api.model.response.Badge badge = response.getBadge();
        if (badge != null) {
            userInfo.setBadgeId(badge.getId());
            Badge badgeEntity = new Badge();
            badgeEntity.setSku(badge.getSku());
            badgeEntity.setObjectId(badge.getId());
            badgeEntity.setType(badge.getType());
            daoSession.getBadgeDao().insertOrIgnore(badgeEntity);
        }

        LastPublicMessage publicMessage = response.getLastPublicMessage();
        if (publicMessage != null) {
            userInfo.setLastPublicMessageId(publicMessage.getId());
        }

        daoSession.getUserInfoDao().insertOrReplace(userInfo);
    }

    public List<UserDiscussionGroup> getUserGroups() {
        return daoSession.getUserDiscussionGroupDao().loadAll();
    }

    /**
     * Returns users, other than the signed-in one, whose object id appears as a conversation id in
     * DIRECT_MESSAGE, which relies on conversation ids being the other user's id.
     */
    public List<User> getDirectMessagesUsers() {
        List<User> users = daoSession.getUserDao().queryBuilder().where(
                UserDao.Properties.ObjectId.notEq(getUser().getId()),
                new WhereCondition.StringCondition(
                        UserDao.Properties.ObjectId.columnName +
                                " IN (SELECT DISTINCT(" + DirectMessageDao.Properties.ConversationId.columnName + ") FROM DIRECT_MESSAGE)")
        ).list();
        return users;
    }

    public void updateInteractions(List<Interaction> interactions) {
        daoSession.getInteractionDao().updateInTx(interactions);
    }

    public void updateDirectMessages(List<DirectMessage> directMessages) {
        daoSession.getDirectMessageDao().updateInTx(directMessages);
    }

    /**
     * Builds an unsaved User from the signed-in user; the badge copy gets only sku and object id,
     * not type, and is left off when the user has no badge.
     */
    public User getLocalUser() {
        User localUser = new User();
        localUser.setObjectId(getUser().getId());
        localUser.setUsername(getUser().getUsername());
        localUser.setIsVerified(getUser().getVerified());
        com.obvomex.ObvoMex.api.model.response.Badge badge = getUser().getBadge();
        if (badge != null) {
            Badge userBadge = new Badge();
            userBadge.setSku(badge.getSku());
            userBadge.setObjectId(badge.getId());
            localUser.setBadge(userBadge);
        }
        return localUser;
    }

    public void getDetailedGroup(String groupId) {
        daoSession.getDiscussionGroupDao().queryBuilder()
                .where(DiscussionGroupDao.Properties.ObjectId.eq(groupId));
    }

    /**
     * Returns null when the group is not stored. The last message is looked up only when
     * messagesCount is above zero, and dg keeps whatever last message it already had if no message
     * row is found.
     */
    public DiscussionGroup getDiscussionGroup(String groupId) {
        DiscussionGroup dg = daoSession.getDiscussionGroupDao().queryBuilder()
                .where(DiscussionGroupDao.Properties.ObjectId.eq(groupId)).unique();

        if (dg == null)
            return null;

        if (dg.getMessagesCount() > 0) {
            DiscussionMessage dm = getLastMessageFromGroup(groupId);
            if (dm != null) {
                dg.setLastMessage(dm);
            }
        }

        return dg;
    }

    /**
     * The subquery takes the newest created date for this one group, and the outer query returns
     * the message row carrying that date, or null if there is none.
     */
    public DiscussionMessage getLastMessageFromGroup(String groupId) {
        DiscussionMessage dm = daoSession.getDiscussionMessageDao().queryBuilder()
                .where(new WhereCondition.StringCondition(DiscussionMessageDao.Properties.CreatedDate.columnName + " in (select max(" + DiscussionMessageDao.Properties.CreatedDate.columnName + ") from DISCUSSION_MESSAGE group by " + DiscussionMessageDao.Properties.GroupId.columnName + " having " + DiscussionMessageDao.Properties.GroupId.columnName + "=?)", groupId))
                .unique();
        return dm;
    }

    /**
     * Replaces any stored group with the same key, but adds the creator with insertOrIgnore so an
     * existing user row is not overwritten. The broadcast is sent even when there is no creator.
     */
    public void insertDiscussionGroup(Group group) {
        DiscussionGroup entityGroup = DaoConverter.convert(DiscussionGroup.class, group, AppDelegate.getUserManager().getUser());
        daoSession.getDiscussionGroupDao().insertOrReplace(entityGroup);

        // insert creator
        if (group.getCreatedBy() != null) {
            User user = DaoConverter.convert(User.class, group.getCreatedBy(), AppDelegate.getUserManager().getUser());
            daoSession.getUserDao().insertOrIgnore(user);
        }

        context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));
    }

    /**
     * Same group write as insertDiscussionGroup, with no creator row and no broadcast;
     * insertOwnDiscussionGroups sends one broadcast after its loop.
     */
    public void insertDiscussionGroupWithoutUser(Group group) {
        DiscussionGroup entityGroup = DaoConverter.convert(DiscussionGroup.class, group, AppDelegate.getUserManager().getUser());
        daoSession.getDiscussionGroupDao().insertOrReplace(entityGroup);
    }

    /**
     * Raises the stored message count by one per stored message. Groups the user is not a member
     * of have no row here, so nothing changes for them.
     */
    private void updateGroupLastMessage(String groupId) {
        UserDiscussionGroup group = daoSession.getUserDiscussionGroupDao().queryBuilder()
                .where(UserDiscussionGroupDao.Properties.ObjectId.eq(groupId)).unique();
        if (group != null) {
            group.setMessagesCount(group.getMessagesCount() + 1);
            daoSession.getUserDiscussionGroupDao().update(group);
        }
    }

    /**
     * Same newest-by-date lookup as getLastMessageFromGroup, keyed on conversation id instead of
     * group id.
     */
    public DirectMessage getLastMessageFromConversation(String conversationId) {
        DirectMessage dm = daoSession.getDirectMessageDao().queryBuilder()
                .where(new WhereCondition.StringCondition(DirectMessageDao.Properties.CreatedDate.columnName + " in (select max(" + DirectMessageDao.Properties.CreatedDate.columnName + ") from DIRECT_MESSAGE group by " + DirectMessageDao.Properties.ConversationId.columnName + " having " + DirectMessageDao.Properties.ConversationId.columnName + "=?)", conversationId))
                .unique();
        return dm;
    }

    public long getUserBadgesCount(String userId) {
        return daoSession.getUserBadgeDao().queryBuilder().where(UserBadgeDao.Properties.UserId.eq(userId)).count();
    }


    /**
     * Clones every community tag so that setChecked changes the returned copies and not the
     * session's community tags.
     */
    public List<Tag> getUserCommunityTags(boolean checked) {
        List<Tag> communityTags = AppSession.getInstance().getCommunity().getTags();

        List<Interest> interests = AppSession.getInstance().getMainUser().getInterests();
        List<Tag> tags = new ArrayList<>();
        for (Tag tag : communityTags) {
            tags.add(tag.clone());
        }

        // indexOf relies on Tag.equals to match the tag built from the interest against a
        // community tag. Example: community tags A, B and interests B, C with checked true: B is
        // marked, and C is added marked only if canExploreTags is true, otherwise dropped. With
        // checked false, B is left as it was and C is added unmarked.
        for (Interest interest : interests) {
            Tag userTag = new Tag(interest.getId(), interest.getName(), null, 0);

            int index = tags.indexOf(userTag);
            if (index > -1) {
                if (checked) {
                    Tag tag = tags.get(index);
                    tag.setChecked(true);
                }
            } else {
                if (AppSession.getInstance().getCommunity().canExploreTags()) {
                    if (checked) {
                        userTag.setChecked(true);
                    }
                    tags.add(userTag);
                }
            }
        }

        return tags;
    }

    /**
     * Deletes every row of each listed table one DAO at a time on the caller's thread, with no
     * enclosing transaction and no broadcast.
     */
    public void clearDatabase() {
        daoSession.getUserDiscussionGroupDao().deleteAll();
        daoSession.getDirectMessageDao().deleteAll();
        daoSession.getBadgeDao().deleteAll();
        daoSession.getChannelDao().deleteAll();
        daoSession.getDiscussionGroupDao().deleteAll();
        daoSession.getDiscussionMessageDao().deleteAll();
        daoSession.getFollowerDao().deleteAll();
        daoSession.getFriendDao().deleteAll();
        daoSession.getGroupsOfChannelDao().deleteAll();
        daoSession.getInteractionDao().deleteAll();
        daoSession.getGroupsOfLikesDao().deleteAll();
        daoSession.getUserBadgeDao().deleteAll();
        daoSession.getUserDao().deleteAll();
        daoSession.getUserInfoDao().deleteAll();
    }
}
