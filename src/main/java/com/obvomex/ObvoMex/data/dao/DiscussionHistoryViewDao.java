/*
 * Defines a view that extends the discussion group view with a row from DISCUSSION_MESSAGE, and
 * binds its rows into groups that carry that message. Its bind repeats the group mapping for
 * positions 0 to 11. It then hands the remaining columns to the message DAO taken from the
 * session.
 */
package com.obvomex.ObvoMex.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;

import java.util.Date;

public class DiscussionHistoryViewDao {
    public static final String VIEW = "DISCUSSION_HISTORY_VIEW";

    static void createView(SQLiteDatabase db, boolean ifNotExists) {
        // each group joined with its latest message, if any
        db.execSQL("CREATE VIEW " + (ifNotExists ? "IF NOT EXISTS " : "") + VIEW + " as " +
                "select * from " + DiscussionGroupViewDao.VIEW + " DG" +
                " left join DISCUSSION_MESSAGE DM " +
                " on DM.CREATED_DATE in " +
                "(select max (CREATED_DATE)" +
                " from DISCUSSION_MESSAGE" +
                " group by GROUP_ID)" +
                " and DM.GROUP_ID" +
                "=DG.OBJECT_ID");
    }

    static void dropView(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + VIEW;
        db.execSQL(sql);
    }

    /**
     * Needs the DaoSession only for the message DAO. The cursor must come from this view so that
     * the column positions line up.
     */
    public static UserDiscussionGroup bind(DaoSession daoSession, Cursor cursor) {
        UserDiscussionGroup group = new UserDiscussionGroup();
        group.setObjectId(cursor.getString(0));
        group.setName(cursor.getString(1));
        String createdBy = cursor.getString(2);
        group.setCreatedBy(createdBy);
        group.setLastMessageDate(new Date(cursor.getLong(3)));
        group.setCreatedDate(new Date(cursor.getLong(4)));
        group.setMemberCount(cursor.getInt(5));
        group.setMessagesCount(cursor.getInt(6));
        group.setIsCurated(cursor.getInt(7) == 0 ? false : true);
        group.setIsFeatured(cursor.getInt(8) == 0 ? false : true);
        group.setScore(cursor.getDouble(9));
        group.setIsPublic(cursor.getInt(10) == 0 ? false : true);
        // bind the creating user if the group has one
        if (createdBy != null) {
            User user = new User();
            user.setObjectId(createdBy);
            user.setUsername(cursor.getString(11));
            group.setCreatedByUser(user);
        }
        // bind the last message if the join found one
        int index = 12; //first index of the message class properties
        // readEntity reads the message columns starting at the given offset. When the left join
        // found no message, those columns are null, so the id read there is null and no message is
        // attached.
        DiscussionMessageDao messageDao = daoSession.getDiscussionMessageDao();
        DiscussionMessage lastMessage = messageDao.readEntity(cursor, index);
        if (lastMessage != null && lastMessage.getId() != null)
            group.setLastMessage(lastMessage);
        return group;
    }
}
