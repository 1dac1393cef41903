/*
 * Holds the feed filter settings of one response: two flags and the list of FeedFilter entries,
 * all read in a single parseGson pass. Only enable_all_content_filter has a setter, so it is the
 * one value that can change after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class FeedFilterObject extends Response {
    public static final APIParsingModule<FeedFilterObject> PARSER = new APIParsingModule<FeedFilterObject>() {
        @Override
        public final FeedFilterObject parse (RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, FeedFilterObject.class);
        }
    };

    @Expose
    private boolean content_type_filter_switch;
    @Expose
    private List<FeedFilter> feed_filters;
    @Expose
    private boolean enable_all_content_filter;

    public boolean isContent_type_filter_switch() {
        return content_type_filter_switch;
    }

    public List<FeedFilter> getFeed_filters() {
        return feed_filters;
    }

    public boolean isEnable_all_content_filter() {
        return enable_all_content_filter;
    }

    /**
     * Lets callers override the parsed flag locally. Later reads of isEnable_all_content_filter
     * return the new value.
     */
    public void setEnable_all_content_filter(boolean enable_all_content_filter) {
        this.enable_all_content_filter = enable_all_content_filter;
    }
}
