/*
 * Builds the conversation list: one latest non-deleted direct message per conversation, newest
 * first. Before returning, it refreshes badges for both participants of each returned message
 * through DataContext.syncUserBadges.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.DataContext;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class ConversationsFetcher implements DataFetcher<DirectMessage>{

    @Override
    public List<DirectMessage> fetchList(DaoSession daoSession) {



        // get the latest non-deleted message of each conversation, from newest to oldest
        List<DirectMessage> conversations = daoSession.getDirectMessageDao().queryBuilder()
                .where(new WhereCondition.StringCondition(
                        DirectMessageDao.Properties.CreatedDate.columnName + " IN ( " +
                                "SELECT MAX (" + DirectMessageDao.Properties.CreatedDate.columnName + ")" +
                                " FROM DIRECT_MESSAGE WHERE " + DirectMessageDao.Properties.Deleted.columnName + " = 0" +
                                " GROUP BY " + DirectMessageDao.Properties.ConversationId.columnName + ")"))
                .where(DirectMessageDao.Properties.Deleted.eq(false))
                .orderDesc(DirectMessageDao.Properties.CreatedDate)
                .list();

        for(DirectMessage m : conversations) {
            User recipient = m.getRecipientUser();
            User createdBy = m.getCreatedByUser();

            // Runs once per returned message, so a user who appears in several conversations is
            // synced once per appearance.
            DataContext.syncUserBadges(daoSession, recipient);
            DataContext.syncUserBadges(daoSession, createdBy);
        }

        return conversations;
    }
}
