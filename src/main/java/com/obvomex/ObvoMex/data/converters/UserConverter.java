/*
 * Reduces a user profile response to a User record holding only the id and username. Every other
 * profile field is dropped.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.User;

class UserConverter implements EntityConverter<User, GuestUser> {
    @Override
    public User convert(GuestUser input, GuestUser user) {
        User output = new User();
        output.setObjectId(input.getId());
        output.setUsername(input.getUsername());

        return output;
    }
}
