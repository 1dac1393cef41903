/*
 * Builds a JSONRestCommand for a request type and request, pointing it at the configured web
 * server URL and filling its headers. Headers are added in a fixed order: Accept, then
 * Content-Type, then the device id, then the request's own header parameters. Because the command
 * keeps headers in a map, a later put with the same name replaces an earlier one. A few request
 * types skip Content-Type or the device id.
 */
package com.obvomex.ObvoMex.api.rest;

import android.text.TextUtils;
import android.util.Log;

import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

public final class CommandsAPIFactory implements APIConstants {

    public static final String API_REQUEST = "api_request";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_DEVICE_ID = "device_id";

    public static final String HEADER_VALUE_MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    private APIClient.APISetting mAPISetting;


    public CommandsAPIFactory(final APIClient.APISetting apiSetting) {
        super();
        // The setting supplies the server URL and device id for every command, so it is checked
        // once here.
        if (apiSetting == null) {
            throw new NullPointerException("apiSetting == NULL!!!");
        }
        mAPISetting = apiSetting;
    }

    public final IRestCommand<JSONObject> createCommand(final String tag, final RequestType requestType,
                                                        final APIRequest request) {

        final JSONRestCommand result = new JSONRestCommand(requestType, tag, mAPISetting.getWebServerUrl());

        result.setRequest(request);
        result.appendHeader(HEADER_ACCEPT, HEADER_VALUE_MEDIA_TYPE_JSON);

        if (requestType != RequestType.UnfollowUser && requestType != RequestType.FollowUser && requestType != RequestType.StopIgnoreUser) {
            result.appendHeader(HEADER_CONTENT_TYPE, HEADER_VALUE_MEDIA_TYPE_JSON);
        }
        // The device id header is also left out when the setting returns null or an empty string.
        if (requestType != RequestType.PutUser && requestType != RequestType.UserLogin && requestType != RequestType.GetCommunity) {
            final String deviceID = mAPISetting.getUDID();
            if (!TextUtils.isEmpty(deviceID)) {
                result.appendHeader(HEADER_DEVICE_ID, deviceID);
            }
        }
        // request must not be null here. Copying is skipped only when the request returns the
        // shared empty-map instance itself. Because this loop runs last, a request header named
        // Accept, Content-Type or device_id overrides the value set above.
        if (request.getHeaderParameters() != Collections.EMPTY_MAP) {
            Set<String> keys = request.getHeaderParameters().keySet();
            for (String key : keys) {
                result.appendHeader(key, request.getHeaderParameters().get(key));
            }
        }

        if (requestType == RequestType.UpdateUserSwag || requestType == RequestType.UpdateUserScore) {
            // only header names are logged, values may hold credentials
            Log.e("request", result.getHeaders().keySet().toString());
            Log.e("request", result.getPayload().toString());
            Log.e("request", result.getUrl());
        }
        return result;
    }


}
