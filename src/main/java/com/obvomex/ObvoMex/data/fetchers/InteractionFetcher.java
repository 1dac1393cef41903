/*
 * Lists all interactions ordered by read flag ascending, so unread ones stored as 0 come first.
 * Within each group, the newest come first.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.InteractionDao;

import java.util.List;

public class InteractionFetcher implements DataFetcher<Interaction> {

    @Override
    public List<Interaction> fetchList(DaoSession daoSession) {

        List<Interaction> items = daoSession.getInteractionDao().queryBuilder()
                .orderAsc(InteractionDao.Properties.HasRead)
                .orderDesc(InteractionDao.Properties.CreateDate)
                .list();

        return items;
    }
}
