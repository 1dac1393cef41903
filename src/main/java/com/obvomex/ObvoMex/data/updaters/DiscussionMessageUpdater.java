/*
 * Syncs the messages of one discussion group into the database and records the ids of the last
 * batch. The batch insert matches incoming messages by object id against rows stored for the
 * group. It inserts unknown ones with insert-or-ignore and updates known ones only when the
 * creator's badge id changed. The single insert stores one message unless it carries an error.
 * getInsertedItems then exposes every incoming id, new or already stored.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Badge;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates discussion messages.
 */
public class DiscussionMessageUpdater implements DataUpdater<Message, DiscussionMessage> {

  private final GuestUser guestUser;
  private final String groupId;
  /**
   * Replaced by each non-empty batch; an empty batch leaves the previous ids in place.
   */
  private String[] insertedItems;

  public DiscussionMessageUpdater(GuestUser guestUser, String groupId) {
    this.guestUser = guestUser;
    this.groupId = groupId;
  }

  @Override
  public DiscussionMessage insert(DaoSession daoSession, Message item) {
    DiscussionMessage destination = null;
    RestError restError = item.getRestError();
    // A missing error or an error code of 0 counts as success; any other code stores nothing and
    // returns null.
    if (restError == null || restError.getErrorCode() == 0) {
      destination = DaoConverter.convert(DiscussionMessage.class, item, guestUser);
      // A row id of -1 means no row was written, so the caller gets null rather than an unsaved
      // object.
      if (daoSession.getDiscussionMessageDao().insertOrIgnore(destination) == -1) {
        destination = null;
      }
    }
    return destination;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends Message> items) {
    if (!items.isEmpty()) {
      insertedItems = new String[items.size()];
      // Ids are taken in input order before matching, so they include messages that turn out to be
      // already stored.
      for (int i = 0; i < items.size(); i++) {
        Message message = items.get(i);
        insertedItems[i] = message.getId();
      }
      List<DiscussionMessage> messages = new ArrayList<>();
      List<DiscussionMessage> latestMessages = daoSession.getDiscussionMessageDao().queryBuilder()
          .where(DiscussionMessageDao.Properties.GroupId.eq(groupId)).list();
      final List<DiscussionMessage> update = new ArrayList<>();

      for (Message item : items) {
        final GuestUser createdBy = item.getCreatedBy();
        DiscussionMessage oldItem = null;
        for (DiscussionMessage lastSyncMessage : latestMessages) {
          if (lastSyncMessage.getObjectId().equals(item.getId())) {
            oldItem = lastSyncMessage;
            break;
          }
        }
        if (oldItem != null) {
          latestMessages.remove(oldItem);
          final Badge badge = createdBy.getBadge();
          // Without an incoming badge the stored badge fields are kept as they are.
          if (badge != null) {
            String badgeId = oldItem.getCreatedByBadgeId();
            if (!badge.getId().equals(badgeId)) {
              oldItem.setCreatedByBadgeId(badge.getId());
              oldItem.setCreatedByBadgeSku(badge.getSku());
              update.add(oldItem);
            }
          }
        } else {
          DiscussionMessage discussionMessage = DaoConverter.convert(DiscussionMessage.class, item, guestUser);
          messages.add(discussionMessage);
        }
      }
      daoSession.getDiscussionMessageDao().insertOrIgnoreInTx(messages);
      if (!update.isEmpty()) {
        daoSession.getDiscussionMessageDao().updateInTx(update);
      }
    }
  }

  public String[] getInsertedItems() {
    return insertedItems == null ? new String[0] : insertedItems;
  }
}
