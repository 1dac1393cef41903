/*
 * Converts one API response type into a local record, given the signed-in user.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;

public interface EntityConverter<O, I extends Response> {
    O convert(I input, GuestUser user);
}
