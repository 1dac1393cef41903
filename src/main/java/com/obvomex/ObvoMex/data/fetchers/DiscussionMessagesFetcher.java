/*
 * Returns the messages of one discussion group that belong to the last sync, oldest first. It
 * filters on the group id and on a fixed set of message ids.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DiscussionMessagesFetcher implements DataFetcher<DiscussionMessage> {

    private final String conversationId;
    private final int offset;
    private final Date syncDate;
    private String[] lastSyncItems;

    public DiscussionMessagesFetcher(String conversationId, int offset, Date syncDate, String[] lastSyncItems, int lastSyncItemsCount) {
        this.conversationId = conversationId;
        this.offset = offset;
        this.syncDate = syncDate;
        // Keeps only the first lastSyncItemsCount ids. Arrays.copyOf pads with nulls if the count
        // exceeds the array length and throws if the count is negative.
        this.lastSyncItems = Arrays.copyOf(lastSyncItems, lastSyncItemsCount);
    }


    @Override
    public List<DiscussionMessage> fetchList(DaoSession daoSession) {

        // messages of the group from the last sync, sorted by creation for chat
        List<DiscussionMessage> messages = daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(conversationId), DiscussionMessageDao.Properties.ObjectId.in(lastSyncItems))
                .orderAsc(DiscussionMessageDao.Properties.CreatedDate)
                .list();


        return messages;
    }
}
