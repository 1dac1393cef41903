/*
 * Parses the response that identifies a store entry by its list_section_entry_id and
 * list_section_id. PARSER hands the JSON to parseGson, and the setters allow both ids to be
 * changed after parsing. Missing ids read as 0.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class StorePOIInfo extends Response {
    /**
     * Ignores requestType and maps the JSON onto this class through parseGson.
     */
    public static final APIParsingModule<StorePOIInfo> PARSER = new APIParsingModule<StorePOIInfo>() {
        @Override
        public final StorePOIInfo parse(final RequestType requestType, final JSONObject response, final RestError restError) {
            return parseGson(response, restError, StorePOIInfo.class);
        }
    };
    @Expose
    private int list_section_entry_id;
    @Expose
    private int list_section_id;

    public int getList_section_entry_id() {
        return list_section_entry_id;
    }

    /**
     * Overwrites the parsed id without any range check.
     */
    public void setList_section_entry_id(int list_section_entry_id) {
        this.list_section_entry_id = list_section_entry_id;
    }

    public int getList_section_id() {
        return list_section_id;
    }

    public void setList_section_id(int list_section_id) {
        this.list_section_id = list_section_id;
    }
}
