/*
 * Stores a user's newly earned badges. It first finds the creation date of the user's most recent
 * stored badge. For each incoming item whose swag has type 0 and is not older than that date, it
 * writes a user-badge link row with insert-or-ignore and the badge itself with insert-or-replace.
 * The single insert returns null without writing.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.UserBadge;
import com.obvomex.ObvoMex.dao.UserBadgeDao;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Updates user swag list.
 */
public class UserSwagUpdater implements DataUpdater<UserSwagContent, UserBadge> {

  private final GuestUser guestUser;
  private final String userId;

  public UserSwagUpdater(GuestUser guestUser, String userId) {
    this.guestUser = guestUser;
    this.userId = userId;
  }

  /**
   * Builds the link row from the item's id, creation date and swag id, owned by the given user.
   */
  private static UserBadge toBadge(String userId, UserSwagContent source) {
    UserBadge destination = new UserBadge();
    destination.setObjectId(source.getId());
    destination.setUserId(userId);
    destination.setCreatedDate(source.getCreateDate());
    destination.setBadgeId(source.getSwag().getId());
    return destination;
  }

  @Override
  public UserBadge insert(DaoSession daoSession, UserSwagContent item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends UserSwagContent> items) {
    // Newest stored badge for this user, ordered by creation date descending and limited to one
    // row; empty when the user has none.
    List<UserBadge> latestBadges = daoSession.getUserBadgeDao().queryBuilder()
        .where(UserBadgeDao.Properties.UserId.eq(userId))
        .orderDesc(UserBadgeDao.Properties.CreatedDate).limit(1).list();

    Date lastBadgeDate = null;
    if (!latestBadges.isEmpty()) {
      lastBadgeDate = latestBadges.get(0).getCreatedDate();
    }
    List<Badge> destination = new ArrayList<>();
    List<UserBadge> destinationBadges = new ArrayList<>();
    for (UserSwagContent item : items) {
      SimpleSwagContent swagContent = item.getSwag();
      // Only badges not older than the latest stored one are added
      if ((lastBadgeDate == null || !lastBadgeDate.after(item.getCreateDate())) && swagContent != null && swagContent.getType() == 0) {
        destination.add(DaoConverter.convert(com.obvomex.ObvoMex.dao.Badge.class, item.getSwag(), guestUser));
        destinationBadges.add(toBadge(userId, item));
      }
    }
    daoSession.getUserBadgeDao().insertOrIgnoreInTx(destinationBadges);
    daoSession.getBadgeDao().insertOrReplaceInTx(destination);
  }
}
