/*
 * Contract for classes that read one list of entities from a DaoSession.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;

import java.util.List;

/**
 * list fetcher interface
 */
public interface DataFetcher<T> {

    List<T> fetchList(DaoSession daoSession);
}
