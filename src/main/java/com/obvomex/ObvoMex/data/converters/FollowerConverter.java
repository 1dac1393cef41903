/*
 * Builds a Follower record from another user's profile response. It copies the id, username, admin
 * and online flags, and a summary of that user's last public message and the group it was posted
 * in.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.LastPublicMessage;
import com.obvomex.ObvoMex.dao.Follower;

class FollowerConverter implements EntityConverter<Follower, GuestUser> {
    @Override
    public Follower convert(GuestUser input, GuestUser user) {
        Follower output = new Follower();
        output.setObjectId(input.getId());
        output.setAdmin(input.isAdmin());
        output.setUsername(input.getUsername());
        output.setOnline(input.isOnline());

        LastPublicMessage publicMessage = input.getLastPublicMessage();
        // Last-message fields are filled only when a last public message exists. When one does,
        // its group and the group's creator must be present, since they are read without checks.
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
