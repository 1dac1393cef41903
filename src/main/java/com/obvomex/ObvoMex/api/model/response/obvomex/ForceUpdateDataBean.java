/*
 * Carries a forced-update notice: a flag, a version string, a message and a store link. PARSER
 * fills them through parseGson. There are no setters, so the values only come from parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class ForceUpdateDataBean extends Response {

    public static final APIParsingModule<ForceUpdateDataBean> PARSER = new APIParsingModule<ForceUpdateDataBean>() {
        @Override
        public final ForceUpdateDataBean parse (RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, ForceUpdateDataBean.class);
        }
    };

    @Expose private boolean force_update;
    /**
     * Kept as text, so any comparison with the running version is left to callers.
     */
    @Expose private String android_version;
    @Expose private String force_update_message;
    @Expose private String android_market_link;

    public boolean isForce_update() {
        return force_update;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public String getAndroid_market_link() {
        return android_market_link;
    }

    public String getForce_update_message() {
        return force_update_message;
    }
}
