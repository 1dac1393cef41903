/*
 * Models a user gift record that links a creator, another user, a swag item and some text, with a
 * creation date parsed on demand. PARSER first passes the created_by, interacted_with and swag
 * entries of the JSON through putWrappedStringAsObject. It then maps the object with Gson into the
 * nested GuestUser and SimpleSwagContent fields. PARSER_OF_ARRAY applies PARSER to each element of
 * "wrap_array" and returns an empty list carrying the error when an error is present or the
 * response is null.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGift extends Response {

    private String _id;
    private String _type;
    /**
     * Raw date text; getCreateDate converts it on each call through
     * ConversionHelper.parseAffinityDate.
     */
    private String _create_date;
    private GuestUser created_by;
    private GuestUser interacted_with;
    private SimpleSwagContent swag;
    private String text;

    public String getId(){
        return _id;
    }

    public String getType(){
        return _type;
    }

    public GuestUser getCreatedBy(){
        return created_by;
    }

    public SimpleSwagContent getSwag(){
        return swag;
    }

    public String getText(){
        return text;
    }

    public Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public static final APIParsingModule<UserGift> PARSER = new APIParsingModule<UserGift>() {
        @Override
        public final UserGift parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError){
            // These three calls act on jsonResponse itself before Gson reads it, so their changes
            // are what the nested fields are mapped from.
            putWrappedStringAsObject(jsonResponse, "created_by");
            putWrappedStringAsObject(jsonResponse, "interacted_with");
            putWrappedStringAsObject(jsonResponse, "swag");
            return parseGson(jsonResponse, restError, UserGift.class);
        }
    };

    public static final APIParsingModule<ResponseList<UserGift>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserGift>>() {
        @Override
        public final ResponseList<UserGift> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError) {
            final ResponseList<UserGift> result = new ResponseList<UserGift>();
            result.setRestError(restError);

            if (restError == null && null != jsonResponse) {

                final JSONArray wrap_array = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrap_array.length(); i++) {
                    // Each element goes through the full single-item parser, including its three
                    // nested-field steps.
                    result.add(PARSER.parse(requestType, wrap_array.optJSONObject(i), restError));
                }
            }
            return result;
        }
    };
}
