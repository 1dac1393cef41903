/*
 * Represents one REST call whose method, path and rest id come from its RequestType and whose
 * query, payload and metadata come from an APIRequest. The URL is rebuilt on each getUrl call from
 * the server base, the generated path and the query parameters. The manager later stores the JSON
 * reply, or a RestError built from the failure. equals and hashCode both use the URL plus the
 * request's text, so two commands with the same URL and request are equal.
 */
package com.obvomex.ObvoMex.api.rest;

import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSONRestCommand implements IRestCommand<JSONObject> {

    public static int ERROR_NO_HOST_CONNECTION = 1;

    public final String mTag;
    public final String mServer;
    public final RequestType mRequestType;
    private APIRequest mRequest;
    private Map<String, String> mHeaders;
    private JSONObject mResponse;
    private RestError mRestError;

    public JSONRestCommand(final RequestType requestType, final String tag, final String webServer) {
        super();
        mTag = tag;
        mServer = webServer;
        mRequestType = requestType;
        mHeaders = new HashMap<String, String>(3);
        // A null request is replaced by APIRequest.EMPTY_REQUEST, so getUrl, getPayload and
        // getRequstMetadata always have a request to read.
        setRequest(null);
    }

    public String getTag() {
        return mTag;
    }

    public int getRestID() {
        // The id is the enum ordinal, so reordering RequestType changes the ids that handlers
        // receive.
        return mRequestType.ordinal();
    }

    public int getMethodType() {
        return mRequestType.methodType;
    }

    public final String getUrl() {
        final Uri.Builder urlBuilder = Uri.parse(mServer).buildUpon();
        // append require path
        try {
            // If path generation throws, the trace is printed and the URL keeps only the server
            // base plus any query.
            urlBuilder.appendEncodedPath(mRequestType.generatePath(mRequest.getPathIds()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // append optional parameters
        final Map<String, String> params = mRequest.getQueryParameters();
        if (params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys ending in [] have their value split on newlines into repeated parameters.
                // For example, key ids[] with value 3\n7 adds ids[]=3 and ids[]=7 to the query,
                // with key and values encoded by Uri.Builder.
                for (String value : entry.getKey().endsWith("[]") ? entry.getValue().split("\n") : new String[]{entry.getValue()})
                    urlBuilder.appendQueryParameter(entry.getKey(), value);
            }
        }
        return urlBuilder.build().toString();
    }

    public final RequestType getRequestType() {
        return mRequestType;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public JSONObject getPayload() {
        return mRequest.getPayload();
    }


    public final void onResponse(final JSONObject response) {
        mResponse = response;

    }

    public void onErrorResponse(final Exception error) {

        mRestError = RestError.fromVolleyError(error);
    }

    public JSONObject getResponse() {
        return mResponse;
    }

    public final RestError getError() {
        return mRestError;
    }


    public final Bundle getRequstMetadata() {
        return mRequest.getMetadata();
    }

    public void setRequest(final APIRequest request) {
        if (request == null) {
            mRequest = APIRequest.EMPTY_REQUEST;
        } else {
            mRequest = request;
        }
    }

    public final JSONRestCommand appendHeader(final String key, final String value) {
        mHeaders.put(key, value);
        return this;
    }

    public final JSONRestCommand removeHeader(final String key) {
        mHeaders.remove(key);
        return this;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    public static JSONRestCommand fromBundle(Bundle source) {
        return (JSONRestCommand) ConversionHelper.objectFromBundle(source);
    }

    @Override
    public int hashCode() {
        // The hash depends on the current request, so setRequest should not be called while the
        // command sits in a hash set such as the manager's pending set.
        final String urlString = getUrl() + mRequest;
        return 31 + (urlString == null ? 0 : urlString.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;
        if (!(obj instanceof JSONRestCommand)) return false;

        final JSONRestCommand other = (JSONRestCommand) obj;
        final String urlString = getUrl() + mRequest;
        final String otherValue = other.getUrl() + other.mRequest;

        if (urlString == null) {
            return otherValue == null ? true : false;

        }
        return urlString.equals(otherValue) ? true : false;

    }


}
