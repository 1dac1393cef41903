/*
 * Gson target whose wrap_array key fills items for Interaction.PARSER_OF_ARRAY.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class InteractionList {
    @SerializedName("wrap_array")
    List<Interaction> items;
}
