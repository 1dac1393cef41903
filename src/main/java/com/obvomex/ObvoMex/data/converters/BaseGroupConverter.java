/*
 * Builds a UserDiscussionGroup from a base group response by copying only its id and name. Every
 * other field of the new record keeps its default value.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;

public class BaseGroupConverter implements EntityConverter<UserDiscussionGroup, BaseGroup>{
    @Override
    public UserDiscussionGroup convert(BaseGroup input, GuestUser user) {
        UserDiscussionGroup output = new UserDiscussionGroup();

        output.setObjectId(input.getId());
        output.setName(input.getName());

        return output;
    }
}
