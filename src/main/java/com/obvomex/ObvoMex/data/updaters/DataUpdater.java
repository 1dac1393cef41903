/*
 * Contract for storing API items of type T as entities of type R, singly or in batches.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.dao.DaoSession;

import java.util.List;

/**
 * Provides data updating.
 */
public interface DataUpdater<T, R> {

  R insert(DaoSession daoSession, T item);

  void insert(DaoSession daoSession, List<? extends T> items);

}
