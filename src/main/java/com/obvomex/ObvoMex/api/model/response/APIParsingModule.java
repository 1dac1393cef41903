/*
 * Shared base for the per-type JSON parsers of API responses, plus the static helpers those
 * parsers call. Each model class exposes one or more anonymous subclasses whose parse turns a
 * JSONObject and an optional RestError into a Response, and most of them delegate to parseGson.
 * The wrapping helpers rewrite bare string ids into {"_id": ...} objects in place, so a later
 * object mapping can read fields that the server sends either as an id or as a nested object.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIParsingModule<T extends Response> {
    public static final String KEY_PID = "pid";
    public static final String KEY_NEXT = "next";
    public static final String KEY_USERS = "users";
    public static final String KEY_CHANNELS = "channels";
    public static final String KEY_GROUPS = "groups";

    private static final JSONArray EMPTY_JSON_ARRAY = new JSONArray();

    /**
     * The error may be null for a successful call, and each implementation decides whether to
     * still read the response.
     */
    public abstract T parse(RequestType requestType, JSONObject response, RestError restError);

    /**
     * Never returns null. When the mapping yields nothing, an empty instance is created and, if no
     * error was passed in, a new RestError is attached so callers can tell the result failed. A
     * successful mapping gets the passed error, which may be null.
     */
    public static <D extends Response> D parseGson(JSONObject response, RestError error, Class<D> clasz) {
        D item = ConversionHelper.objectFromJson(response, clasz);
        if (null == item) {
            item = ConversionHelper.createEmtyObject(clasz);
            if (null == error) {
                error = new RestError();
            }
        }
        item.setRestError(error);
        return item;
    }

    /**
     * Only the value under key is changed: a string becomes an object, and an array has its string
     * elements wrapped. Objects, numbers and missing keys are left alone, and a null response does
     * nothing.
     */
    protected final void putWrappedStringAsObject(JSONObject response, String key) {
        if (null != response) {
            Object obj = response.opt(key);

            if (obj instanceof String) {
                putWrappedObjectTo(response, key, obj);
            } else if (obj instanceof JSONArray) {
                putWrappedStringAsObject((JSONArray) obj);
            }
        }
    }

    private final void putWrappedObjectTo(JSONObject response, String key, Object obj) {
        try {
            response.put(key, wrapToJSON(obj));
        } catch (JSONException e) {
            // do nothing
        }
    }

    private final void putWrappedStringAsObject(JSONArray jArray) {
        // The null check in the loop condition makes a null array do nothing.
        for (int i = 0; null != jArray && i < jArray.length(); i++) {
            Object obj = jArray.opt(i);
            if (obj instanceof String) {
                putWrappedObjectToArray(jArray, i, obj);
            }
        }
    }

    private final void putWrappedObjectToArray(JSONArray response, int index, Object obj) {
        try {
            response.put(index, wrapToJSON(obj));
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * For "u1" the result is {"_id":"u1"}. If building it fails, including when obj is null, an
     * empty object is returned instead.
     */
    protected final JSONObject wrapToJSON(Object obj) {
        JSONObject jsonO;
        try {
            jsonO = new JSONObject();
            jsonO.put("_id", obj.toString());
        } catch (Exception e) {
            jsonO = new JSONObject();
        }
        return jsonO;
    }

    /**
     * Missing keys become empty strings through optString, and a null response yields the shared
     * PageInfo.NULL.
     */
    public static PageInfo parsePageInfo(JSONObject response) {
        PageInfo pageInfo;
        if (null != response) {
            String next = response.optString(KEY_NEXT);
            String pid = response.optString(KEY_PID);
            pageInfo = new PageInfo(next, pid);
        } else {
            pageInfo = PageInfo.NULL;
        }
        return pageInfo;
    }

    /**
     * response must be non-null. When the key is absent or not an array, the shared static empty
     * array is returned, so callers must only read from the result.
     */
    public static JSONArray optJSONArray(JSONObject response, String key) {
        JSONArray jArray = response.optJSONArray(key);
        if (null == jArray) {
            jArray = EMPTY_JSON_ARRAY;
        }
        return jArray;
    }

    public static ErrorResponse createErrorResponse(String errorMessgae) {

        ErrorResponse item = new ErrorResponse(errorMessgae);
        return item;
    }

}
