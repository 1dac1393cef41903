/*
 * Maps Follower objects to rows of the FOLLOWER table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into a reused prepared
 * statement by one-based index. readEntity and readKey read rows back from a cursor by zero-based
 * offset, and updateKeyAfterInsert copies the generated rowid into the entity. Properties, the
 * CREATE TABLE columns, bindValues and both readEntity methods must keep the same column order,
 * because each step finds a field only by its position.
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
 * DAO for table FOLLOWER.
*/
public class FollowerDao extends AbstractDao<Follower, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "FOLLOWER";

    /**
     * Properties of entity Follower.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the cursor offset used in readEntity and one
         * less than the bind index in bindValues. For example, Username (ordinal 2) is read at
         * offset+2 and bound at index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        /**
         * SQLite has no boolean type, so these two flags live in INTEGER columns as 1 or 0.
         */
        public final static Property Admin = new Property(3, boolean.class, "admin", false, "ADMIN");
        public final static Property Online = new Property(4, boolean.class, "online", false, "ONLINE");
        public final static Property LastPublicMessageObjectId = new Property(5, String.class, "lastPublicMessageObjectId", false, "LAST_PUBLIC_MESSAGE_OBJECT_ID");
        public final static Property LastPublicMessageCreatedDate = new Property(6, Date.class, "lastPublicMessageCreatedDate", false, "LAST_PUBLIC_MESSAGE_CREATED_DATE");
        public final static Property LastPublicMessageGroupId = new Property(7, String.class, "lastPublicMessageGroupId", false, "LAST_PUBLIC_MESSAGE_GROUP_ID");
        public final static Property LastPublicMessageGroupName = new Property(8, String.class, "lastPublicMessageGroupName", false, "LAST_PUBLIC_MESSAGE_GROUP_NAME");
        public final static Property LastPublicMessageGroupCreatedById = new Property(9, String.class, "lastPublicMessageGroupCreatedById", false, "LAST_PUBLIC_MESSAGE_GROUP_CREATED_BY_ID");
    };


    public FollowerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session on to AbstractDao; the one-argument form above builds the DAO without one.
     */
    public FollowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a NULL id gets
        // the next key. OBJECT_ID is UNIQUE, so a plain insert of a second follower with the same
        // objectId is rejected as a constraint violation.
        db.execSQL("CREATE TABLE " + constraint + "'FOLLOWER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'USERNAME' TEXT," + // 2: username
                "'ADMIN' INTEGER NOT NULL ," + // 3: admin
                "'ONLINE' INTEGER NOT NULL ," + // 4: online
                "'LAST_PUBLIC_MESSAGE_OBJECT_ID' TEXT," + // 5: lastPublicMessageObjectId
                "'LAST_PUBLIC_MESSAGE_CREATED_DATE' INTEGER," + // 6: lastPublicMessageCreatedDate
                "'LAST_PUBLIC_MESSAGE_GROUP_ID' TEXT," + // 7: lastPublicMessageGroupId
                "'LAST_PUBLIC_MESSAGE_GROUP_NAME' TEXT," + // 8: lastPublicMessageGroupName
                "'LAST_PUBLIC_MESSAGE_GROUP_CREATED_BY_ID' TEXT);"); // 9: lastPublicMessageGroupCreatedById
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOLLOWER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Follower entity) {
        // The statement is reused from one entity to the next, so clearing first makes each field
        // skipped below bind as NULL. Without it, the field would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check: bindString rejects null, which matches the NOT NULL rule on
        // OBJECT_ID.
        stmt.bindString(2, entity.getObjectId());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
        // true becomes 1 and false becomes 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(4, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(5, entity.getOnline() ? 1L: 0L);
 
        String lastPublicMessageObjectId = entity.getLastPublicMessageObjectId();
        if (lastPublicMessageObjectId != null) {
            stmt.bindString(6, lastPublicMessageObjectId);
        }
 
        Date lastPublicMessageCreatedDate = entity.getLastPublicMessageCreatedDate();
        if (lastPublicMessageCreatedDate != null) {
            // Date.getTime gives milliseconds since the epoch, so a Date 1500 ms after the epoch
            // is stored as 1500 and read back as new Date(1500).
            stmt.bindLong(7, lastPublicMessageCreatedDate.getTime());
        }
 
        String lastPublicMessageGroupId = entity.getLastPublicMessageGroupId();
        if (lastPublicMessageGroupId != null) {
            stmt.bindString(8, lastPublicMessageGroupId);
        }
 
        String lastPublicMessageGroupName = entity.getLastPublicMessageGroupName();
        if (lastPublicMessageGroupName != null) {
            stmt.bindString(9, lastPublicMessageGroupName);
        }
 
        String lastPublicMessageGroupCreatedById = entity.getLastPublicMessageGroupCreatedById();
        if (lastPublicMessageGroupCreatedById != null) {
            stmt.bindString(10, lastPublicMessageGroupCreatedById);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor (0 for a plain query of this
        // table); a NULL id column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Follower readEntity(Cursor cursor, int offset) {
        // Builds a new Follower from columns offset+0 through offset+9. NULLs in the nullable
        // columns become null, and the 0/1 flag columns become booleans.
        Follower entity = new Follower( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.getShort(offset + 3) != 0, // admin
            cursor.getShort(offset + 4) != 0, // online
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastPublicMessageObjectId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // lastPublicMessageCreatedDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastPublicMessageGroupId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastPublicMessageGroupName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // lastPublicMessageGroupCreatedById
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Follower entity, int offset) {
        // Overwrites every persisted field of an existing instance in place, using the same column
        // positions as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdmin(cursor.getShort(offset + 3) != 0);
        entity.setOnline(cursor.getShort(offset + 4) != 0);
        entity.setLastPublicMessageObjectId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastPublicMessageCreatedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setLastPublicMessageGroupId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastPublicMessageGroupName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastPublicMessageGroupCreatedById(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Follower entity, long rowId) {
        // Called with SQLite's new rowid after an insert, so the same object can then be updated
        // or deleted by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Follower entity) {
        // A null entity, or one never inserted, gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Follower rows as ones AbstractDao may update in place.
        return true;
    }
    
}
