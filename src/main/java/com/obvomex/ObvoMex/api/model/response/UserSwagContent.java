/*
 * Models one swag item held by a user: the holding's own id, dates and quantity, plus the nested
 * SwagContent it refers to. PARSER logs the error message and the raw JSON at error level, then
 * maps the object with Gson. PARSER_OF_ARRAY applies it to each element of "wrap_array" unless an
 * error is present or the response is null. Two holdings are equal when their class, inherited
 * Response state and _id all match; the nested swag is ignored.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSwagContent extends Response {
    @Expose
    private String _id;
    @Expose
    private String _expires;
    @Expose
    private String _create_date;
    /**
     * Text quantity; getQuantity converts it through ConversionHelper.stringToInt.
     */
    @Expose
    private String quantity;
    /**
     * Declared as SwagContent, so Gson fills the owner-side fields of the nested item too, even
     * though getSwag exposes it as SimpleSwagContent.
     */
    @Expose
    private SwagContent swag;


    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final String getId() {
        return _id;
    }

    public final Date getExpires() {
        return ConversionHelper.parseAffinityDate(_expires);
    }

    public final int getQuantity() {
        return ConversionHelper.stringToInt(quantity);
    }

    public static final APIParsingModule<UserSwagContent> PARSER = new APIParsingModule<UserSwagContent>() {
        @Override
        public UserSwagContent parse(RequestType requestType, JSONObject jsonResponse, RestError restError) {
            if (restError != null) {
                // Both log calls run before parsing and have no effect on the returned object.
                Log.e("updation ", restError.getMessage());
            }
            if (jsonResponse != null) {
                Log.e("updation ", jsonResponse.toString());
            }
            return parseGson(jsonResponse, restError, UserSwagContent.class);
        }
    };

    public static final APIParsingModule<ResponseList<UserSwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserSwagContent>>() {
        @Override
        public ResponseList<UserSwagContent> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError) {
            final ResponseList<UserSwagContent> results = new ResponseList<UserSwagContent>();
            results.setRestError(restError);

            if (restError == null && null != jsonResponse) {

                final JSONArray wrapped = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrapped.length(); i++) {
                    // Each non-object element arrives here as null from optJSONObject and is
                    // passed to PARSER unchanged.
                    results.add(PARSER.parse(requestType, wrapped.optJSONObject(i), restError));
                }
            }
            return results;
        }
    };

    // *********************************************************************************************
    //                                           Miscellaneous Methods
    // *********************************************************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserSwagContent that = (UserSwagContent) o;

        // _id must be non-null on this instance; the nested swag, dates and quantity take no part
        // in equality.
        if (!_id.equals(that._id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Matches equals: only the inherited hash and _id feed in, so equal holdings hash alike.
        result = 31 * result + (_id.hashCode());
        return result;
    }

    /**
     * The object behind this reference is the SwagContent Gson built, so callers needing its
     * owner-side fields can cast to SwagContent.
     */
    public SimpleSwagContent getSwag() {
        return swag;
    }
}
