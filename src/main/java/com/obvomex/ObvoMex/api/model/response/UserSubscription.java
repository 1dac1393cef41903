/*
 * Models a user's subscription to a community, holding an order id and an expiry date kept as text
 * and parsed on demand. PARSER maps one JSON object with Gson. PARSER_OF_LIST runs it over each
 * element of "wrap_array" and returns a list that carries the rest error, left empty when an error
 * is present or the response is null.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSubscription extends Response {


    @Expose
    private String _id;
    @Expose
    private String _create_date;
    /**
     * Converted only in getExpires, which reparses the text on every call.
     */
    @Expose
    private String _expires;
    @Expose
    private String community;
    @Expose
    private String order_id;

    public String getId(){return _id;}

    public Date getExpires() {
        return ConversionHelper.parseAffinityDate(_expires);
    }

    public String getCommunity(){
        return community;
    }

    public String getOrderId(){
        return order_id;
    }

    public static final APIParsingModule<UserSubscription> PARSER = new APIParsingModule<UserSubscription>() {
        @Override
        public final UserSubscription parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError){
            return parseGson(jsonResponse, restError, UserSubscription.class);
        }
    };

    public static final APIParsingModule<ResponseList<UserSubscription>> PARSER_OF_LIST = new APIParsingModule<ResponseList<UserSubscription>>() {
        @Override
        public final ResponseList<UserSubscription> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError){
            final ResponseList<UserSubscription> user_subscription_list = new ResponseList<UserSubscription>();
            user_subscription_list.setRestError(restError);

            // Skipping parsing on error keeps the returned list empty, while the caller can still
            // read the error from it.
            if (restError == null && null != jsonResponse){
                final JSONArray wrap_array = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrap_array.length(); i++){
                    // optJSONObject gives null for a non-object element, and that null is handed
                    // to PARSER unchanged.
                    user_subscription_list.add(PARSER.parse(requestType, wrap_array.optJSONObject(i), restError));
                }
            }
            return user_subscription_list;
        }
    };

}
