/*
 * Parses a poll result response whose options_percentage list gives each option with its
 * percentage. PARSER maps the JSON onto this class through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class PollsOption extends Response {
    /**
     * Ignores requestType and delegates to parseGson with this class as the target type.
     */
    public static final APIParsingModule<PollsOption> PARSER = new APIParsingModule<PollsOption>() {
        @Override
        public final PollsOption parse(final RequestType requestType, final JSONObject response, final RestError restError) {
            return parseGson(response, restError, PollsOption.class);
        }
    };
    @Expose
    private List<PollsOptionContent> options_percentage;

    /**
     * Returns the options_percentage list; it is null when the response omits it.
     */
    public List<PollsOptionContent> getOptions() {
        return options_percentage;
    }
}
