/*
 * Builds a Friend record from a user profile response: its id, username, admin and online flags,
 * and details of that user's last public message and its group.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.LastPublicMessage;
import com.obvomex.ObvoMex.dao.Friend;

class FriendConverter implements EntityConverter<Friend, GuestUser> {
    @Override
    public Friend convert(GuestUser input, GuestUser user) {
        Friend output = new Friend();
        output.setObjectId(input.getId());
        output.setAdmin(input.isAdmin());
        output.setUsername(input.getUsername());
        output.setOnline(input.isOnline());

        LastPublicMessage publicMessage = input.getLastPublicMessage();
        // With no last public message, the related fields keep their defaults. Otherwise only the
        // group's id, name and creator id are kept, and the group and its creator are expected to
        // be present.
        if (publicMessage != null) {
            output.setLastPublicMessageCreatedDate(publicMessage.getCreateDate());
            output.setLastPublicMessageObjectId(publicMessage.getId());

            BaseGroup group = publicMessage.getGroup();
            output.setLastPublicMessageGroupId(group.getId());
            output.setLastPublicMessageGroupName(group.getName());
            output.setLastPublicMessageGroupCreatedById(group.getCreatedBy().getId());
        }
        return output;
    }
}
