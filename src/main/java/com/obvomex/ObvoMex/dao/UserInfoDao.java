/*
 * Maps UserInfo objects to the USER_INFO SQLite table through greenDAO's AbstractDao, keyed by the
 * Long id in column _id. createTable and dropTable build and remove the table. bindValues writes
 * an entity's 14 fields into a statement at bind indexes 1 to 14, while readKey and the two
 * readEntity methods read them back from cursor columns offset+0 to offset+13. All of these follow
 * the column order set in Properties, so adding or moving a column means changing each of them
 * together.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table USER_INFO.
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Matches the 'USER_INFO' literal written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, equal to the offset the readers add and one
         * less than the bind index; Id is the only primary-key property, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property LastModified = new Property(2, Date.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property CreatedDate = new Property(3, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property Flagged = new Property(4, boolean.class, "flagged", false, "FLAGGED");
        public final static Property Admin = new Property(5, boolean.class, "admin", false, "ADMIN");
        public final static Property Blocked = new Property(6, boolean.class, "blocked", false, "BLOCKED");
        public final static Property BlockedDate = new Property(7, Date.class, "blockedDate", false, "BLOCKED_DATE");
        public final static Property Bio = new Property(8, String.class, "bio", false, "BIO");
        public final static Property BadgeId = new Property(9, String.class, "badgeId", false, "BADGE_ID");
        public final static Property LastPublicMessageId = new Property(10, String.class, "lastPublicMessageId", false, "LAST_PUBLIC_MESSAGE_ID");
        public final static Property LastScoreMilestone = new Property(11, int.class, "lastScoreMilestone", false, "LAST_SCORE_MILESTONE");
        public final static Property Score = new Property(12, double.class, "score", false, "SCORE");
        public final static Property MessagesCount = new Property(13, int.class, "messagesCount", false, "MESSAGES_COUNT");
    };


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'USER_INFO'
        // (...), so running it against an existing table is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the key SQLite's rowid. NOT NULL is set on OBJECT_ID and
        // the columns of primitive fields, while Date and the other String fields stay nullable.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'LAST_MODIFIED' INTEGER," + // 2: lastModified
                "'CREATED_DATE' INTEGER," + // 3: createdDate
                "'FLAGGED' INTEGER NOT NULL ," + // 4: flagged
                "'ADMIN' INTEGER NOT NULL ," + // 5: admin
                "'BLOCKED' INTEGER NOT NULL ," + // 6: blocked
                "'BLOCKED_DATE' INTEGER," + // 7: blockedDate
                "'BIO' TEXT," + // 8: bio
                "'BADGE_ID' TEXT," + // 9: badgeId
                "'LAST_PUBLIC_MESSAGE_ID' TEXT," + // 10: lastPublicMessageId
                "'LAST_SCORE_MILESTONE' INTEGER NOT NULL ," + // 11: lastScoreMilestone
                "'SCORE' REAL NOT NULL ," + // 12: score
                "'MESSAGES_COUNT' INTEGER NOT NULL );"); // 13: messagesCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing first matters because a null field skips its bind; without it, a value bound
        // for an earlier entity on the same statement would stay in place of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 NULL, so SQLite assigns the next rowid on insert.
            stmt.bindLong(1, id);
        }
        // objectId is bound without a null check, unlike the nullable fields, because its column
        // is NOT NULL.
        stmt.bindString(2, entity.getObjectId());
 
        Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            // A Date is stored as its millisecond count, e.g. new Date(1000) binds 1000.
            stmt.bindLong(3, lastModified.getTime());
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(4, createdDate.getTime());
        }
        // Booleans are bound as 1L for true and 0L for false.
        stmt.bindLong(5, entity.getFlagged() ? 1L: 0L);
        stmt.bindLong(6, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(7, entity.getBlocked() ? 1L: 0L);
 
        Date blockedDate = entity.getBlockedDate();
        if (blockedDate != null) {
            stmt.bindLong(8, blockedDate.getTime());
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(9, bio);
        }
 
        String badgeId = entity.getBadgeId();
        if (badgeId != null) {
            stmt.bindString(10, badgeId);
        }
 
        String lastPublicMessageId = entity.getLastPublicMessageId();
        if (lastPublicMessageId != null) {
            stmt.bindString(11, lastPublicMessageId);
        }
        // The primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(12, entity.getLastScoreMilestone());
        stmt.bindDouble(13, entity.getScore());
        stmt.bindLong(14, entity.getMessagesCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start; a NULL key column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so a NULL date or string becomes null
        // instead of a value read from the empty column. The flags are read with getShort and
        // compared with 0.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastModified
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdDate
            cursor.getShort(offset + 4) != 0, // flagged
            cursor.getShort(offset + 5) != 0, // admin
            cursor.getShort(offset + 6) != 0, // blocked
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // blockedDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bio
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // badgeId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastPublicMessageId
            cursor.getInt(offset + 11), // lastScoreMilestone
            cursor.getDouble(offset + 12), // score
            cursor.getInt(offset + 13) // messagesCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of the given instance with the same mapping and offsets as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setCreatedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setFlagged(cursor.getShort(offset + 4) != 0);
        entity.setAdmin(cursor.getShort(offset + 5) != 0);
        entity.setBlocked(cursor.getShort(offset + 6) != 0);
        entity.setBlockedDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setBio(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBadgeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastPublicMessageId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastScoreMilestone(cursor.getInt(offset + 11));
        entity.setScore(cursor.getDouble(offset + 12));
        entity.setMessagesCount(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so after inserting, e.g., rowid 42,
        // getId() returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that UserInfo rows may be updated, not only inserted
        // and read.
        return true;
    }
    
}
