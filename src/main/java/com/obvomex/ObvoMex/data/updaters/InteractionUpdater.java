/*
 * Stores interactions converted with the guest user as context, using insert-or-ignore so existing
 * rows are kept. The batch insert drops daily-session interactions and those whose community
 * differs from the app's current community id. The single insert applies neither filter and
 * returns the converted object whether or not a row was written.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates interaction.
 */
public class InteractionUpdater implements DataUpdater<Interaction, com.obvomex.ObvoMex.dao.Interaction> {

  private final GuestUser guestUser;

  public InteractionUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public com.obvomex.ObvoMex.dao.Interaction insert(DaoSession daoSession, Interaction item) {
    com.obvomex.ObvoMex.dao.Interaction destination = DaoConverter.convert(com.obvomex.ObvoMex.dao.Interaction.class,
        item, guestUser);
    daoSession.getInteractionDao().insertOrIgnore(destination);
    return destination;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends Interaction> items) {
    if (items != null && !items.isEmpty()) {
      List<com.obvomex.ObvoMex.dao.Interaction> interactions = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        Interaction itemSource = items.get(i);
        // Daily-session interactions are never stored by the batch path.
        if (itemSource.getType() == InteractionType.InteractionTypeDailySession) {
          continue;
        }
        if(itemSource.getCommunity().equals(
                  AppDelegate.getInstance().getCurrentCommunityId())) {
          interactions.add(DaoConverter.convert(com.obvomex.ObvoMex.dao.Interaction.class, itemSource, guestUser));
        }
      }
      // Called even when every item was filtered out, in which case the list is empty.
      daoSession.getInteractionDao().insertOrIgnoreInTx(interactions);
    }
  }
}
