/*
 * Maps DiscussionMessage objects to and from the DISCUSSION_MESSAGE SQLite table of 16 columns
 * using greenDAO. The static methods create or drop the table, bindValues copies each entity field
 * into a reused insert or update statement, and the readEntity overloads rebuild or refresh an
 * entity from a cursor row. updateKeyAfterInsert stores the new rowid as the id. Properties, the
 * CREATE TABLE column list, the bind indexes and the cursor offsets all follow one order, so a
 * column added or moved must change in all four places. Booleans are stored as 0 or 1 and dates as
 * epoch milliseconds.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table DISCUSSION_MESSAGE.
*/
public class DiscussionMessageDao extends InsertOrIgnoreDao<DiscussionMessage, Long> {

    public static final String TABLENAME = "DISCUSSION_MESSAGE";

    /**
     * Properties of entity DiscussionMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is cursor offset n and bind index n + 1; Id is the primary key column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property CreatedDate = new Property(4, Date.class, "createdDate", false, "CREATED_DATE");
        /**
         * hasRead, liked and isOwned are booleans held in INTEGER NOT NULL columns.
         */
        public final static Property HasRead = new Property(5, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property CreatedById = new Property(6, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByBadgeId = new Property(7, String.class, "createdByBadgeId", false, "CREATED_BY_BADGE_ID");
        public final static Property CreatedByBadgeSku = new Property(8, String.class, "createdByBadgeSku", false, "CREATED_BY_BADGE_SKU");
        public final static Property Liked = new Property(9, boolean.class, "liked", false, "LIKED");
        /**
         * likesCount is a primitive int, so it always has a value and its column is NOT NULL.
         */
        public final static Property LikesCount = new Property(10, int.class, "likesCount", false, "LIKES_COUNT");
        public final static Property IsOwned = new Property(11, boolean.class, "isOwned", false, "IS_OWNED");
        public final static Property LikesJson = new Property(12, String.class, "likesJson", false, "LIKES_JSON");
        public final static Property PhotoUrl = new Property(13, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property CreatedByUsername = new Property(14, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        /**
         * isVerified is declared as String and is stored as TEXT, not as a 0/1 integer like the
         * other flags.
         */
        public final static Property IsVerified = new Property(15, String.class, "isVerified", false, "IS_VERIFIED");
    };


    public DiscussionMessageDao(DaoConfig config) {
        super(config);
    }
    
    public DiscussionMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the CREATE does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted with a null id is
        // given one. OBJECT_ID is NOT NULL UNIQUE, so a second row with the same objectId is
        // rejected by the constraint.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSSION_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'TEXT' TEXT," + // 2: text
                "'GROUP_ID' TEXT," + // 3: groupId
                "'CREATED_DATE' INTEGER," + // 4: createdDate
                "'HAS_READ' INTEGER NOT NULL ," + // 5: hasRead
                "'CREATED_BY_ID' TEXT," + // 6: createdById
                "'CREATED_BY_BADGE_ID' TEXT," + // 7: createdByBadgeId
                "'CREATED_BY_BADGE_SKU' TEXT," + // 8: createdByBadgeSku
                "'LIKED' INTEGER NOT NULL ," + // 9: liked
                "'LIKES_COUNT' INTEGER NOT NULL ," + // 10: likesCount
                "'IS_OWNED' INTEGER NOT NULL ," + // 11: isOwned
                "'LIKES_JSON' TEXT," + // 12: likesJson
                "'PHOTO_URL' TEXT," + // 13: photoUrl
                "'CREATED_BY_USERNAME' TEXT," + // 14: createdByUsername
                "'IS_VERIFIED' TEXT);"); // 15: isVerified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSSION_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscussionMessage entity) {
        // Clearing resets every parameter to NULL; any nullable field skipped below stays NULL
        // instead of keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check; Android's bindString throws on null, so a message needs an
        // objectId to be saved.
        stmt.bindString(2, entity.getObjectId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // createdDate is stored as getTime() milliseconds; a null date leaves the column NULL.
            stmt.bindLong(5, createdDate.getTime());
        }
        // Each boolean becomes 1L or 0L; readEntity maps any nonzero short back to true.
        stmt.bindLong(6, entity.getHasRead() ? 1L: 0L);
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(7, createdById);
        }
 
        String createdByBadgeId = entity.getCreatedByBadgeId();
        if (createdByBadgeId != null) {
            stmt.bindString(8, createdByBadgeId);
        }
 
        String createdByBadgeSku = entity.getCreatedByBadgeSku();
        if (createdByBadgeSku != null) {
            stmt.bindString(9, createdByBadgeSku);
        }
        stmt.bindLong(10, entity.getLiked() ? 1L: 0L);
        // likesCount is written as is; it is read back with getInt, so values beyond int range are
        // not expected.
        stmt.bindLong(11, entity.getLikesCount());
        stmt.bindLong(12, entity.getIsOwned() ? 1L: 0L);
 
        String likesJson = entity.getLikesJson();
        if (likesJson != null) {
            // likesJson is stored as an opaque string; nothing here parses it.
            stmt.bindString(13, likesJson);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(14, photoUrl);
        }
 
        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(15, createdByUsername);
        }
 
        String isVerified = entity.getIsVerified();
        if (isVerified != null) {
            // Bound as text, matching the String type of isVerified.
            stmt.bindString(16, isVerified);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; a NULL cell gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussionMessage readEntity(Cursor cursor, int offset) {
        // The argument order must match the DiscussionMessage constructor's parameter order. NOT
        // NULL columns are read directly, and nullable ones become null when the cell is NULL.
        DiscussionMessage entity = new DiscussionMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createdDate
            cursor.getShort(offset + 5) != 0, // hasRead
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createdById
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createdByBadgeId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createdByBadgeSku
            cursor.getShort(offset + 9) != 0, // liked
            cursor.getInt(offset + 10), // likesCount
            cursor.getShort(offset + 11) != 0, // isOwned
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // likesJson
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // photoUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // createdByUsername
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // isVerified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussionMessage entity, int offset) {
        // Refresh variant: it overwrites all 16 fields of an existing entity from the row, using
        // the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        // getShort(...) != 0 means a stored 2 would also read as true.
        entity.setHasRead(cursor.getShort(offset + 5) != 0);
        entity.setCreatedById(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedByBadgeId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedByBadgeSku(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLiked(cursor.getShort(offset + 9) != 0);
        // Read with getInt to match the int field.
        entity.setLikesCount(cursor.getInt(offset + 10));
        entity.setIsOwned(cursor.getShort(offset + 11) != 0);
        entity.setLikesJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPhotoUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedByUsername(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsVerified(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiscussionMessage entity, long rowId) {
        // Since _id aliases the rowid, the returned rowid becomes both the entity's id and the key
        // the base DAO receives.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscussionMessage entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO it may update DiscussionMessage instances in place
        // through their setters, as the three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
