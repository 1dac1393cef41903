/*
 * Stores a batch of users as friend rows, each converted with the guest user as context and
 * written with insert-or-replace in one transaction, so a row with an existing key is overwritten.
 * A null or empty list writes nothing, and the single insert returns null without writing.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.Friend;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.List;

/**
 * Updates friend item.
 */
public class FriendUpdater implements DataUpdater<GuestUser, Friend> {

  private final GuestUser guestUser;

  public FriendUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public Friend insert(DaoSession daoSession, GuestUser item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends GuestUser> items) {
    if (items != null && !items.isEmpty()) {
      Friend[] destination = new Friend[items.size()];
      for (int i = 0; i < items.size(); i++) {
        destination[i] = DaoConverter.convert(Friend.class, items.get(i), guestUser);
      }
      daoSession.getFriendDao().insertOrReplaceInTx(destination);
    }
  }
}
