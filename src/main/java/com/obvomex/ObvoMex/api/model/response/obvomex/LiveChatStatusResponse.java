/*
 * The live chat status: an on/off flag and a title, filled by Gson from the response JSON.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class LiveChatStatusResponse extends Response {
    /**
     * Ignores the request type and hands the JSON and the error to parseGson with this class.
     */
    public static final APIParsingModule<LiveChatStatusResponse> PARSER = new APIParsingModule<LiveChatStatusResponse>() {
        @Override
        public final LiveChatStatusResponse parse(RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, LiveChatStatusResponse.class);
        }
    };

    /**
     * False when the JSON has no status, since that is the primitive default.
     */
    @Expose
    private boolean status;
    @Expose
    private String title;

    public boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
