/*
 * Maps UserBadge objects to the USER_BADGE SQLite table through overridden DAO methods.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement in column order, the two readEntity methods build or refill an entity from a cursor
 * row, and updateKeyAfterInsert copies the new row id back into the entity. Column positions 0 to
 * 4 are shared by the Properties list, the CREATE TABLE text, the bind indexes (one higher, since
 * SQLite binds from 1) and the cursor offsets, so all four must change together.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table USER_BADGE.
*/
public class UserBadgeDao extends InsertOrIgnoreDao<UserBadge, Long> {

    public static final String TABLENAME = "USER_BADGE";

    /**
     * Properties of entity UserBadge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position that the cursor reads below rely on; the last
         * is the SQL column name, with _id holding the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property CreatedDate = new Property(2, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property BadgeId = new Property(4, String.class, "badgeId", false, "BADGE_ID");
    };


    public UserBadgeDao(DaoConfig config) {
        super(config);
    }
    
    public UserBadgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is NOT NULL and UNIQUE, so SQLite allows only one badge row per objectId;
        // dates are INTEGER because they are stored as milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'USER_BADGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'CREATED_DATE' INTEGER," + // 2: createdDate
                "'USER_ID' TEXT," + // 3: userId
                "'BADGE_ID' TEXT);"); // 4: badgeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_BADGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserBadge entity) {
        // Clears the previous entity's values first, because null fields below are skipped rather
        // than bound and would otherwise keep the old values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 as NULL, which lets SQLite pick the row id for the
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
        // Bound without a null check to match the NOT NULL column; Android's bindString throws
        // IllegalArgumentException for a null value.
        stmt.bindString(2, entity.getObjectId());
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(3, createdDate.getTime());
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String badgeId = entity.getBadgeId();
        if (badgeId != null) {
            stmt.bindString(5, badgeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserBadge readEntity(Cursor cursor, int offset) {
        UserBadge entity = new UserBadge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // badgeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserBadge entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setCreatedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBadgeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserBadge entity, long rowId) {
        // Writes the row id into the entity, since _id is the INTEGER PRIMARY KEY and so equals
        // the SQLite row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserBadge entity) {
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
