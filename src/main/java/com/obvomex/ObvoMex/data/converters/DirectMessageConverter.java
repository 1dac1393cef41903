/*
 * Turns a direct-message response into a local DirectMessage, flattening sender and recipient into
 * id, username and optional badge fields. The signed-in user decides two derived fields, the read
 * flag and the conversation id, both from whether that user sent the message. That user's id must
 * be non-null.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;

class DirectMessageConverter implements EntityConverter<DirectMessage, Directmessage> {
    @Override
    public DirectMessage convert(Directmessage input, GuestUser user) {
        DirectMessage output = new DirectMessage();

        output.setPhotoUrl(input.getPhotoUrl());
        output.setCreatedDate(input.getCreateDate());
        output.setText(input.getText());
        output.setObjectId(input.getId());
        output.setRecipientId(input.getRecipient().getId());
        output.setRecipientUsername(input.getRecipient().getUsername());
        output.setCreatedById(input.getCreatedBy().getId());
        output.setCreatedByUsername(input.getCreatedBy().getUsername());

        // Badge fields are copied only when a badge is present, otherwise they keep their
        // defaults. The sender and the recipient themselves must be non-null.
        if (input.getCreatedBy().getBadge() != null) {
            output.setCreatedByBadgeId(input.getCreatedBy().getBadge().getId());
            output.setCreatedByBadgeSku(input.getCreatedBy().getBadge().getSku());
        }

        if (input.getRecipient().getBadge() != null) {
            output.setRecipientBadgeId(input.getRecipient().getBadge().getId());
            output.setRecipientBadgeSku(input.getRecipient().getBadge().getSku());
        }

        // If you sent the messages, I have read it. Otherwise, I have not.
        boolean createdByMe = user.getId().equals(input.getCreatedBy().getId());
        output.setHasRead(createdByMe);


        // conversation Id remains the same, regardless if you sent the messages or not.
        if (createdByMe) {
            // Example: when A sends to B, the conversation id is B. When B replies to A, the
            // sender is B, so it is again B, and both directions land under the other party.
            output.setConversationId(input.getRecipient().getId());
        }
        else {output.setConversationId(input.getCreatedBy().getId()); }

        return output;
    }


}
