/*
 * Flattens an interaction response into a local Interaction record, keeping only ids and names for
 * the creator, the user interacted with, the group and any swag item. The type is stored as a code
 * taken from the response's type value. The signed-in user determines the read flag.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Interaction;

class InteractionConverter implements EntityConverter<Interaction, com.obvomex.ObvoMex.api.model.response.Interaction>{
    @Override
    public Interaction convert(com.obvomex.ObvoMex.api.model.response.Interaction input, GuestUser user) {
        Interaction output = new Interaction();
        output.setObjectId(input.getId());
        output.setComment(input.getComment());
        output.setMilestone(input.getMilestone());
        output.setQuantity(input.getQuantity());
        // The type is stored through toTypeCode rather than as the object itself, so the response
        // must carry a type.
        output.setType(input.getType().toTypeCode());
        output.setUserPoints(input.getUserPoints());
        output.setAction(input.getAction());

        // Group fields are set only when hasGroup reports a group, otherwise they keep their
        // defaults.
        if (input.hasGroup()) {
            output.setGroupId(input.getGroupId());
            output.setGroupName(input.getGroupName());
        }

        output.setCreateDate(input.getCreateDate());

        // The creator and the interacted-with user are read without checks, so both must be
        // present. Swag, below, is optional.
        output.setCreatedById(input.getCreatedBy().getId());
        output.setCreatedByUsername(input.getCreatedBy().getUsername());
        output.setInteractedWithId(input.getInteractedWith().getId());
        output.setInteractedWithUsername(input.getInteractedWith().getUsername());
        output.setReferer(input.getReferer());
        if (input.getSwag() != null) {
            output.setSwagId(input.getSwag().getId());
            output.setSwagTitle(input.getSwag().getTitle());
            output.setSwagSku(input.getSwag().getSku());
        }

        // If you caused the interaction, you have obviously read it.
        boolean createdByMe = input.getCreatedBy().getId().equals(user.getId());
        // Example: with signed-in id A, an interaction created by A is stored as read, and one
        // created by B as unread. The creator id must be non-null.
        output.setHasRead(createdByMe);

        return output;
    }
}
