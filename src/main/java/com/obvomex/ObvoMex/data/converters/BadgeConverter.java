/*
 * Copies a swag-content API response into a Badge record field by field, and fills in a default
 * category when the response has none.
 */
package com.obvomex.ObvoMex.data.converters;

import android.text.TextUtils;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.dao.Badge;

public class BadgeConverter implements EntityConverter<Badge, SwagContent>{
    @Override
    public Badge convert(SwagContent input, GuestUser user) {
        Badge output = new Badge();
        output.setObjectId(input.getId());
        // TextUtils.isEmpty treats both null and "" as empty, so either one yields "Geek". Any
        // non-empty category, even one made only of spaces, is kept as it is.
        output.setCategory(TextUtils.isEmpty(input.getCategory()) ? "Geek" : input.getCategory());
        output.setTitle(input.getTitle());
        output.setSku(input.getSku());
        output.setStatus(input.getStatus());
        output.setCreatedDate(input.getCreateDate());
        output.setType(input.getType());
        return output;
    }
}
