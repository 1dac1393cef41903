/*
 * Loads every channel and attaches to each its creator and its discussion groups in memory. Owners
 * come from one subquery over CHANNEL, and groups are matched through the GroupsOfChannel link
 * rows. Matching uses nested linear scans, so cost grows with channels times owners, and with
 * channels times links times groups.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.Channel;
import com.obvomex.ObvoMex.dao.ChannelDao;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.GroupsOfChannel;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class ChannelsFetcher implements DataFetcher<Channel>{
    @Override
    public List<Channel> fetchList(DaoSession session) {
        List<Channel> channels = session.getChannelDao().loadAll();
        // Only users whose id appears as some channel's creator are fetched, which keeps the inner
        // scan short.
        List<User> channelOwners = session.getUserDao().queryBuilder()
                .where(new WhereCondition.StringCondition(
                        UserDao.Properties.ObjectId.columnName + " IN (SELECT " +
                                ChannelDao.Properties.CreatedBy.columnName + " FROM CHANNEL )"
                        ))
                .list();
        // associate users to channels;
        for(Channel c : channels) {
            String userId = c.getCreatedBy();
            for(User u : channelOwners) {
                if(userId.equals(u.getObjectId())) {
                    c.setCreatedByUser(u);
                    // Stops at the first matching user; a channel whose creator is not among the
                    // fetched users keeps its creator user unset.
                    break;
                }
            }
        }

        // retrieve discussion groups;
        List<DiscussionGroup> channelsDiscussions = session.getDiscussionGroupDao().loadAll();

        // retrieve group relations to channels;
        List<GroupsOfChannel> channelGroups = session.getGroupsOfChannelDao().loadAll();

        // associate discussion groups with channels;
        for(Channel c : channels) {
            String channelId = c.getObjectId();
            // A channel gets one group per matching link row, so two link rows to the same group
            // add it twice.
            for (GroupsOfChannel relation : channelGroups) {
                if (channelId.equals(relation.getChannelId())) {
                    for (DiscussionGroup d : channelsDiscussions) {
                        if (d.getObjectId().equals(relation.getGroupId())) {
                            // Only the first discussion group with the linked id is added for each
                            // link row.
                            c.addDiscussionGroup(d);
                            break;
                        }
                    }
                }
            }
        }

        return channels;
    }
}
