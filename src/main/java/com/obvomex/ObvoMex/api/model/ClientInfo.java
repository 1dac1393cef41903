/*
 * Holds client display data parsed from an API JSON response: a fan wall name and the URLs of a
 * feed icon and a feed banner, which Gson maps from the keys in the SerializedName annotations.
 */
package com.obvomex.ObvoMex.api.model;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class ClientInfo extends Response {

    @SerializedName("fan_wall_name")
    private String fanWallName;

    @SerializedName("feed_icon")
    private String feedIconUrl;

    @SerializedName("feed_banner")
    private String feedBannerUrl;

    public String getFanWallName() {
        return fanWallName;
    }

    public void setFanWallName(String _fanWallName) {
        fanWallName = _fanWallName;
    }

    public String getFeedIconUrl() {
        return feedIconUrl;
    }

    public void setFeedIconUrl(String _feedIconUrl) {
        feedIconUrl = _feedIconUrl;
    }


    public String getFeedBannerUrl() {
        return feedBannerUrl;
    }

    public void setFeedBannerUrl(String feedBannerUrl) {
        this.feedBannerUrl = feedBannerUrl;
    }

    /**
     * Shared parser that ignores the request type and passes the JSON and any RestError to
     * parseGson, with ClientInfo.class as the target type.
     */
    public static final APIParsingModule<ClientInfo> PARSER = new APIParsingModule<ClientInfo>() {
        @Override
        public final ClientInfo parse(RequestType pRequestType, JSONObject response, RestError pRestError) {
            return parseGson(response, pRestError, ClientInfo.class);
        }
    };

}
