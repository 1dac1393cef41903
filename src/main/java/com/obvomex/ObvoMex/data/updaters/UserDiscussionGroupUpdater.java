/*
 * Replaces the stored user discussion groups with the incoming groups of the current community.
 * All stored rows are loaded, and each kept incoming group and its creator are converted. Stored
 * rows matching a converted group are spared, and after creators and groups are written the
 * remaining stored rows are deleted. Ids of kept groups that have messages dated after their
 * creation are collected for getGroups.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Updates user discussion group.
 */
public class UserDiscussionGroupUpdater implements DataUpdater<Group, UserDiscussionGroup> {

  private final GuestUser guestUser;
  /**
   * Filled by every non-empty batch and never cleared, so it accumulates across calls.
   */
  private final Set<String> groups = new HashSet<String>();

  public UserDiscussionGroupUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public UserDiscussionGroup insert(DaoSession daoSession, Group item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends Group> items) {
    if (items != null && !items.isEmpty()) {
      List<UserDiscussionGroup> discussionGroups = daoSession.getUserDiscussionGroupDao().loadAll();

      ArrayList<UserDiscussionGroup> groupsArrayList = new ArrayList<>();
      Set<User> users = new HashSet<>();

      // i walks all items while j counts only kept ones and indexes groupsArrayList; for items
      // [other community, current community] the second has i = 1 and j = 0.
      for (int i = 0, j = 0; i < items.size(); i++) {
        Group itemSource = items.get(i);  
        
        if(itemSource.getCommunity().equals(
              AppDelegate.getInstance().getCurrentCommunityId())) {
          if (itemSource.getMessagesCount() > 0 && itemSource.getLastMessageDate().after(itemSource.getCreateDate())) {
            this.groups.add(itemSource.getId());
          }
          groupsArrayList.add(DaoConverter.convert(UserDiscussionGroup.class, itemSource, guestUser));
          users.add(DaoConverter.convert(User.class, itemSource.getCreatedBy(), guestUser));

          int foundIndex = discussionGroups.indexOf(groupsArrayList.get(j));
          if (foundIndex > -1) {
            discussionGroups.remove(foundIndex);
          }
          j++;    
        }          
      }
      // This local array shadows the groups field from here on.
      UserDiscussionGroup[] groups = new UserDiscussionGroup[groupsArrayList.size()];
      groupsArrayList.toArray(groups);
      daoSession.getUserDao().insertOrIgnoreInTx(users);
      daoSession.getUserDiscussionGroupDao().insertOrReplaceInTx(groups);
      // If no item belongs to the current community, every stored row is deleted.
      daoSession.getUserDiscussionGroupDao().deleteInTx(discussionGroups);
    }
  }

  public Set<String> getGroups() {
    return groups;
  }
}
