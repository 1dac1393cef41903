/*
 * Reconciles stored user discussion groups with an incoming list without inserting anything. Each
 * incoming group is converted and looked up among all stored rows, and matched rows are spared.
 * Ids of unmatched incoming groups are collected for getGroups. The stored rows left unmatched are
 * then deleted in one transaction. A null list changes nothing, while an empty list deletes every
 * stored row.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.converters.BaseGroupConverter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Updates user discussion group.
 */
public class BaseUserGroupUpdater implements DataUpdater<BaseGroup, UserDiscussionGroup> {

  private final GuestUser guestUser;
  /**
   * Accumulates across calls, since nothing here ever clears it.
   */
  private Set<String> groups = new HashSet<String>();

  public BaseUserGroupUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public UserDiscussionGroup insert(DaoSession daoSession, BaseGroup item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends BaseGroup> items) {
    if (items != null) {
      List<UserDiscussionGroup> groupsToDelete = daoSession.getUserDiscussionGroupDao().loadAll();

      BaseGroupConverter converter = new BaseGroupConverter();
      for (BaseGroup itemSource : items) {
        UserDiscussionGroup groupToInsert = converter.convert(itemSource, guestUser);
        int foundIndex = groupsToDelete.indexOf(groupToInsert);
        if (foundIndex > -1) {
          groupsToDelete.remove(foundIndex);
        } else {
          groups.add(itemSource.getId());
        }
      }

      daoSession.getUserDiscussionGroupDao().deleteInTx(groupsToDelete);
    }
  }

  public Set<String> getGroups() {
    return groups;
  }
}
