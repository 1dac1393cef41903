/*
 * Gson holder that binds the response's "wrap_array" key to a list of tags for
 * Tag.PARSER_OF_ARRAY.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class TagsList {
    @SerializedName("wrap_array")
    List<Tag> items;
}
