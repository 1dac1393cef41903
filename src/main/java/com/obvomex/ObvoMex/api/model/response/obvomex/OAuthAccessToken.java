/*
 * Parses an OAuth token response and keeps only access_token and expires_in. PARSER delegates to
 * the shared parseGson helper.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class OAuthAccessToken extends Response {
    /**
     * Ignores requestType and maps the JSON onto this class through parseGson.
     */
    public static final APIParsingModule<OAuthAccessToken> PARSER = new APIParsingModule<OAuthAccessToken>() {
        @Override
        public final OAuthAccessToken parse(final RequestType requestType, final JSONObject response, final RestError restError) {
            return parseGson(response, restError, OAuthAccessToken.class);
        }
    };
    @Expose
    private String access_token;
    /**
     * Raw number from the response; no expiry time is computed from it here.
     */
    @Expose
    private long expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }
}
