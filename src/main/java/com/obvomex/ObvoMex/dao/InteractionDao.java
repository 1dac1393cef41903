/*
 * Maps Interaction objects to the twenty-column INTERACTION table. It extends InsertOrIgnoreDao
 * rather than AbstractDao directly. Besides plain inserts, it therefore offers insertOrIgnore and
 * insertOrIgnoreInTx, which compile an INSERT OR IGNORE statement from the same table name and
 * columns and fill it through this class's bindValues. With those, a row whose OBJECT_ID is
 * already stored is skipped instead of raising a constraint error. Property ordinals, CREATE TABLE
 * columns, bind indexes minus one and cursor offsets must keep one order, because each step finds
 * a field only by position.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table INTERACTION.
*/
public class InteractionDao extends InsertOrIgnoreDao<Interaction, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "INTERACTION";

    /**
     * Properties of entity Interaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the zero-based cursor offset and one less than the bind index. Type
         * (ordinal 2) is read at offset+2 and bound at index 3, and HasRead (ordinal 19) is read
         * at offset+19 and bound at index 20.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Comment = new Property(3, String.class, "comment", false, "COMMENT");
        public final static Property Milestone = new Property(4, int.class, "milestone", false, "MILESTONE");
        public final static Property Quantity = new Property(5, int.class, "quantity", false, "QUANTITY");
        public final static Property UserPoints = new Property(6, int.class, "userPoints", false, "USER_POINTS");
        public final static Property Action = new Property(7, int.class, "action", false, "ACTION");
        public final static Property GroupId = new Property(8, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(9, String.class, "groupName", false, "GROUP_NAME");
        /**
         * Dates are kept in an INTEGER column as epoch milliseconds.
         */
        public final static Property CreateDate = new Property(10, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreatedById = new Property(11, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByUsername = new Property(12, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property InteractedWithId = new Property(13, String.class, "interactedWithId", false, "INTERACTED_WITH_ID");
        public final static Property InteractedWithUsername = new Property(14, String.class, "interactedWithUsername", false, "INTERACTED_WITH_USERNAME");
        public final static Property Referer = new Property(15, String.class, "referer", false, "REFERER");
        public final static Property SwagId = new Property(16, String.class, "swagId", false, "SWAG_ID");
        public final static Property SwagTitle = new Property(17, String.class, "swagTitle", false, "SWAG_TITLE");
        public final static Property SwagSku = new Property(18, String.class, "swagSku", false, "SWAG_SKU");
        public final static Property HasRead = new Property(19, boolean.class, "hasRead", false, "HAS_READ");
    };


    public InteractionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session to InsertOrIgnoreDao, which passes it on to AbstractDao.
     */
    public InteractionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is NOT NULL UNIQUE, and that uniqueness is the conflict insertOrIgnore
        // resolves by skipping the row. The five int columns and HAS_READ are also NOT NULL, while
        // every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'INTERACTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'COMMENT' TEXT," + // 3: comment
                "'MILESTONE' INTEGER NOT NULL ," + // 4: milestone
                "'QUANTITY' INTEGER NOT NULL ," + // 5: quantity
                "'USER_POINTS' INTEGER NOT NULL ," + // 6: userPoints
                "'ACTION' INTEGER NOT NULL ," + // 7: action
                "'GROUP_ID' TEXT," + // 8: groupId
                "'GROUP_NAME' TEXT," + // 9: groupName
                "'CREATE_DATE' INTEGER," + // 10: createDate
                "'CREATED_BY_ID' TEXT," + // 11: createdById
                "'CREATED_BY_USERNAME' TEXT," + // 12: createdByUsername
                "'INTERACTED_WITH_ID' TEXT," + // 13: interactedWithId
                "'INTERACTED_WITH_USERNAME' TEXT," + // 14: interactedWithUsername
                "'REFERER' TEXT," + // 15: referer
                "'SWAG_ID' TEXT," + // 16: swagId
                "'SWAG_TITLE' TEXT," + // 17: swagTitle
                "'SWAG_SKU' TEXT," + // 18: swagSku
                "'HAS_READ' INTEGER NOT NULL );"); // 19: hasRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INTERACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Interaction entity) {
        // The compiled insert statements, including the INSERT OR IGNORE one, are reused across
        // entities. Clearing first makes each skipped null field bind as NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite picks the rowid.
            stmt.bindLong(1, id);
        }
        // Bound with no null check: bindString rejects null, so every Interaction needs an
        // objectId before it is saved.
        stmt.bindString(2, entity.getObjectId());
        // The int fields are bound as longs with no null handling, matching their NOT NULL
        // columns; a default-constructed Interaction stores 0 in each.
        stmt.bindLong(3, entity.getType());
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(4, comment);
        }
        stmt.bindLong(5, entity.getMilestone());
        stmt.bindLong(6, entity.getQuantity());
        stmt.bindLong(7, entity.getUserPoints());
        stmt.bindLong(8, entity.getAction());
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(9, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(10, groupName);
        }
 
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Epoch milliseconds: a Date 2000 ms after the epoch is stored as 2000 and read back
            // by readEntity as new Date(2000).
            stmt.bindLong(11, createDate.getTime());
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(12, createdById);
        }
 
        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(13, createdByUsername);
        }
 
        String interactedWithId = entity.getInteractedWithId();
        if (interactedWithId != null) {
            stmt.bindString(14, interactedWithId);
        }
 
        String interactedWithUsername = entity.getInteractedWithUsername();
        if (interactedWithUsername != null) {
            stmt.bindString(15, interactedWithUsername);
        }
 
        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(16, referer);
        }
 
        String swagId = entity.getSwagId();
        if (swagId != null) {
            stmt.bindString(17, swagId);
        }
 
        String swagTitle = entity.getSwagTitle();
        if (swagTitle != null) {
            stmt.bindString(18, swagTitle);
        }
 
        String swagSku = entity.getSwagSku();
        if (swagSku != null) {
            stmt.bindString(19, swagSku);
        }
        // true is stored as 1 and false as 0; readEntity treats any nonzero value as true.
        stmt.bindLong(20, entity.getHasRead() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, offset+0; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Interaction readEntity(Cursor cursor, int offset) {
        // Builds a fresh Interaction from columns offset+0 through offset+19. Nullable text and
        // date columns map NULL to null, the int columns are read with getInt, and hasRead is true
        // for any nonzero value.
        Interaction entity = new Interaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comment
            cursor.getInt(offset + 4), // milestone
            cursor.getInt(offset + 5), // quantity
            cursor.getInt(offset + 6), // userPoints
            cursor.getInt(offset + 7), // action
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupName
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // createDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // createdById
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createdByUsername
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // interactedWithId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // interactedWithUsername
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // referer
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // swagId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // swagTitle
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // swagSku
            cursor.getShort(offset + 19) != 0 // hasRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Interaction entity, int offset) {
        // Refreshes an existing instance field by field in the same column order; the
        // Interaction's cached createdByUser is not touched here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setComment(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMilestone(cursor.getInt(offset + 4));
        entity.setQuantity(cursor.getInt(offset + 5));
        entity.setUserPoints(cursor.getInt(offset + 6));
        entity.setAction(cursor.getInt(offset + 7));
        entity.setGroupId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setCreatedById(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatedByUsername(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setInteractedWithId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setInteractedWithUsername(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReferer(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSwagId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSwagTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSwagSku(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setHasRead(cursor.getShort(offset + 19) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Interaction entity, long rowId) {
        // insertOrIgnore and insertOrIgnoreInTx get here only when executeInsert returns a rowid
        // other than -1. An ignored duplicate therefore keeps whatever id it had before.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Interaction entity) {
        // A null entity, or one never inserted, yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Interaction rows as ones AbstractDao may update in place.
        return true;
    }
    
}
