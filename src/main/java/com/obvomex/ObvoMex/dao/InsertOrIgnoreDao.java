package com.obvomex.ObvoMex.dao;

import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.Arrays;

/**
 * greenDAO 2.1 DAO with INSERT OR IGNORE: a row whose unique column (OBJECT_ID) is already stored is left as it is.
 */
public abstract class InsertOrIgnoreDao<T, K> extends AbstractDao<T, K> {

    private SQLiteStatement insertOrIgnoreStatement;

    public InsertOrIgnoreDao(DaoConfig config) {
        super(config);
    }

    public InsertOrIgnoreDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    private SQLiteStatement getInsertOrIgnoreStatement() {
        if (insertOrIgnoreStatement == null) {
            String sql = SqlUtils.createSqlInsert("INSERT OR IGNORE INTO ", config.tablename, config.allColumns);
            insertOrIgnoreStatement = db.compileStatement(sql);
        }
        return insertOrIgnoreStatement;
    }

    /**
     * Insert an entity into the table unless the table holds it already.
     *
     * @return row ID of the new row, or -1 if the entity was ignored
     */
    public long insertOrIgnore(T entity) {
        SQLiteStatement stmt = getInsertOrIgnoreStatement();
        long rowId;
        if (db.isDbLockedByCurrentThread()) {
            synchronized (stmt) {
                bindValues(stmt, entity);
                rowId = stmt.executeInsert();
            }
        } else {
            db.beginTransaction();
            try {
                synchronized (stmt) {
                    bindValues(stmt, entity);
                    rowId = stmt.executeInsert();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (rowId != -1) {
            updateKeyAfterInsertAndAttach(entity, rowId, true);
        }
        return rowId;
    }

    /**
     * Inserts the given entities in one transaction, skipping those that the table holds already.
     */
    public void insertOrIgnoreInTx(Iterable<T> entities) {
        SQLiteStatement stmt = getInsertOrIgnoreStatement();
        db.beginTransaction();
        try {
            synchronized (stmt) {
                if (identityScope != null) {
                    identityScope.lock();
                }
                try {
                    for (T entity : entities) {
                        bindValues(stmt, entity);
                        long rowId = stmt.executeInsert();
                        if (rowId != -1) {
                            updateKeyAfterInsertAndAttach(entity, rowId, false);
                        }
                    }
                } finally {
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the given entities in one transaction, skipping those that the table holds already.
     */
    public void insertOrIgnoreInTx(T... entities) {
        insertOrIgnoreInTx(Arrays.asList(entities));
    }
}
