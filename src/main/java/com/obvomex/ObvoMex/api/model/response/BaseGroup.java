/*
 * Response model for the fields that groups share: id, name, last message date, photo flag and
 * creator. PARSER maps JSON through parseGson, and the image getters derive URLs from the id
 * rather than from stored fields.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONObject;

public class BaseGroup extends Response {
    public static final APIParsingModule<BaseGroup> PARSER = new APIParsingModule<BaseGroup>() {
        @Override
        public final BaseGroup parse(RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, BaseGroup.class);
        }
    };
    @Expose
    protected String _id;//id
    @Expose
    protected String name;//name
    /**
     * Kept as the raw server string and converted to a Date on each getLastMessageDate call.
     */
    @Expose
    protected String _last_message_date;
    @Expose
    protected boolean has_photo;
    @Expose
    protected GuestUser created_by;

    public BaseGroup() {

    }

    /**
     * Only the creator's id is known here, so created_by is a GuestUser that carries just _id.
     */
    public BaseGroup(String id, String name, String createdBy) {
        this._id = id;
        this.name = name;

        this.created_by = new GuestUser();
        this.created_by._id = createdBy;
    }

    public String getId() {
        return _id;
    }

    public String getImgThumbUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id);
    }

    public final String getImgFullUrl() {
        // Uses the same format as the thumbnail with "_full" appended, so an id g1 gives a URL
        // built from g1_full.
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id + "_full");
    }

    public final Date getLastMessageDate() {
        return ConversionHelper.parseAffinityDate(_last_message_date);
    }

    public String getName() {
        return name;
    }

    public final GuestUser getCreatedBy() {
        return created_by;
    }

    public boolean hasPhoto() {
        return has_photo;
    }
}
