/*
 * Builds and tears down the app's SQLite views by running SQL strings through execSQL. createViews
 * and dropViews are the entry points: they handle the three user and badge views here, then the
 * two discussion views in their own classes, always passing true so that views which already
 * exist, or are absent, raise no error. Each create method joins a column array into a select list
 * and wraps it in a CREATE VIEW statement. Because some views select from others, the order of
 * calls in createViews matters.
 */
package com.obvomex.ObvoMex.data.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obvomex.ObvoMex.dao.BadgeDao;
import com.obvomex.ObvoMex.dao.UserBadgeDao;
import com.obvomex.ObvoMex.dao.UserDao;
import com.obvomex.ObvoMex.dao.UserInfoDao;

public class DaoViews {
    public static final String USER_INFO_VIEW="USER_INFO_VIEW";
    public static final String USER_BADGE_VIEW="USER_BADGE_VIEW";
    public static final String LAST_USER_BADGE_VIEW="LAST_USER_BADGE_VIEW";

    /**
     * Select list for the user info view. Each entry aliases a table-prefixed column back to its
     * bare entity column name, so the view exposes the same column names as the entity tables. The
     * prefixes U, UI and B must match the aliases in the FROM clause of createUserInfoView.
     */
    private static final String user_info_columns[]=new String[]{
            "U."+UserDao.Properties.ObjectId.columnName+" AS "+UserDao.Properties.ObjectId.columnName,
            "U."+UserDao.Properties.Username.columnName+" AS "+UserDao.Properties.Username.columnName,

            "UI."+UserInfoDao.Properties.LastModified.columnName+" AS "+UserInfoDao.Properties.LastModified.columnName,
            "UI."+UserInfoDao.Properties.CreatedDate.columnName+" AS "+UserInfoDao.Properties.CreatedDate.columnName,
            "UI."+UserInfoDao.Properties.Flagged.columnName+" AS "+UserInfoDao.Properties.Flagged.columnName,
            "UI."+UserInfoDao.Properties.Admin.columnName+" AS "+UserInfoDao.Properties.Admin.columnName,
            "UI."+UserInfoDao.Properties.Blocked.columnName+" AS "+UserInfoDao.Properties.Blocked.columnName,
            "UI."+UserInfoDao.Properties.BlockedDate.columnName+" AS "+UserInfoDao.Properties.BlockedDate.columnName,
            "UI."+UserInfoDao.Properties.Bio.columnName+" AS "+UserInfoDao.Properties.Bio.columnName,
            "UI."+UserInfoDao.Properties.BadgeId.columnName+" AS "+UserInfoDao.Properties.BadgeId.columnName,
            "UI."+UserInfoDao.Properties.LastPublicMessageId.columnName+" AS "+UserInfoDao.Properties.LastPublicMessageId.columnName,
            "UI."+UserInfoDao.Properties.LastScoreMilestone.columnName+" AS "+UserInfoDao.Properties.LastScoreMilestone.columnName,
            "UI."+UserInfoDao.Properties.Score.columnName+" AS "+UserInfoDao.Properties.Score.columnName,
            "UI."+UserInfoDao.Properties.MessagesCount.columnName+" AS "+UserInfoDao.Properties.MessagesCount.columnName,
            "B."+BadgeDao.Properties.Sku.columnName+" AS "+BadgeDao.Properties.Sku.columnName,
            "B."+BadgeDao.Properties.Type.columnName+" AS "+BadgeDao.Properties.Type.columnName,
    };
    /**
     * Select list for the user badge view; the prefixes UB and B refer to the USER_BADGE and BADGE
     * aliases in its FROM clause.
     */
    private static final String user_badge_columns[]=new String[]{
            "UB."+UserBadgeDao.Properties.ObjectId.columnName+" AS "+UserBadgeDao.Properties.ObjectId.columnName,
            "UB."+UserBadgeDao.Properties.CreatedDate.columnName+" AS "+UserBadgeDao.Properties.CreatedDate.columnName,
            "UB."+UserBadgeDao.Properties.UserId.columnName+" AS "+UserBadgeDao.Properties.UserId.columnName,
            "UB."+UserBadgeDao.Properties.BadgeId.columnName+" AS "+UserBadgeDao.Properties.BadgeId.columnName,
            "B."+BadgeDao.Properties.Sku.columnName+" AS "+BadgeDao.Properties.Sku.columnName,
            "B."+BadgeDao.Properties.Type.columnName+" AS "+BadgeDao.Properties.Type.columnName,
            "B."+BadgeDao.Properties.Category.columnName+" AS "+BadgeDao.Properties.Category.columnName,
            "B."+BadgeDao.Properties.Title.columnName+" AS "+BadgeDao.Properties.Title.columnName,
    };

