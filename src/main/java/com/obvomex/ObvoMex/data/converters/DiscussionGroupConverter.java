/*
 * Copies a group response into a DiscussionGroup record, mostly field for field. Nested parts, the
 * creator and the last message, are read only when present, so a response without them leaves the
 * matching fields at their defaults. From the last message only its text is kept.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DiscussionGroup;

public class DiscussionGroupConverter implements EntityConverter<DiscussionGroup, Group> {
    @Override
    public DiscussionGroup convert(Group response, GuestUser user) {
        DiscussionGroup output = new DiscussionGroup();

        output.setObjectId(response.getId());
        output.setName(response.getName());
        output.setContentUrl(response.getContentUrl());
        output.setContentSummary(response.getContentSummary());

        // Each creator field is checked separately, so a creator with an id but no username still
        // records the id.
        if (response.getCreatedBy() != null) {
            if (response.getCreatedBy().getId() != null) {
                output.setCreatedById(response.getCreatedBy().getId());
            }
            if (response.getCreatedBy().getUsername() != null) {
                output.setCreatedByUsername(response.getCreatedBy().getUsername());
            }
        }

        // Flags, counts and scores are copied unchanged, with no ranking or defaulting applied
        // here.
        output.setFlagged(response.isFlagged());
        output.setCurated(response.isCurated());
        output.setMessagesCount(response.getMessagesCount());
        output.setActivity(response.getActivity());
        output.setRecency(response.getRecency());
        output.setScore(response.getScore());
        output.setMemberCount(response.getMemberCount());
        output.setFeatured(response.isFeatured());
        output.setIsPublic(response.isPublic());
        output.setLastMessageDate(response.getLastMessageDate());
        output.setCreatedDate(response.getCreateDate());
        if (response.getLastMessage() != null) {
            output.setLastMessage(response.getLastMessage().getText());
        }

        // Diversity is copied last but depends on nothing set above, so the order of these setters
        // does not matter.
        output.setDiversity(response.getDiversity());

        return output;
    }
}
