/*
 * Reads every row of the DISCUSSION_HISTORY_VIEW database view, newest last message first. Each
 * row is turned into a UserDiscussionGroup through DiscussionHistoryViewDao.bind.
 */
package com.obvomex.ObvoMex.data.fetchers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroupDao;
import com.obvomex.ObvoMex.data.dao.DiscussionHistoryViewDao;

import java.util.ArrayList;
import java.util.List;

public class DiscussionHistoryFetcher implements DataFetcher<UserDiscussionGroup> {
    @Override
    public List<UserDiscussionGroup> fetchList(DaoSession daoSession) {

        List<UserDiscussionGroup> groups = new ArrayList<UserDiscussionGroup>();

        SQLiteDatabase db = daoSession.getDatabase();
        // A closed database yields an empty list rather than an exception.
        if(db.isOpen()) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("DISCUSSION_HISTORY_VIEW");
            // No projection, selection or grouping is given, so all columns and rows of the view
            // are read. They are ordered by the LastMessageDate column name taken from
            // UserDiscussionGroupDao, so the view must expose a column with that name.
            Cursor cursor = queryBuilder.query(db, null, null, null, null, null, UserDiscussionGroupDao.Properties.LastMessageDate.columnName + " DESC");
            if (cursor != null) {
                while(cursor.moveToNext()) {

                    UserDiscussionGroup discussionGroup = DiscussionHistoryViewDao.bind(daoSession, cursor);

                    groups.add(discussionGroup);

                }
                cursor.close();
            }
        }

        return groups;
    }
}
