/*
 * Builds a DiscussionMessage from a message response plus the signed-in user, adding per-user
 * flags. The message counts as owned and read when that user wrote it, and as liked when one of
 * its likes came from that user. Creator, badge, group and verified details are copied only when
 * present.
 */
package com.obvomex.ObvoMex.data.converters;

import com.google.gson.internal.LinkedTreeMap;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

class DiscussionMessageConverter implements EntityConverter<DiscussionMessage, Message>{
    @Override
    public DiscussionMessage convert(Message input, GuestUser user) {
        DiscussionMessage output = new DiscussionMessage();
        output.setCreatedDate(input.getCreateDate());

        if (input.getCreatedBy() != null) {
            if (input.getCreatedBy().getId() != null) {
                // Read and owned both mean "sent by me". If the creator id is missing, both keep
                // their defaults.
                output.setHasRead(input.getCreatedBy().getId().equals(user.getId()));
                output.setIsOwned(input.getCreatedBy().getId().equals(user.getId()));
                output.setCreatedById(input.getCreatedBy().getId());
            }

            if (input.getCreatedBy().getUsername() != null) {
                output.setCreatedByUsername(input.getCreatedBy().getUsername());
            }
        }

        output.setObjectId(input.getId());
        output.setText(input.getText());
        output.setPhotoUrl(input.getPhotoUrl());
        // The likes list must be non-null. The count is simply its size, so three like entries
        // give 3, duplicates included.
        output.setLikesCount(input.getLikes().size());
        if (input.getCreatedBy() != null && input.getCreatedBy().getBadge() != null) {
            output.setCreatedByBadgeId(input.getCreatedBy().getBadge().getId());
            output.setCreatedByBadgeSku(input.getCreatedBy().getBadge().getSku());
        }

        for (Object likeObject : input.getLikes()) {
            // Likes arrive as untyped Gson maps, so the liker's id is read from the "created_by"
            // key. An entry without that key gives null, which never equals the user id. The loop
            // stops at the first match.
            LinkedTreeMap like = (LinkedTreeMap) likeObject;
            String userId = (String) like.get("created_by");
            if (user.getId().equals(userId)) {
                output.setLiked(true);
                break;
            }
        }

        if (input.getGroup() != null) {
            output.setGroupId(input.getGroup().getId());
        }

        // Verified is copied only when present, so a missing value leaves the record's default.
        if (input.getCreatedBy() != null && input.getCreatedBy().getVerified() != null)  {
            output.setIsVerified(input.getCreatedBy().getVerified());
        }

        return output;
    }
    
}
