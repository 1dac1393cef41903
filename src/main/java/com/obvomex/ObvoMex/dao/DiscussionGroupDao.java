/*
 * Maps DiscussionGroup entities to the DISCUSSION_GROUP SQLite table for greenDAO's AbstractDao,
 * keyed by a Long _id. Properties fixes each field's ordinal and column name, and createTable
 * builds the columns in that same order. bindValues writes an entity into a prepared statement at
 * parameter ordinal + 1, and both readEntity variants read cursor columns at offset + ordinal.
 * These four must stay in step, so adding or moving a column means changing all of them together.
 * Booleans are stored as 0/1 integers and dates as epoch milliseconds; nullable text and dates are
 * left unbound when written and come back as null when read.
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
 * DAO for table DISCUSSION_GROUP.
*/
public class DiscussionGroupDao extends AbstractDao<DiscussionGroup, Long> {

    /**
     * createTable and dropTable spell the table name literally in their SQL rather than using this
     * constant, so a rename has to change those strings too.
     */
    public static final String TABLENAME = "DISCUSSION_GROUP";

    /**
     * Properties of entity DiscussionGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag. Its column is named _id, matching
         * the INTEGER PRIMARY KEY column in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, while bind parameters use ordinal + 1. For example, Name (2) binds at
         * parameter 3 and reads at offset + 2.
         */
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ContentUrl = new Property(3, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property ContentSummary = new Property(4, String.class, "contentSummary", false, "CONTENT_SUMMARY");
        public final static Property CreatedById = new Property(5, String.class, "createdById", false, "CREATED_BY_ID");
        /**
         * Boolean properties are primitive, so they are never null; they persist as INTEGER 1 or
         * 0.
         */
        public final static Property Flagged = new Property(6, boolean.class, "flagged", false, "FLAGGED");
        public final static Property Curated = new Property(7, boolean.class, "curated", false, "CURATED");
        public final static Property MessagesCount = new Property(8, int.class, "messagesCount", false, "MESSAGES_COUNT");
        public final static Property Activity = new Property(9, double.class, "activity", false, "ACTIVITY");
        public final static Property Recency = new Property(10, double.class, "recency", false, "RECENCY");
        public final static Property Score = new Property(11, double.class, "score", false, "SCORE");
        public final static Property MemberCount = new Property(12, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property Featured = new Property(13, boolean.class, "featured", false, "FEATURED");
        public final static Property IsPublic = new Property(14, boolean.class, "isPublic", false, "IS_PUBLIC");
        /**
         * Date properties persist as INTEGER epoch milliseconds and, unlike the primitive
         * properties, may be null.
         */
        public final static Property LastMessageDate = new Property(15, Date.class, "lastMessageDate", false, "LAST_MESSAGE_DATE");
        public final static Property CreatedDate = new Property(16, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property LastMessage = new Property(17, String.class, "lastMessage", false, "LAST_MESSAGE");
        public final static Property Diversity = new Property(18, double.class, "diversity", false, "DIVERSITY");
        public final static Property CreatedByUsername = new Property(19, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
    };


    public DiscussionGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DiscussionGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing on a database that already has the table; with false, a second run fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY it aliases SQLite's rowid, so an insert with no id
        // gets a fresh number. OBJECT_ID is UNIQUE, so a plain insert of a second row with the
        // same objectId breaks the constraint. OBJECT_ID, CREATED_BY_ID and every primitive column
        // are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSSION_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'NAME' TEXT," + // 2: name
                "'CONTENT_URL' TEXT," + // 3: contentUrl
                "'CONTENT_SUMMARY' TEXT," + // 4: contentSummary
                "'CREATED_BY_ID' TEXT NOT NULL ," + // 5: createdById
                "'FLAGGED' INTEGER NOT NULL ," + // 6: flagged
                "'CURATED' INTEGER NOT NULL ," + // 7: curated
                "'MESSAGES_COUNT' INTEGER NOT NULL ," + // 8: messagesCount
                "'ACTIVITY' REAL NOT NULL ," + // 9: activity
                "'RECENCY' REAL NOT NULL ," + // 10: recency
                "'SCORE' REAL NOT NULL ," + // 11: score
                "'MEMBER_COUNT' INTEGER NOT NULL ," + // 12: memberCount
                "'FEATURED' INTEGER NOT NULL ," + // 13: featured
                "'IS_PUBLIC' INTEGER NOT NULL ," + // 14: isPublic
                "'LAST_MESSAGE_DATE' INTEGER," + // 15: lastMessageDate
                "'CREATED_DATE' INTEGER," + // 16: createdDate
                "'LAST_MESSAGE' TEXT," + // 17: lastMessage
                "'DIVERSITY' REAL NOT NULL ," + // 18: diversity
                "'CREATED_BY_USERNAME' TEXT);"); // 19: createdByUsername
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there does nothing instead of
        // failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSSION_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscussionGroup entity) {
        // The compiled statement may be reused across entities. Clearing it first leaves every
        // nullable parameter skipped below as NULL, instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new rowid, which updateKeyAfterInsert then
        // copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // objectId is bound without a null check, and SQLiteStatement.bindString rejects null with
        // IllegalArgumentException. Callers must therefore set objectId, and createdById below,
        // before saving.
        stmt.bindString(2, entity.getObjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(4, contentUrl);
        }
 
        String contentSummary = entity.getContentSummary();
        if (contentSummary != null) {
            stmt.bindString(5, contentSummary);
        }
        stmt.bindString(6, entity.getCreatedById());
        // Booleans become 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(7, entity.getFlagged() ? 1l: 0l);
        stmt.bindLong(8, entity.getCurated() ? 1l: 0l);
        stmt.bindLong(9, entity.getMessagesCount());
        stmt.bindDouble(10, entity.getActivity());
        stmt.bindDouble(11, entity.getRecency());
        stmt.bindDouble(12, entity.getScore());
        stmt.bindLong(13, entity.getMemberCount());
        stmt.bindLong(14, entity.getFeatured() ? 1l: 0l);
        stmt.bindLong(15, entity.getIsPublic() ? 1l: 0l);
 
        Date lastMessageDate = entity.getLastMessageDate();
        if (lastMessageDate != null) {
            // Dates are stored as milliseconds since the epoch: a Date whose getTime() is 1500 is
            // written as 1500 and read back as new Date(1500).
            stmt.bindLong(16, lastMessageDate.getTime());
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(17, createdDate.getTime());
        }
 
        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(18, lastMessage);
        }
        // diversity is a primitive double and its column is NOT NULL, so it is always bound,
        // unlike its nullable neighbours.
        stmt.bindDouble(19, entity.getDiversity());
 
        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(20, createdByUsername);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. isNull is checked first so that a NULL
        // _id yields null rather than whatever getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussionGroup readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 5 the
        // name column is read at index 7. Columns declared NOT NULL are read without an isNull
        // check, while nullable ones map NULL to null.
        DiscussionGroup entity = new DiscussionGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentSummary
            cursor.getString(offset + 5), // createdById
            cursor.getShort(offset + 6) != 0, // flagged
            cursor.getShort(offset + 7) != 0, // curated
            cursor.getInt(offset + 8), // messagesCount
            cursor.getDouble(offset + 9), // activity
            cursor.getDouble(offset + 10), // recency
            cursor.getDouble(offset + 11), // score
            cursor.getInt(offset + 12), // memberCount
            cursor.getShort(offset + 13) != 0, // featured
            cursor.getShort(offset + 14) != 0, // isPublic
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // lastMessageDate
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // createdDate
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // lastMessage
            cursor.getDouble(offset + 18), // diversity
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // createdByUsername
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussionGroup entity, int offset) {
        // Refills an existing instance in place, using the same column layout as the
        // constructor-based readEntity. Every field is overwritten, including with null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContentUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedById(cursor.getString(offset + 5));
        entity.setFlagged(cursor.getShort(offset + 6) != 0);
        entity.setCurated(cursor.getShort(offset + 7) != 0);
        entity.setMessagesCount(cursor.getInt(offset + 8));
        entity.setActivity(cursor.getDouble(offset + 9));
        entity.setRecency(cursor.getDouble(offset + 10));
        entity.setScore(cursor.getDouble(offset + 11));
        entity.setMemberCount(cursor.getInt(offset + 12));
        entity.setFeatured(cursor.getShort(offset + 13) != 0);
        entity.setIsPublic(cursor.getShort(offset + 14) != 0);
        entity.setLastMessageDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setCreatedDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setLastMessage(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDiversity(cursor.getDouble(offset + 18));
        entity.setCreatedByUsername(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiscussionGroup entity, long rowId) {
        // rowId is the value SQLite assigned on insert. Since _id aliases the rowid, this is the
        // new primary key, and it is stored on the entity so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscussionGroup entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId(); 
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh or update an existing DiscussionGroup instance
        // through the setters used by the three-argument readEntity.
        return true;
    }
    
}