    /**
     * With IF NOT EXISTS, a view that is already present keeps its old definition, so a changed
     * view body takes effect only if dropViews runs first.
     */
    public static void createViews(SQLiteDatabase db){
        createUserInfoView(db,true);
        createUserBadgeView(db,true);
        // Must follow createUserBadgeView, because this view's SELECT reads from USER_BADGE_VIEW.
        createLastUserBadgeView(db,true);
        DiscussionGroupViewDao.createView(db,true);
        // Must follow DiscussionGroupViewDao.createView, because the history view selects from the
        // discussion group view.
        DiscussionHistoryViewDao.createView(db,true);
    }
    public static void dropViews(SQLiteDatabase db){
        dropUserInfoView(db,true);
        dropUserBadgeView(db,true);
        dropLastUserBadgeView(db,true);
        DiscussionGroupViewDao.dropView(db,true);
        DiscussionHistoryViewDao.dropView(db,true);
    }

    // <editor-fold desc="CREATE VIEW CALLS">
    private static void createUserInfoView(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder=new StringBuilder();
        // Joins the entries with commas and puts none after the last, so three entries a, b and c
        // give a,b,c.
        for (int i=0;i<user_info_columns.length;i++){
            String column=user_info_columns[i];
            builder.append(column);
            if (i<user_info_columns.length-1)
                builder.append(",");
        }
        // The left joins keep every USER row: a user with no USER_INFO row gets null UI columns,
        // and a missing or unmatched badge id gives null badge columns.
        db.execSQL("CREATE VIEW " + constraint + USER_INFO_VIEW + " AS " +
                "SELECT " +builder.toString()+
                " FROM USER U LEFT JOIN USER_INFO UI ON U.OBJECT_ID=" +
                "UI.OBJECT_ID LEFT JOIN BADGE B ON B.OBJECT_ID="+
                "UI.BADGE_ID");
    }
    private static void dropUserInfoView(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS turns the drop into a no-op when the view is absent, so dropViews can run on a
        // database where some views were never created.
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + USER_INFO_VIEW;
        db.execSQL(sql);
    }

    private static void createUserBadgeView(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder=new StringBuilder();
        for (int i=0;i<user_badge_columns.length;i++){
            String column=user_badge_columns[i];
            builder.append(column);
            if (i<user_badge_columns.length-1)
                builder.append(",");
        }
        // The left joins keep every USER_BADGE row; when its badge id matches no BADGE row, the
        // four B columns come out null.
        db.execSQL("CREATE VIEW " + constraint + USER_BADGE_VIEW + " AS " +
                "SELECT " +builder.toString()+
                " FROM USER_BADGE UB "+ "left join USER U "+ " on " +"UB.USER_ID="+"U.OBJECT_ID"
                +" left join BADGE B on " +"("+"UB.BADGE_ID="+"B.OBJECT_ID"+")");
    }
    private static void dropUserBadgeView(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + USER_BADGE_VIEW;
        db.execSQL(sql);
    }


    /**
     * Reads from USER_BADGE_VIEW rather than the base tables, so it fails if that view does not
     * exist yet. TYPE and CREATED_DATE refer to the badge and user-badge columns that view
     * exposes.
     */
    private static void createLastUserBadgeView(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder=new StringBuilder();
        for (int i=0;i<user_badge_columns.length;i++){
            String column=user_badge_columns[i];
            builder.append(column);
            if (i<user_badge_columns.length-1)
                builder.append(",");
        }
        builder.deleteCharAt(builder.length()-1);
        // latest badge of type 0 per user
        db.execSQL("CREATE VIEW " + constraint + LAST_USER_BADGE_VIEW + " AS " +
                "SELECT "+"* FROM USER_BADGE_VIEW UBV WHERE UBV.CREATED_DATE IN (SELECT MAX(CREATED_DATE"
        +") FROM " + USER_BADGE_VIEW+" WHERE TYPE=0 GROUP BY USER_ID)");
    }
    private static void dropLastUserBadgeView(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + LAST_USER_BADGE_VIEW;
        db.execSQL(sql);
    }
    // </editor-fold>

}
