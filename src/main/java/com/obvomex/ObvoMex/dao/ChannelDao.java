/*
 * Maps Channel objects to and from the CHANNEL SQLite table using greenDAO. The static methods
 * create or drop the table, bindValues fills an insert or update statement, and the readEntity
 * overloads build or refresh a Channel from a cursor row at a given offset. updateKeyAfterInsert
 * stores the rowid as the entity's id. The two boolean fields are stored as 0 or 1 and the date as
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
 * DAO for table CHANNEL.
*/
public class ChannelDao extends InsertOrIgnoreDao<Channel, Long> {

    public static final String TABLENAME = "CHANNEL";

    /**
     * Properties of entity Channel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals give both the column order in createTable and the cursor offsets; SQL bind
         * indexes are one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Active = new Property(3, boolean.class, "active", false, "ACTIVE");
        public final static Property Featured = new Property(4, boolean.class, "featured", false, "FEATURED");
        public final static Property CreatedBy = new Property(5, String.class, "createdBy", false, "CREATED_BY");
        public final static Property GroupAddedDate = new Property(6, Date.class, "groupAddedDate", false, "GROUP_ADDED_DATE");
        public final static Property GroupSort = new Property(7, String.class, "groupSort", false, "GROUP_SORT");
    };


    public ChannelDao(DaoConfig config) {
        super(config);
    }
    
    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVE and FEATURED are NOT NULL integers because bindValues always binds them;
        // GROUP_ADDED_DATE holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'CHANNEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'NAME' TEXT," + // 2: name
                "'ACTIVE' INTEGER NOT NULL ," + // 3: active
                "'FEATURED' INTEGER NOT NULL ," + // 4: featured
                "'CREATED_BY' TEXT," + // 5: createdBy
                "'GROUP_ADDED_DATE' INTEGER," + // 6: groupAddedDate
                "'GROUP_SORT' TEXT);"); // 7: groupSort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHANNEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Channel entity) {
        // Cleared first because the statement is reused: each null field below is skipped and so
        // stays bound as NULL rather than keeping an earlier row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString throws on null, so a Channel without objectId cannot be saved.
        stmt.bindString(2, entity.getObjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // Booleans become 1L or 0L; readEntity turns any nonzero short back into true.
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
        stmt.bindLong(5, entity.getFeatured() ? 1L: 0L);
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(6, createdBy);
        }
 
        Date groupAddedDate = entity.getGroupAddedDate();
        if (groupAddedDate != null) {
            // For example, a Date of 1000 ms after the epoch is stored as 1000.
            stmt.bindLong(7, groupAddedDate.getTime());
        }
 
        String groupSort = entity.getGroupSort();
        if (groupSort != null) {
            stmt.bindString(8, groupSort);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first of this table's columns, offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Channel readEntity(Cursor cursor, int offset) {
        // Columns declared NOT NULL are read directly, with no isNull check; nullable ones become
        // null when the cell is NULL.
        Channel entity = new Channel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getShort(offset + 3) != 0, // active
            cursor.getShort(offset + 4) != 0, // featured
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createdBy
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // groupAddedDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // groupSort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Channel entity, int offset) {
        // Same mapping as the constructor form, but it overwrites an existing Channel;
        // createdByUser and discussionGroups are left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActive(cursor.getShort(offset + 3) != 0);
        entity.setFeatured(cursor.getShort(offset + 4) != 0);
        entity.setCreatedBy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupAddedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setGroupSort(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Channel entity, long rowId) {
        // Because _id aliases the rowid, the value SQLite returns from the insert is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Channel entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that Channel can be updated in place through its
        // setters.
        return true;
    }
    
}
