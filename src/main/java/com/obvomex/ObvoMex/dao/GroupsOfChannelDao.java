/*
 * Maps GroupsOfChannel links to the GROUPS_OF_CHANNEL table. Property ordinals, CREATE TABLE
 * columns, bind indexes minus one and cursor offsets all line up by position. On top of the table,
 * a unique index over the channel and group columns lets each channel–group pair be stored only
 * once.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GROUPS_OF_CHANNEL.
*/
public class GroupsOfChannelDao extends AbstractDao<GroupsOfChannel, Long> {

    public static final String TABLENAME = "GROUPS_OF_CHANNEL";

    /**
     * Properties of entity GroupsOfChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChannelId = new Property(1, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
    };


    public GroupsOfChannelDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsOfChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into the CREATE UNIQUE INDEX below, so with ifNotExists true a
        // repeated call skips both the table and the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both id columns are NOT NULL. The unique index over (CHANNEL_ID, GROUP_ID) rejects a
        // second row with channel "a" and group "b", while a row with channel "a" and group "c" is
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS_OF_CHANNEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CHANNEL_ID' TEXT NOT NULL ," + // 1: channelId
                "'GROUP_ID' TEXT NOT NULL );"); // 2: groupId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUPS_OF_CHANNEL_CHANNEL_ID_GROUP_ID ON GROUPS_OF_CHANNEL" +
                " (CHANNEL_ID,GROUP_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes together with the table, so the unique index needs no
        // statement of its own.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS_OF_CHANNEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsOfChannel entity) {
        // Cleared first because the statement is reused; only a null id relies on this to bind as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both ids are bound with no null check, so each must be set before saving; bindString
        // rejects null.
        stmt.bindString(2, entity.getChannelId());
        stmt.bindString(3, entity.getGroupId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsOfChannel readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 through offset+2. The two id columns are read without isNull
        // checks because the schema forbids NULL there.
        GroupsOfChannel entity = new GroupsOfChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // channelId
            cursor.getString(offset + 2) // groupId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsOfChannel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelId(cursor.getString(offset + 1));
        entity.setGroupId(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsOfChannel entity, long rowId) {
        // Stores the rowid SQLite assigned, so later calls see the entity's real key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsOfChannel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
