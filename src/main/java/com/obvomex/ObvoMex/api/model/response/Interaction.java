/*
 * Models one interaction event, such as a follow, between a creator and another user, optionally
 * tied to a group and a message, and mapped by Gson through SerializedName keys. PARSER uses
 * parseGson. PARSER_OF_ARRAY parses the whole response into InteractionList with a plain Gson and
 * copies its wrap_array items. The message key may arrive as a full object or as a bare id string,
 * and the getters handle both shapes.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.IGroup;
import com.obvomex.ObvoMex.api.model.IUser;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONObject;

public class Interaction extends Response {

    public static final APIParsingModule<ResponseList<Interaction>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Interaction>>() {
        @Override
        public final ResponseList<Interaction> parse(RequestType type, JSONObject json, RestError error) {
            ResponseList<Interaction> itemList = new ResponseList<Interaction>();
            itemList.setRestError(error);
            if (error == null && null != json) {
                // A new Gson is built on each call and reads the whole response as an
                // InteractionList, so the items come from the wrap_array key.
                Gson gson = new Gson();
                // parse to wrap list object
                InteractionList list = gson.fromJson(json.toString(), InteractionList.class);
                // A response without wrap_array leaves items null, which yields an empty list
                // rather than an error.
                if (null != list && null != list.items) {
                    itemList.addAll(list.items);
                }
            }
            return itemList;
        }
    };


    public static final APIParsingModule<Interaction> PARSER = new APIParsingModule<Interaction>() {
        @Override
        public final Interaction parse(RequestType type, JSONObject json, RestError error) {
            return parseGson(json, error, Interaction.class);
        }
    };

    @SerializedName("__v")
    private String __v;
    @SerializedName("referer")
    private String referer;
    /**
     * Gson runs the no-argument constructor, so a response without quantity keeps the value 1.
     */
    @SerializedName("quantity")
    private int quantity = 1;
    @SerializedName("milestone")
    private int milestone;
    @SerializedName("swag")
    private SimpleSwagContent swag;

    public Interaction() {

    }

    /**
     * Sets only the given fields. group, message, swag, referer, milestone and followBack keep
     * their defaults, and quantity stays 1.
     */
    public Interaction(String id, String community, String type, InteractionUser createdBy, InteractionUser interactedWith,
                       int action, int userPoints, String createDate) {
        this.id = id;
        this.community = community;
        this.type = type;
        this.createdBy = createdBy;
        this.interactedWith = interactedWith;

        this.action = action;
        this.userPoints = userPoints;
        this.createDate = createDate;
    }

    @SerializedName("created_by")
    private InteractionUser createdBy;
    @SerializedName("interacted_with")
    private InteractionUser interactedWith;
    @SerializedName("action")
    private int action;

    // this is user points earn from interaction
    @SerializedName("user_points")
    private int userPoints;

    @SerializedName("community")
    private String community;

    @SerializedName("_create_date")
    private String createDate;

    @SerializedName("_id")
    private String id;

    @SerializedName("group")
    private InteractionGroup group;

    /**
     * Kept as a raw JsonElement because it is read either as an object with _id and text or as a
     * bare id string.
     */
    @SerializedName("message")
    private JsonElement message;

    @SerializedName("_type")
    private String type;

    @SerializedName("follow_back")
    private boolean followBack;

    public String getCommunity() {
        return community;
    }

    public IGroup getGroup() {
        return group;
    }

    public IUser getCreatedBy() {
        return createdBy;
    }

    public IUser getInteractedWith() {
        return interactedWith;
    }

    /**
     * message as  a comment
     */
    public String getComment() {
        // Only an object message has a comment. A bare id string such as m1 gives null here, while
        // getMessageId returns m1.
        return null != message && message.isJsonObject() ? message.getAsJsonObject().getAsJsonPrimitive("text").getAsString() : null;
    }

    /**
     * message obj id
     */
    public String getMessageId() {
        if (null != message) {
            if (message.isJsonObject()) {
                return message.getAsJsonObject().getAsJsonPrimitive("_id").getAsString();
            } else if (message.isJsonPrimitive()) {
                return message.getAsString();
            }
        }
        return null;
    }

    public boolean hasGroup() {
        return null != group;
    }

    /**
     * group must be present, so check hasGroup first; this method and getGroupName call into group
     * directly.
     */
    public String getGroupId() {
        return group.getId();
    }

    public String getGroupName() {
        return group.getName();
    }

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(createDate);
    }

    public final InteractionType getType() {
        // type must be non-null. Follow in any letter case becomes FollowBack when follow_back is
        // true and Follow otherwise; all other values go to InteractionType.fromString.
        return type.equalsIgnoreCase("Follow") ? (followBack ? InteractionType.InteractionTypeFollowBack : InteractionType.InteractionTypeFollow) : InteractionType.fromString(type);
    }


    public int getQuantity() {
        return quantity;
    }

    public int getAction() {
        return action;
    }

    public int getMilestone() {
        return milestone;
    }

    public final int getUserPoints() {
        return userPoints;
    }

    public final String getId() {
        return id;
    }

    public final SimpleSwagContent getSwag() {
        return swag;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

}
