/*
 * Maps DirectMessage objects to rows of the DIRECT_MESSAGE SQLite table and back, as a greenDAO
 * DAO built on InsertOrIgnoreDao. Four places follow one column sequence: the Properties ordinals,
 * the column order in createTable, the bind slots in bindValues and the cursor offsets in both
 * readEntity methods. Column n sits at ordinal n, bind slot n+1 and cursor position offset+n, so
 * adding or moving a column means changing all four together. Dates travel as epoch milliseconds
 * and booleans as 1 or 0. Nullable columns are left unbound on write and read back as null.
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
 * DAO for table DIRECT_MESSAGE.
*/
public class DirectMessageDao extends InsertOrIgnoreDao<DirectMessage, Long> {

    /**
     * Table name that createTable and dropTable also spell out as the quoted identifier
     * 'DIRECT_MESSAGE', so renaming it means changing all three.
     */
    public static final String TABLENAME = "DIRECT_MESSAGE";

    /**
     * Properties of entity DirectMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, shown by the true flag, and maps to the _id column; each
         * later ordinal equals the cursor offset used by readEntity and is one less than its bind
         * slot in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreatedDate = new Property(1, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ConversationId = new Property(2, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ObjectId = new Property(3, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property PhotoUrl = new Property(5, String.class, "photoUrl", false, "PHOTO_URL");
        /**
         * hasRead and deleted are primitive booleans, so they are never null and sit in NOT NULL
         * integer columns holding 1 or 0.
         */
        public final static Property HasRead = new Property(6, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property CreatedById = new Property(8, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByBadgeId = new Property(9, String.class, "createdByBadgeId", false, "CREATED_BY_BADGE_ID");
        public final static Property CreatedByBadgeSku = new Property(10, String.class, "createdByBadgeSku", false, "CREATED_BY_BADGE_SKU");
        public final static Property RecipientId = new Property(11, String.class, "recipientId", false, "RECIPIENT_ID");
        public final static Property RecipientBadgeId = new Property(12, String.class, "recipientBadgeId", false, "RECIPIENT_BADGE_ID");
        public final static Property RecipientBadgeSku = new Property(13, String.class, "recipientBadgeSku", false, "RECIPIENT_BADGE_SKU");
        public final static Property CreatedByUsername = new Property(14, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property RecipientUsername = new Property(15, String.class, "recipientUsername", false, "RECIPIENT_USERNAME");
    };


    public DirectMessageDao(DaoConfig config) {
        super(config);
    }
    
    public DirectMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'DIRECT_MESSAGE',
        // so running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is UNIQUE, so a second row with the same objectId breaks the constraint; _id
        // declared INTEGER PRIMARY KEY is SQLite's rowid alias, which is why updateKeyAfterInsert
        // can copy the row id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'DIRECT_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATED_DATE' INTEGER," + // 1: createdDate
                "'CONVERSATION_ID' TEXT NOT NULL ," + // 2: conversationId
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 3: objectId
                "'TEXT' TEXT," + // 4: text
                "'PHOTO_URL' TEXT," + // 5: photoUrl
                "'HAS_READ' INTEGER NOT NULL ," + // 6: hasRead
                "'DELETED' INTEGER NOT NULL ," + // 7: deleted
                "'CREATED_BY_ID' TEXT NOT NULL ," + // 8: createdById
                "'CREATED_BY_BADGE_ID' TEXT," + // 9: createdByBadgeId
                "'CREATED_BY_BADGE_SKU' TEXT," + // 10: createdByBadgeSku
                "'RECIPIENT_ID' TEXT NOT NULL ," + // 11: recipientId
                "'RECIPIENT_BADGE_ID' TEXT," + // 12: recipientBadgeId
                "'RECIPIENT_BADGE_SKU' TEXT," + // 13: recipientBadgeSku
                "'CREATED_BY_USERNAME' TEXT NOT NULL ," + // 14: createdByUsername
                "'RECIPIENT_USERNAME' TEXT NOT NULL );"); // 15: recipientUsername
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIRECT_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DirectMessage entity) {
        // The statement is reused across entities, and clearing first resets every slot to NULL; a
        // nullable field skipped below then stores NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, which lets SQLite assign the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from this long.
            stmt.bindLong(2, createdDate.getTime());
        }
        // Required fields are bound without a null check because their columns are NOT NULL;
        // Android's bindString rejects a null argument with an IllegalArgumentException.
        stmt.bindString(3, entity.getConversationId());
        stmt.bindString(4, entity.getObjectId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(6, photoUrl);
        }
        // true is stored as 1 and false as 0; readEntity reads any non-zero value back as true.
        stmt.bindLong(7, entity.getHasRead() ? 1L: 0L);
        stmt.bindLong(8, entity.getDeleted() ? 1L: 0L);
        stmt.bindString(9, entity.getCreatedById());
 
        String createdByBadgeId = entity.getCreatedByBadgeId();
        if (createdByBadgeId != null) {
            stmt.bindString(10, createdByBadgeId);
        }
 
        String createdByBadgeSku = entity.getCreatedByBadgeSku();
        if (createdByBadgeSku != null) {
            stmt.bindString(11, createdByBadgeSku);
        }
        stmt.bindString(12, entity.getRecipientId());
 
        String recipientBadgeId = entity.getRecipientBadgeId();
        if (recipientBadgeId != null) {
            stmt.bindString(13, recipientBadgeId);
        }
 
        String recipientBadgeSku = entity.getRecipientBadgeSku();
        if (recipientBadgeSku != null) {
            stmt.bindString(14, recipientBadgeSku);
        }
        stmt.bindString(15, entity.getCreatedByUsername());
        stmt.bindString(16, entity.getRecipientUsername());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway through a cursor row; offset + 0 is the
        // _id column, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DirectMessage readEntity(Cursor cursor, int offset) {
        // Columns declared NOT NULL are read directly with getString, while nullable ones check
        // isNull first so an absent value becomes null; a CREATED_DATE of 1000 becomes new
        // Date(1000), one second past the epoch.
        DirectMessage entity = new DirectMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdDate
            cursor.getString(offset + 2), // conversationId
            cursor.getString(offset + 3), // objectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoUrl
            cursor.getShort(offset + 6) != 0, // hasRead
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getString(offset + 8), // createdById
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createdByBadgeId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createdByBadgeSku
            cursor.getString(offset + 11), // recipientId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // recipientBadgeId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // recipientBadgeSku
            cursor.getString(offset + 14), // createdByUsername
            cursor.getString(offset + 15) // recipientUsername
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DirectMessage entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructing
        // readEntity, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setConversationId(cursor.getString(offset + 2));
        entity.setObjectId(cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHasRead(cursor.getShort(offset + 6) != 0);
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setCreatedById(cursor.getString(offset + 8));
        entity.setCreatedByBadgeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatedByBadgeSku(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRecipientId(cursor.getString(offset + 11));
        entity.setRecipientBadgeId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRecipientBadgeSku(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedByUsername(cursor.getString(offset + 14));
        entity.setRecipientUsername(cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DirectMessage entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes keyed on getId
        // find this row; an insert that returns row 42 leaves getId() equal to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DirectMessage entity) {
        // Returns null both for a null entity and for one never inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the greenDAO base class that stored DirectMessage rows may be
        // updated in place.
        return true;
    }
    

}
