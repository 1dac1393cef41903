/*
 * Lists the active badges of one type that a given user does not hold yet. It does this by
 * excluding every badge id linked to that user in USER_BADGE through a raw SQL subquery.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.BadgeDao;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.UserBadgeDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class BadgesFetcher implements DataFetcher<Badge> {

    /**
     * Bound as the single ? of the subquery; String.valueOf turns a null id into the text "null".
     */
    private final String userId;

    public BadgesFetcher(String userId) {
        this.userId = userId;
    }

    @Override
    public List<Badge> fetchList(DaoSession daoSession) {


        List<Badge> badges = daoSession.getBadgeDao()
                .queryBuilder()
                // get all active badges of type 6 the user does not have yet
                .where(new WhereCondition.StringCondition(
                        BadgeDao.Properties.ObjectId.columnName + " NOT IN ( SELECT " +
                                UserBadgeDao.Properties.BadgeId.columnName + " FROM USER_BADGE" +
                                " WHERE " + UserBadgeDao.Properties.UserId.columnName + "=?)",
                        String.valueOf(userId)))
                .where(BadgeDao.Properties.Type.eq(6))
                .where(BadgeDao.Properties.Status.eq(1))
                .list();

        return badges;
    }
}
