/*
 * Reads one page of up to 10 non-deleted messages of a single conversation, newest first, skipping
 * offset rows.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;

import java.util.List;

public class DirectMessagesFetcher implements DataFetcher<DirectMessage>{

    private final String conversationId;
    /**
     * Number of newest messages to skip; offset 20 returns the 21st to 30th newest.
     */
    private final int offset;

    public DirectMessagesFetcher(String conversationId, int offset) {
        this.conversationId = conversationId;
        this.offset = offset;
    }


    @Override
    public List<DirectMessage> fetchList(DaoSession daoSession) {

        List<DirectMessage> messages = daoSession.getDirectMessageDao().queryBuilder()
                .where(
                        DirectMessageDao.Properties.ConversationId.eq(conversationId),
                        DirectMessageDao.Properties.Deleted.eq(false)
                ).limit(10).offset(offset)
                .orderDesc(DirectMessageDao.Properties.CreatedDate)
                .list();

        return messages;
    }
}
