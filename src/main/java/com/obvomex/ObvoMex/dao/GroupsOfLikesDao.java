/*
 * Maps GroupsOfLikes to the single-column GROUPS_OF_LIKES table with the same create, bind, read
 * and key-update steps as the other DAOs here. The only column is the INTEGER PRIMARY KEY, so
 * inserting an entity with a null id simply takes the next rowid, and updateKeyAfterInsert copies
 * it back.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GROUPS_OF_LIKES.
*/
public class GroupsOfLikesDao extends AbstractDao<GroupsOfLikes, Long> {

    public static final String TABLENAME = "GROUPS_OF_LIKES";

    /**
     * Properties of entity GroupsOfLikes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public GroupsOfLikesDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsOfLikesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases the rowid, so SQLite replaces a NULL key with a new
        // one.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS_OF_LIKES' (" + //
                "'_id' INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS_OF_LIKES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsOfLikes entity) {
        // Once the statement is cleared, a null id binds as NULL and SQLite chooses the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsOfLikes readEntity(Cursor cursor, int offset) {
        // Column offset+0 is the whole entity; a NULL there gives a null id.
        GroupsOfLikes entity = new GroupsOfLikes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsOfLikes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsOfLikes entity, long rowId) {
        // Copies the assigned rowid into the entity so its key is known after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsOfLikes entity) {
        // Returns null both for a null entity and for one not yet inserted.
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
