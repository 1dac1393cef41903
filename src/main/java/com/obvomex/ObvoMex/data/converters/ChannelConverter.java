/*
 * Maps a channel API response onto the local Channel record of the same simple name, which is why
 * the input type is written fully qualified.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Channel;

class ChannelConverter implements EntityConverter<Channel, com.obvomex.ObvoMex.api.model.response.Channel>{
    @Override
    public Channel convert(com.obvomex.ObvoMex.api.model.response.Channel input, GuestUser user) {
        Channel output = new Channel();
        output.setObjectId(input.getId());
        output.setActive(input.isActive());
        output.setFeatured(input.isFeatured());
        // Only the curator's id is kept, and it is stored as the creator. The response must carry
        // a curator object.
        output.setCreatedBy(input.getCuratedBy().getId());
        output.setGroupAddedDate(input.getGroupAddedDate());
        output.setGroupSort(input.getGroupSort());
        output.setName(input.getName());
        return output;
    }
}
