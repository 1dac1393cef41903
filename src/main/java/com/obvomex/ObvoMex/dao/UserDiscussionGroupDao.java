/*
 * Maps UserDiscussionGroup objects to the USER_DISCUSSION_GROUP table, extending greenDAO's
 * AbstractDao directly rather than the base class the user DAOs use. Twelve columns at positions 0
 * to 11 are shared by Properties, the CREATE TABLE text, bindValues (at positions 1 to 12) and the
 * cursor readers, so a column change must be made in all of them. Nullable object fields (id,
 * name, createdBy and the two dates) are written only when set, while the primitive counts, flags
 * and score are always written into NOT NULL columns. createdByUser and lastMessage have no
 * columns.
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
 * DAO for table USER_DISCUSSION_GROUP.
*/
public class UserDiscussionGroupDao extends AbstractDao<UserDiscussionGroup, Long> {

    public static final String TABLENAME = "USER_DISCUSSION_GROUP";

    /**
     * Properties of entity UserDiscussionGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CreatedBy = new Property(3, String.class, "createdBy", false, "CREATED_BY");
        public final static Property LastMessageDate = new Property(4, Date.class, "lastMessageDate", false, "LAST_MESSAGE_DATE");
        public final static Property CreatedDate = new Property(5, Date.class, "createdDate", false, "CREATED_DATE");
        /**
         * Primitive properties use int.class, boolean.class and double.class, matching the NOT
         * NULL columns they map to.
         */
        public final static Property MemberCount = new Property(6, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property MessagesCount = new Property(7, int.class, "messagesCount", false, "MESSAGES_COUNT");
        public final static Property IsCurated = new Property(8, boolean.class, "isCurated", false, "IS_CURATED");
        public final static Property IsFeatured = new Property(9, boolean.class, "isFeatured", false, "IS_FEATURED");
        public final static Property Score = new Property(10, double.class, "score", false, "SCORE");
        public final static Property IsPublic = new Property(11, boolean.class, "isPublic", false, "IS_PUBLIC");
    };


    public UserDiscussionGroupDao(DaoConfig config) {
        super(config);
    }
    
    public UserDiscussionGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Flags are stored as INTEGER 0 or 1 and the score as REAL; dates are INTEGER milliseconds
        // and may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER_DISCUSSION_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'NAME' TEXT," + // 2: name
                "'CREATED_BY' TEXT," + // 3: createdBy
                "'LAST_MESSAGE_DATE' INTEGER," + // 4: lastMessageDate
                "'CREATED_DATE' INTEGER," + // 5: createdDate
                "'MEMBER_COUNT' INTEGER NOT NULL ," + // 6: memberCount
                "'MESSAGES_COUNT' INTEGER NOT NULL ," + // 7: messagesCount
                "'IS_CURATED' INTEGER NOT NULL ," + // 8: isCurated
                "'IS_FEATURED' INTEGER NOT NULL ," + // 9: isFeatured
                "'SCORE' REAL NOT NULL ," + // 10: score
                "'IS_PUBLIC' INTEGER NOT NULL );"); // 11: isPublic
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DISCUSSION_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserDiscussionGroup entity) {
        // Clears old values so that a null name, creator or date in this entity leaves NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally; a null objectId makes bindString throw IllegalArgumentException.
        stmt.bindString(2, entity.getObjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(4, createdBy);
        }
 
        Date lastMessageDate = entity.getLastMessageDate();
        if (lastMessageDate != null) {
            // Stored as epoch milliseconds; readEntity turns the number back into a Date with the
            // same value.
            stmt.bindLong(5, lastMessageDate.getTime());
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(6, createdDate.getTime());
        }
        // The primitives have no null case and are always bound, which satisfies the NOT NULL
        // columns.
        stmt.bindLong(7, entity.getMemberCount());
        stmt.bindLong(8, entity.getMessagesCount());
        // true is stored as 1 and false as 0.
        stmt.bindLong(9, entity.getIsCurated() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsFeatured() ? 1L: 0L);
        // Bound as a double so the fraction is kept in the REAL column.
        stmt.bindDouble(11, entity.getScore());
        stmt.bindLong(12, entity.getIsPublic() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDiscussionGroup readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the _id column; with offset 2, for example, objectId is
        // read from column 3 and isPublic from column 13. Flags are read as shorts and any
        // non-zero value becomes true, so a stored 1 gives true and 0 gives false.
        UserDiscussionGroup entity = new UserDiscussionGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createdBy
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // lastMessageDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createdDate
            cursor.getInt(offset + 6), // memberCount
            cursor.getInt(offset + 7), // messagesCount
            cursor.getShort(offset + 8) != 0, // isCurated
            cursor.getShort(offset + 9) != 0, // isFeatured
            cursor.getDouble(offset + 10), // score
            cursor.getShort(offset + 11) != 0 // isPublic
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDiscussionGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check, as the column is NOT NULL.
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedBy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastMessageDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setCreatedDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        // Primitive columns go straight into the setters; they are NOT NULL, so no null case is
        // needed.
        entity.setMemberCount(cursor.getInt(offset + 6));
        entity.setMessagesCount(cursor.getInt(offset + 7));
        entity.setIsCurated(cursor.getShort(offset + 8) != 0);
        entity.setIsFeatured(cursor.getShort(offset + 9) != 0);
        entity.setScore(cursor.getDouble(offset + 10));
        entity.setIsPublic(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDiscussionGroup entity, long rowId) {
        // Copies the SQLite row id into the entity, as _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserDiscussionGroup entity) {
        // Returns null for a null entity or for one whose id has not been set.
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
