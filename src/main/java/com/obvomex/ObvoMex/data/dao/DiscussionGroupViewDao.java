/*
 * Defines a view that pairs each discussion group with its creator's username, and turns one of
 * its rows back into a UserDiscussionGroup. createView and dropView are package-level and are run
 * from DaoViews. bind reads by column position, so it relies on the order of the select list in
 * discussion_group_columns. The history view selects every column of this view first, which lets
 * its own bind read the same first twelve positions.
 */
package com.obvomex.ObvoMex.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDao;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroupDao;

import java.util.Date;

public class DiscussionGroupViewDao {
    public static final String VIEW="DISCUSSION_GROUP_VIEW";

    /**
     * The order here fixes the view's column positions: bind reads index 0 as the object id
     * through index 11 as the username. Inserting or moving an entry shifts every later index in
     * both bind methods.
     */
    private static final String discussion_group_columns[]=new String[]{
            "DG."+UserDiscussionGroupDao.Properties.ObjectId.columnName+" AS "+UserDiscussionGroupDao.Properties.ObjectId.columnName,
            "DG."+UserDiscussionGroupDao.Properties.Name.columnName+" AS "+UserDiscussionGroupDao.Properties.Name.columnName,
            "DG."+UserDiscussionGroupDao.Properties.CreatedBy.columnName+" AS "+UserDiscussionGroupDao.Properties.CreatedBy.columnName,
            "DG."+UserDiscussionGroupDao.Properties.LastMessageDate.columnName+" AS "+UserDiscussionGroupDao.Properties.LastMessageDate.columnName,
            "DG."+UserDiscussionGroupDao.Properties.CreatedDate.columnName+" AS "+UserDiscussionGroupDao.Properties.CreatedDate.columnName,
            "DG."+UserDiscussionGroupDao.Properties.MemberCount.columnName+" AS "+UserDiscussionGroupDao.Properties.MemberCount.columnName,
            "DG."+UserDiscussionGroupDao.Properties.MessagesCount.columnName+" AS "+UserDiscussionGroupDao.Properties.MessagesCount.columnName,
            "DG."+UserDiscussionGroupDao.Properties.IsCurated.columnName+" AS "+UserDiscussionGroupDao.Properties.IsCurated.columnName,
            "DG."+UserDiscussionGroupDao.Properties.IsFeatured.columnName+" AS "+UserDiscussionGroupDao.Properties.IsFeatured.columnName,
            "DG."+UserDiscussionGroupDao.Properties.Score.columnName+" AS "+UserDiscussionGroupDao.Properties.Score.columnName,
            "DG."+UserDiscussionGroupDao.Properties.IsPublic.columnName+" AS "+UserDiscussionGroupDao.Properties.IsPublic.columnName,
            "U."+UserDao.Properties.Username.columnName+" AS "+UserDao.Properties.Username.columnName,

    };
    static void createView(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder=new StringBuilder();
        for (int i = 0; i< discussion_group_columns.length; i++){
            String column= discussion_group_columns[i];
            builder.append(column);
            if (i<discussion_group_columns.length-1)
                builder.append(",");
        }
        // The comma join with a WHERE equality acts as an inner join, so a group whose CreatedBy
        // is null, or names no USER row, is left out of the view.
        db.execSQL("CREATE VIEW " + constraint + VIEW + " AS " +
                "SELECT " + builder.toString()+
                " FROM USER_DISCUSSION_GROUP DG,USER U " +
                " WHERE DG."+UserDiscussionGroupDao.Properties.CreatedBy.columnName+"="+"U."+UserDao.Properties.ObjectId.columnName);
    }
    static void dropView(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + VIEW;
        db.execSQL(sql);
    }
    public static UserDiscussionGroup bind(Cursor cursor){
        UserDiscussionGroup group = new UserDiscussionGroup();
        group.setObjectId(cursor.getString(0));
        group.setName(cursor.getString(1));
        String createdBy = cursor.getString(2);
        group.setCreatedBy(createdBy);
        // The long column is passed to new Date(long), which takes milliseconds since the epoch.
        group.setLastMessageDate(new Date(cursor.getLong(3)));
        group.setCreatedDate(new Date(cursor.getLong(4)));
        group.setMemberCount(cursor.getInt(5));
        group.setMessagesCount(cursor.getInt(6));
        // Integers map to booleans as zero versus nonzero, so 0 gives false and 1 or any other
        // value gives true.
        group.setIsCurated(cursor.getInt(7) == 0 ? false : true);
        group.setIsFeatured(cursor.getInt(8) == 0 ? false : true);
        group.setScore(cursor.getDouble(9));
        group.setIsPublic(cursor.getInt(10) == 0 ? false : true);
        // bind the creating user if the group has one
        if (createdBy != null) {
            // Only the id and username are filled in; this User is a partial object built from the
            // view row, not loaded from the user table.
            User user = new User();
            user.setObjectId(createdBy);
            user.setUsername(cursor.getString(11));
            group.setCreatedByUser(user);
        }
        return group;
    }
}
