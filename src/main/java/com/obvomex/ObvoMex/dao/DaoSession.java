/*
 * Builds one DAO of each of the fourteen entity types for a single session. From the master's
 * shared config map it clones each DAO's config, gives the clone the requested identity scope,
 * constructs the DAO with that config and this session, and registers the DAO under its entity
 * class so the base session's generic entity calls can find it. The cloned configs stay in fields
 * so clear can empty every identity scope at once. The getters hand out the same DAO instances for
 * the life of the session.
 */
package com.obvomex.ObvoMex.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Creates all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each holds the identity scope its DAO uses, which is how clear
     * reaches the caches.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig interactionDaoConfig;
    private final DaoConfig directMessageDaoConfig;
    private final DaoConfig discussionMessageDaoConfig;
    private final DaoConfig userDiscussionGroupDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig followerDaoConfig;
    private final DaoConfig badgeDaoConfig;
    private final DaoConfig userBadgeDaoConfig;
    private final DaoConfig channelDaoConfig;
    private final DaoConfig discussionGroupDaoConfig;
    private final DaoConfig groupsOfChannelDaoConfig;
    private final DaoConfig groupsOfLikesDaoConfig;

    /**
     * Built once in the constructor and shared by every caller of the matching getter.
     */
    private final UserDao userDao;
    private final UserInfoDao userInfoDao;
    private final InteractionDao interactionDao;
    private final DirectMessageDao directMessageDao;
    private final DiscussionMessageDao discussionMessageDao;
    private final UserDiscussionGroupDao userDiscussionGroupDao;
    private final FriendDao friendDao;
    private final FollowerDao followerDao;
    private final BadgeDao badgeDao;
    private final UserBadgeDao userBadgeDao;
    private final ChannelDao channelDao;
    private final DiscussionGroupDao discussionGroupDao;
    private final GroupsOfChannelDao groupsOfChannelDao;
    private final GroupsOfLikesDao groupsOfLikesDao;

    /**
     * daoConfigMap must hold an entry for each of the fourteen DAO classes; a missing one makes
     * get return null and the clone call throw a NullPointerException. The same identity scope
     * type is applied to every DAO.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database handle, which all DAOs of the session then work
        // against.
        super(db);

        // initIdentityScope is called on the clone rather than on the map entry, so each session
        // set up from the same master gets its own scope and cached entities are not shared
        // between sessions.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        interactionDaoConfig = daoConfigMap.get(InteractionDao.class).clone();
        interactionDaoConfig.initIdentityScope(type);

        directMessageDaoConfig = daoConfigMap.get(DirectMessageDao.class).clone();
        directMessageDaoConfig.initIdentityScope(type);

        discussionMessageDaoConfig = daoConfigMap.get(DiscussionMessageDao.class).clone();
        discussionMessageDaoConfig.initIdentityScope(type);

        userDiscussionGroupDaoConfig = daoConfigMap.get(UserDiscussionGroupDao.class).clone();
        userDiscussionGroupDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        followerDaoConfig = daoConfigMap.get(FollowerDao.class).clone();
        followerDaoConfig.initIdentityScope(type);

        badgeDaoConfig = daoConfigMap.get(BadgeDao.class).clone();
        badgeDaoConfig.initIdentityScope(type);

        userBadgeDaoConfig = daoConfigMap.get(UserBadgeDao.class).clone();
        userBadgeDaoConfig.initIdentityScope(type);

        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        channelDaoConfig.initIdentityScope(type);

        discussionGroupDaoConfig = daoConfigMap.get(DiscussionGroupDao.class).clone();
        discussionGroupDaoConfig.initIdentityScope(type);

        groupsOfChannelDaoConfig = daoConfigMap.get(GroupsOfChannelDao.class).clone();
        groupsOfChannelDaoConfig.initIdentityScope(type);

        groupsOfLikesDaoConfig = daoConfigMap.get(GroupsOfLikesDao.class).clone();
        groupsOfLikesDaoConfig.initIdentityScope(type);

        // Every config is finished before any DAO is constructed, since each DAO receives its
        // config and this session when it is built.
        userDao = new UserDao(userDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        interactionDao = new InteractionDao(interactionDaoConfig, this);
        directMessageDao = new DirectMessageDao(directMessageDaoConfig, this);
        discussionMessageDao = new DiscussionMessageDao(discussionMessageDaoConfig, this);
        userDiscussionGroupDao = new UserDiscussionGroupDao(userDiscussionGroupDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        followerDao = new FollowerDao(followerDaoConfig, this);
        badgeDao = new BadgeDao(badgeDaoConfig, this);
        userBadgeDao = new UserBadgeDao(userBadgeDaoConfig, this);
        channelDao = new ChannelDao(channelDaoConfig, this);
        discussionGroupDao = new DiscussionGroupDao(discussionGroupDaoConfig, this);
        groupsOfChannelDao = new GroupsOfChannelDao(groupsOfChannelDaoConfig, this);
        groupsOfLikesDao = new GroupsOfLikesDao(groupsOfLikesDaoConfig, this);

        // Keys are entity classes, not DAO classes: the base session uses them to choose the DAO
        // for an entity passed to its generic insert, update, delete or load calls.
        registerDao(User.class, userDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Interaction.class, interactionDao);
        registerDao(DirectMessage.class, directMessageDao);
        registerDao(DiscussionMessage.class, discussionMessageDao);
        registerDao(UserDiscussionGroup.class, userDiscussionGroupDao);
        registerDao(Friend.class, friendDao);
        registerDao(Follower.class, followerDao);
        registerDao(Badge.class, badgeDao);
        registerDao(UserBadge.class, userBadgeDao);
        registerDao(Channel.class, channelDao);
        registerDao(DiscussionGroup.class, discussionGroupDao);
        registerDao(GroupsOfChannel.class, groupsOfChannelDao);
        registerDao(GroupsOfLikes.class, groupsOfLikesDao);
    }
    
    /**
     * Empties every DAO's identity scope so later queries build fresh entity objects from the
     * database instead of returning cached ones; stored rows are not touched.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        interactionDaoConfig.getIdentityScope().clear();
        directMessageDaoConfig.getIdentityScope().clear();
        discussionMessageDaoConfig.getIdentityScope().clear();
        userDiscussionGroupDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        followerDaoConfig.getIdentityScope().clear();
        badgeDaoConfig.getIdentityScope().clear();
        userBadgeDaoConfig.getIdentityScope().clear();
        channelDaoConfig.getIdentityScope().clear();
        discussionGroupDaoConfig.getIdentityScope().clear();
        groupsOfChannelDaoConfig.getIdentityScope().clear();
        groupsOfLikesDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO built in the constructor; every call yields the same instance, as do the
     * other getters below.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public InteractionDao getInteractionDao() {
        return interactionDao;
    }

    public DirectMessageDao getDirectMessageDao() {
        return directMessageDao;
    }

    public DiscussionMessageDao getDiscussionMessageDao() {
        return discussionMessageDao;
    }

    public UserDiscussionGroupDao getUserDiscussionGroupDao() {
        return userDiscussionGroupDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public FollowerDao getFollowerDao() {
        return followerDao;
    }

    public BadgeDao getBadgeDao() {
        return badgeDao;
    }

    public UserBadgeDao getUserBadgeDao() {
        return userBadgeDao;
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public DiscussionGroupDao getDiscussionGroupDao() {
        return discussionGroupDao;
    }

    public GroupsOfChannelDao getGroupsOfChannelDao() {
        return groupsOfChannelDao;
    }

    public GroupsOfLikesDao getGroupsOfLikesDao() {
        return groupsOfLikesDao;
    }

}
