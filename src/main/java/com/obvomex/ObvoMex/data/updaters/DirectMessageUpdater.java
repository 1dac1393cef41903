/*
 * Syncs the direct messages of one conversation into the database. Incoming messages the guest
 * user neither sent nor received are skipped. The rest are matched by object id against rows
 * stored under the conversation id: new ones are inserted with insert-or-ignore, and known ones
 * are rewritten only when the sender's or recipient's badge id changed. The single-item insert
 * converts and inserts one message, returning the converted object whether or not a row was
 * written.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.Badge;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates direct messages.
 */
public class DirectMessageUpdater implements DataUpdater<Directmessage, DirectMessage> {

  private final GuestUser guestUser;
  /**
   * Used as the conversation id when loading the messages already stored.
   */
  private final String userId;

  public DirectMessageUpdater(GuestUser guestUser, String userId) {
    this.guestUser = guestUser;
    this.userId = userId;
  }

  @Override
  public DirectMessage insert(DaoSession daoSession, Directmessage item) {
    DirectMessage destination = DaoConverter.convert(DirectMessage.class, item, guestUser);
    daoSession.getDirectMessageDao().insertOrIgnore(destination);
    return destination;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends Directmessage> items) {
    // The list must not be null; an empty list does nothing.
    if (!items.isEmpty()) {
      List<DirectMessage> messages = new ArrayList<>();
      List<DirectMessage> latestMessages = daoSession.getDirectMessageDao().queryBuilder()
          .where(DirectMessageDao.Properties.ConversationId.eq(userId)).list();
      final List<DirectMessage> update = new ArrayList<>();

      for (Directmessage item : items) {
        final GuestUser createdBy = item.getCreatedBy();
        final GuestUser recipient = item.getRecipient();
        if (createdBy.getId().equals(guestUser.getId()) || recipient.getId().equals(guestUser.getId())) {
          DirectMessage oldItem = null;
          for (DirectMessage lastSyncMessage : latestMessages) {
            if (lastSyncMessage.getObjectId().equals(item.getId())) {
              oldItem = lastSyncMessage;
              break;
            }
          }
          if (oldItem != null) {
            // Removing the match shrinks the list scanned for later items.
            latestMessages.remove(oldItem);

            // A single flag, so a message whose two badges both changed is queued for update only
            // once.
            boolean needUpdate = false;
            final Badge cBadge = createdBy.getBadge();
            // A missing incoming badge never clears the stored badge; only a differing id replaces
            // both the stored id and sku.
            if (cBadge != null) {
              String badgeId = oldItem.getCreatedByBadgeId();
              if (!cBadge.getId().equals(badgeId)) {
                oldItem.setCreatedByBadgeId(cBadge.getId());
                oldItem.setCreatedByBadgeSku(cBadge.getSku());
                needUpdate = true;
              }
            }
            final Badge rBadge = recipient.getBadge();
            if (rBadge != null) {
              String badgeId = oldItem.getRecipientBadgeId();
              if (!rBadge.getId().equals(badgeId)) {
                oldItem.setRecipientBadgeId(rBadge.getId());
                oldItem.setRecipientBadgeSku(rBadge.getSku());
                needUpdate = true;
              }
            }
            if (needUpdate) {
              update.add(oldItem);
            }
          } else {
            DirectMessage directMessage = DaoConverter.convert(DirectMessage.class, item, guestUser);
            messages.add(directMessage);
          }
        }
      }
      // Runs even when no new messages were found; updates are written separately, after the
      // inserts.
      daoSession.getDirectMessageDao().insertOrIgnoreInTx(messages);
      if (!update.isEmpty()) {
        daoSession.getDirectMessageDao().updateInTx(update);
      }
    }
  }
}
