/*
 * Stores a batch of channels together with each channel's curator, its discussion groups and one
 * link row per channel-group pair, converting API objects with the guest user as context. Channels
 * and curators are written with insert-or-ignore, so existing rows stay as they are, while groups
 * and link rows are written with insert-or-replace. A null or empty list writes nothing, and the
 * single-item insert returns null without writing.
 */
package com.obvomex.ObvoMex.data.updaters;

import com.obvomex.ObvoMex.api.model.response.Channel;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.GroupsOfChannel;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates channels and it's containings.
 */
public class ChannelUpdater implements DataUpdater<Channel, com.obvomex.ObvoMex.dao.Channel> {

  private final GuestUser guestUser;

  public ChannelUpdater(GuestUser guestUser) {
    this.guestUser = guestUser;
  }

  @Override
  public com.obvomex.ObvoMex.dao.Channel insert(DaoSession daoSession, Channel item) {
    return null;
  }

  @Override
  public void insert(DaoSession daoSession, List<? extends Channel> items) {
    if (items != null && !items.isEmpty()) {
      // Parallel arrays filled at the same index i, holding one channel and one curator per
      // incoming item.
      com.obvomex.ObvoMex.dao.Channel[] channels = new com.obvomex.ObvoMex.dao.Channel[items.size()];
      User[] users = new User[items.size()];

      List<DiscussionGroup> channelGroups = new ArrayList<>();
      List<GroupsOfChannel> groupsOfChannels = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        final Channel item = items.get(i);
        channels[i] = DaoConverter.convert(com.obvomex.ObvoMex.dao.Channel.class, item, guestUser);
        users[i] = DaoConverter.convert(User.class, item.getCuratedBy(), guestUser);

        List<Group> groups = item.getGroups();
        // For 2 channels with 3 and 1 groups this yields 2 channel rows, 2 user rows, 4 group rows
        // and 4 link rows.
        for (Group group : groups) {
          DiscussionGroup channelGroup = DaoConverter.convert(DiscussionGroup.class, group, guestUser);
          channelGroups.add(channelGroup);
          GroupsOfChannel groupsOfChannel = new GroupsOfChannel();
          groupsOfChannel.setChannelId(item.getId());
          groupsOfChannel.setGroupId(group.getId());
          groupsOfChannels.add(groupsOfChannel);
        }
      }
      daoSession.getChannelDao().insertOrIgnoreInTx(channels);
      daoSession.getDiscussionGroupDao().insertOrReplaceInTx(channelGroups);
      daoSession.getGroupsOfChannelDao().insertOrReplaceInTx(groupsOfChannels);
      daoSession.getUserDao().insertOrIgnoreInTx(users);
    }
  }
}
