/*
 * Maps Badge objects to and from the BADGE SQLite table using greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into an insert or update statement, and the
 * readEntity overloads build or refresh an entity from a cursor row. After an insert,
 * updateKeyAfterInsert copies the rowid back into the entity. Column order is fixed by Properties,
 * and createTable, bindValues and readEntity must all use that same order.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table BADGE.
*/
public class BadgeDao extends InsertOrIgnoreDao<Badge, Long> {

    public static final String TABLENAME = "BADGE";

    /**
     * Properties of entity Badge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset; the bind
         * index is that ordinal + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Sku = new Property(2, String.class, "sku", false, "SKU");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property CreatedDate = new Property(7, Date.class, "createdDate", false, "CREATED_DATE");
    };


    public BadgeDao(DaoConfig config) {
        super(config);
    }
    
    public BadgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists. In SQLite,
        // `_id INTEGER PRIMARY KEY` is an alias of the rowid, so a row inserted with a null id
        // gets one assigned.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BADGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'SKU' TEXT," + // 2: sku
                "'TYPE' INTEGER NOT NULL ," + // 3: type
                "'CATEGORY' TEXT," + // 4: category
                "'TITLE' TEXT," + // 5: title
                "'STATUS' INTEGER NOT NULL ," + // 6: status
                "'CREATED_DATE' INTEGER);"); // 7: createdDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BADGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Badge entity) {
        // The statement is reused across entities, so bindings are cleared first; any field
        // skipped below because it is null is then bound as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString throws on null, so saving a Badge with no objectId fails here.
        stmt.bindString(2, entity.getObjectId());
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(3, sku);
        }
        // type and status are primitives and are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getType());
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
        stmt.bindLong(7, entity.getStatus());
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Dates go in as epoch milliseconds, matching the INTEGER column and the Date rebuild
            // in readEntity.
            stmt.bindLong(8, createdDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the same code works
        // when they follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Badge readEntity(Cursor cursor, int offset) {
        // Columns declared NOT NULL are read without an isNull check; the rest turn a NULL cell
        // into null.
        Badge entity = new Badge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sku
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // category
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // createdDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Badge entity, int offset) {
        // Refresh variant that overwrites every field of an existing instance from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setSku(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setCreatedDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Badge entity, long rowId) {
        // Since _id is the rowid alias, the rowid SQLite returns is the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Badge entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that Badge instances have setters it can update in
        // place, as the three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
