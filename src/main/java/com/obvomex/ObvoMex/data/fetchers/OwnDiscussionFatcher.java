/*
 * Lists the discussion groups created by one user, most recent last message first. It queries the
 * DISCUSSION_GROUP table directly and turns each row into an entity with the DiscussionGroupDao.
 */
package com.obvomex.ObvoMex.data.fetchers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionGroupDao;

import java.util.ArrayList;
import java.util.List;

public class OwnDiscussionFatcher implements DataFetcher<DiscussionGroup> {

    private String userId = null;

    public OwnDiscussionFatcher(String userId) {
        this.userId = userId;
    }

    @Override
    public List<DiscussionGroup> fetchList(DaoSession daoSession) {

        List<DiscussionGroup> discussions = new ArrayList<DiscussionGroup>();
        SQLiteDatabase db = daoSession.getDatabase();

        // With a closed database the result is an empty list.
        if(db.isOpen()) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("DISCUSSION_GROUP");
            String selection = DiscussionGroupDao.Properties.CreatedById.columnName + "=? ";
            // The id is passed as a bound argument for the ? in the selection rather than being
            // concatenated into the SQL.
            String[] selectionArgs = {userId};
            Cursor cursor = queryBuilder.query(db, null, selection, selectionArgs, null, null, DiscussionGroupDao.Properties.LastMessageDate.columnName + " DESC");
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    // read into a DiscussionGroup DAO;
                    DiscussionGroup discussionGroup = daoSession.getDiscussionGroupDao().readEntity(cursor, 0);
                    discussions.add(discussionGroup);
                }
                cursor.close();
            }
        }

        return discussions;
    }
}
