/*
 * Maps a direct-message JSON object into a Directmessage, and a list response into a ResponseList
 * of them, by reading keys by hand rather than through Gson. PARSER_OF_ARRAY walks the wrap_array
 * entries and hands each object to PARSER. PARSER also builds the sender and recipient GuestUser
 * objects, each with an optional Badge. The read flag lives only in memory: no parser sets it, so
 * it starts false and only markRead turns it on.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Directmessage extends Response implements com.obvomex.ObvoMex.api.model.Readable {

    public static final APIParsingModule<ResponseList<Directmessage>> PARSER_OF_ARRAY =
            new APIParsingModule<ResponseList<Directmessage>>() {
                @Override
                public final ResponseList<Directmessage> parse(RequestType type, JSONObject json, RestError error) {
                    ResponseList<Directmessage> itemList = new ResponseList<Directmessage>();
                    itemList.setRestError(error);
                    // An error or a null json yields an empty list that still carries the error,
                    // so callers should check the RestError rather than the size.
                    if (error == null && null != json) {
                        JSONArray array = APIParsingModule.optJSONArray(json, "wrap_array");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects come back null from optJSONObject
                            // and are skipped, so the list can be shorter than the array.
                            if (null != object) {
                                itemList.add(PARSER.parse(type, object, error));
                            }
                        }
                    }
                    return itemList;
                }
            };

    public static final APIParsingModule<Directmessage> PARSER = new APIParsingModule<Directmessage>() {
        @Override
        public final Directmessage parse(RequestType type, JSONObject json, RestError error) {
            // Stays null when an error is present or json is null, so anyone calling PARSER
            // directly must handle a null result.
            Directmessage dmsg = null;
            if (error == null && null != json) {
                dmsg = new Directmessage();
                // optString gives an empty string, not null, for a missing key, so these string
                // fields are non-null once parsed.
                dmsg._id = json.optString("_id");
                dmsg.__v = json.optString("__v");
                dmsg._create_date = json.optString("_create_date");
                dmsg.text = json.optString("text");
                dmsg.photo_url = json.optString("photo_url");
                JSONObject createdByJson = json.optJSONObject("created_by");
                if (null != createdByJson) {
                    GuestUser user = new GuestUser();
                    user._id = createdByJson.optString("_id");
                    user.username = createdByJson.optString("username");
                    JSONObject badgeJson = createdByJson.optJSONObject("badge");
                    if (null != badgeJson) {
                        Badge badge = new Badge();
                        String id = badgeJson.optString("id");
                        // A badge may carry its key as either id or _id, and id wins when
                        // non-empty; for example, a badge holding only _id b1 gets badge.id b1.
                        if (TextUtils.isEmpty(id)) {
                            id = badgeJson.optString("_id");
                        }
                        badge.id = id;
                        badge.sku = badgeJson.optString("sku");
                        user.badge = badge;
                    }
                    dmsg.created_by = user;
                }
                // Parsed exactly like created_by; when the key is absent or not an object,
                // recipient stays null.
                JSONObject recipientJson = json.optJSONObject("recipient");
                if (null != recipientJson) {
                    GuestUser user = new GuestUser();
                    user._id = recipientJson.optString("_id");
                    user.username = recipientJson.optString("username");
                    JSONObject badgeJson = recipientJson.optJSONObject("badge");
                    if (null != badgeJson) {
                        Badge badge = new Badge();
                        String id = badgeJson.optString("id");
                        if (TextUtils.isEmpty(id)) {
                            id = badgeJson.optString("_id");
                        }
                        badge.id = id;
                        badge.sku = badgeJson.optString("sku");
                        user.badge = badge;
                    }
                    dmsg.recipient = user;
                }
            }
            return dmsg;
        }
    };


    @Expose
    private String _id;
    @Expose
    private String __v;
    @Expose
    private String _create_date;
    @Expose
    private String text;
    @Expose
    private String photo_url;
    @Expose
    private GuestUser created_by;
    @Expose
    private GuestUser recipient;
    private boolean has_read;

    public final String get__v() {
        return __v;
    }

    /**
     * Re-parses the stored text with parseAffinityDate on each call rather than caching a Date.
     */
    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final String getId() {
        return _id;
    }

    public final GuestUser getCreatedBy() {
        return created_by;
    }

    public final GuestUser getRecipient() {
        return recipient;
    }

    public final String getText() {
        return text;
    }

    public final String getPhotoUrl() {
        return photo_url;
    }

    @Override
    public void markRead() {
        has_read = true;
    }

    @Override
    public boolean hasRead() {
        return has_read;
    }
}
