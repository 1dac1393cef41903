/*
 * Stores swag items of type 0 as badges, converted with the guest user as context and written with
 * insert-or-replace in one transaction; items of any other type are dropped. A null or empty list
 * writes nothing, and the single insert returns null without writing.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates swag list.
 */
public class SwagUpdater implements DataUpdater<SwagContent, Badge> {

  private final GuestUser guestUser;

  public SwagUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public Badge insert(DaoSession daoSession, SwagContent item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends SwagContent> items) {
    if (items != null && !items.isEmpty()) {
      List<Badge> destination = new ArrayList<>();
      for (SwagContent item : items) {
        if (item.getType() == 0) {
          com.obvomex.ObvoMex.dao.Badge badge = DaoConverter.convert(com.obvomex.ObvoMex.dao.Badge.class, item, guestUser);
          destination.add(badge);
        }
      }
      // Runs with an empty list when no item has type 0.
      daoSession.getBadgeDao().insertOrReplaceInTx(destination);
    }
  }
}
