/*
 * Holds the id, creation date text and group of a user's last public message. getCreateDate
 * re-parses the stored text through parseAffinityDate on each call.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

public class LastPublicMessage extends Response {

    @Expose
    private String _id;
    @Expose
    private String _create_date;
    @Expose
    private BaseGroup group;

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final String getId() {
        return _id;
    }

    public final BaseGroup getGroup() {
        return group;
    }
}
