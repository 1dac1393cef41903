/*
 * Wires together the greenDAO schema at version 4. The static helpers create or drop fourteen
 * entity tables through each DAO's own table methods, and the constructor registers the same
 * fourteen DAO classes so the base class holds one config per DAO in daoConfigMap. OpenHelper
 * builds the tables, then the views from DaoViews, when Android creates the database, and
 * DevOpenHelper rebuilds everything on a version bump. Sessions made here share the one database
 * handle and receive daoConfigMap, from which each session derives its own DAO configs.
 */
package com.obvomex.ObvoMex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvomex.ObvoMex.data.dao.DaoViews;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade on a device whose
     * stored database version is lower; it is also handed to the base master.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        InteractionDao.createTable(db, ifNotExists);
        DirectMessageDao.createTable(db, ifNotExists);
        DiscussionMessageDao.createTable(db, ifNotExists);
        UserDiscussionGroupDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        FollowerDao.createTable(db, ifNotExists);
        BadgeDao.createTable(db, ifNotExists);
        UserBadgeDao.createTable(db, ifNotExists);
        ChannelDao.createTable(db, ifNotExists);
        DiscussionGroupDao.createTable(db, ifNotExists);
        GroupsOfChannelDao.createTable(db, ifNotExists);
        GroupsOfLikesDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        InteractionDao.dropTable(db, ifExists);
        DirectMessageDao.dropTable(db, ifExists);
        DiscussionMessageDao.dropTable(db, ifExists);
        UserDiscussionGroupDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        FollowerDao.dropTable(db, ifExists);
        BadgeDao.dropTable(db, ifExists);
        UserBadgeDao.dropTable(db, ifExists);
        ChannelDao.dropTable(db, ifExists);
        DiscussionGroupDao.dropTable(db, ifExists);
        GroupsOfChannelDao.dropTable(db, ifExists);
        GroupsOfLikesDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses; the version given to Android is always SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Tables are created before the views in DaoViews, the order the views need if they
            // select from these tables.
            createAllTables(db, false);
            DaoViews.createViews(db);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // No data is migrated: the old tables are dropped and onCreate then builds the version
            // 4 schema from scratch.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration must cover every DAO that DaoSession looks up in daoConfigMap, or that
        // lookup returns null and the session constructor fails.
        registerDaoClass(UserDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(InteractionDao.class);
        registerDaoClass(DirectMessageDao.class);
        registerDaoClass(DiscussionMessageDao.class);
        registerDaoClass(UserDiscussionGroupDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(FollowerDao.class);
        registerDaoClass(BadgeDao.class);
        registerDaoClass(UserBadgeDao.class);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(DiscussionGroupDao.class);
        registerDaoClass(GroupsOfChannelDao.class);
        registerDaoClass(GroupsOfLikesDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session scope caches entities per session, so repeated loads of one key within a
        // session return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
