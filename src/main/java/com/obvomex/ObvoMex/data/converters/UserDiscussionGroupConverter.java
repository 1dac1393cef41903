/*
 * Converts a full group response into a UserDiscussionGroup record, copying its id, name, dates,
 * counts, score, and curated, featured and public flags.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;

class UserDiscussionGroupConverter implements EntityConverter<UserDiscussionGroup, Group> {
    @Override
    public UserDiscussionGroup convert(Group input, GuestUser user) {
        UserDiscussionGroup output = new UserDiscussionGroup();
        output.setCreatedDate(input.getCreateDate());
        // Unlike the discussion-group conversion, the creator is not checked here, so it must be
        // present. Only the creator's id is stored, not the username.
        output.setCreatedBy(input.getCreatedBy().getId());
        output.setObjectId(input.getId());
        output.setName(input.getName());
        output.setScore(input.getScore());
        output.setLastMessageDate(input.getLastMessageDate());
        output.setMemberCount(input.getMemberCount());
        output.setMessagesCount(input.getMessagesCount());
        output.setIsCurated(input.isCurated());
        output.setIsFeatured(input.isFeatured());
        output.setIsPublic(input.isPublic());

        return output;
    }
}
