/*
 * Extends the catalog swag entry with owner-side data: creator id, creation and expiry dates and a
 * quantity, all stored as raw strings and converted in the getters. Instances come from the copy
 * constructor or from three static parsers. PARSER maps one JSON object with Gson, and
 * PARSER_OF_ARRAY runs PARSER over each element of "wrap_array". PARSER_OF_ARRAY_X expects each
 * element to wrap a nested "swag" object and flattens wrapper fields into it before mapping. Both
 * list parsers return a list carrying the rest error, left empty when an error is present or the
 * response is null.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwagContent extends SimpleSwagContent {


    @Expose
    private int __v;
    @Expose
    protected String created_by_id;
    @Expose
    private String _create_date;
    @Expose
    private String _expires;
    /**
     * Stored as text and turned into an int only in getQuantity, through
     * ConversionHelper.stringToInt.
     */
    @Expose
    private String quantity;



    // *********************************************************************************************
    //                                      Construction
    // *********************************************************************************************



    public SwagContent(){

    }

    /**
     * Copies the eight catalog fields from an existing entry and stamps a creation date. __v,
     * created_by_id, _expires and quantity keep their defaults, and no Response state is copied.
     * createDate must be non-null because toString is called on it.
     */
    public SwagContent(SimpleSwagContent simpleSwagContent, Date createDate){
        this.title = simpleSwagContent.title;
        this._id = simpleSwagContent._id;
        this.category = simpleSwagContent.category;
        this.description = simpleSwagContent.description;
        this.sku = simpleSwagContent.sku;
        this.status = simpleSwagContent.status;
        this.type = simpleSwagContent.type;
        this.price = simpleSwagContent.price;
        // Stored as Date.toString text, which getCreateDate later passes to
        // ConversionHelper.parseAffinityDate.
        this._create_date = createDate.toString();
    }

    // *********************************************************************************************
    //                                      Getters and Setters
    // *********************************************************************************************

    public int get__v() {
        return __v;
    }

    public final String getCreatedById() {
        return created_by_id;
    }

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final Date getExpires() {
        return ConversionHelper.parseAffinityDate(_expires);
    }

    public final int getQuantity() {
        return ConversionHelper.stringToInt(quantity);
    }


    // *********************************************************************************************
    //                                      PARSER
    // *********************************************************************************************


    public static final APIParsingModule<SwagContent> PARSER = new APIParsingModule<SwagContent>() {
        @Override
        public SwagContent parse(RequestType requestType, JSONObject jsonResponse, RestError restError) {
            return parseGson(jsonResponse, restError, SwagContent.class);
        }
    };

    public static final APIParsingModule<ResponseList<SwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<SwagContent>>() {
        @Override
        public ResponseList<SwagContent> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError) {
            final ResponseList<SwagContent> results = new ResponseList<SwagContent>();
            results.setRestError(restError);

            // Only a non-null response without an error is read; otherwise the list comes back
            // empty with the error attached.
            if (restError == null && null != jsonResponse) {

                final JSONArray wrap_array = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrap_array.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null is passed on to PARSER as is.
                    results.add(PARSER.parse(requestType, wrap_array.optJSONObject(i), restError));
                }
            }
            return results;
        }
    };


    public static final APIParsingModule<ResponseList<SwagContent>> PARSER_OF_ARRAY_X = new APIParsingModule<ResponseList<SwagContent>>() {
        @Override
        public ResponseList<SwagContent> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError) {
            final ResponseList<SwagContent> results = new ResponseList<SwagContent>();
            results.setRestError(restError);

            if (restError == null && null != jsonResponse) {

                final JSONArray wrapArray = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrapArray.length(); i++) {
                    final JSONObject wrapObject = wrapArray.optJSONObject(i);

                    // Here non-object elements are skipped, unlike in PARSER_OF_ARRAY.
                    if (wrapObject != null) {
                        JSONObject swagObject = wrapObject.optJSONObject("swag");
                        // A wrapper without a "swag" object still produces an entry, built only
                        // from the wrapper fields copied below.
                        if (null == swagObject) {
                            swagObject = new JSONObject();
                        }
                        try {
                            // Writes into the nested object inside the caller's JSON, so
                            // jsonResponse is changed in place. optString returns an empty string
                            // for a missing key, so absent wrapper fields arrive as "" rather than
                            // being left out.
                            swagObject.put("_create_date", wrapObject.optString("_create_date"));
                            // The wrapper's own _id becomes created_by_id. For example,
                            // {"_id":"w1","quantity":"3","swag":{"_id":"s9"}} gives an entry with
                            // _id s9, created_by_id w1 and quantity 3.
                            swagObject.put("created_by_id", wrapObject.optString("_id"));
                            swagObject.put("_expires", wrapObject.optString("_expires"));
                            swagObject.put("quantity", wrapObject.optString("quantity"));
                        } catch (JSONException e) {
                        }
                        // Maps the flattened object with Gson directly, not through PARSER.
                        results.add(parseGson(swagObject, restError, SwagContent.class));
                    }
                }
            }
            return results;
        }
    };


}
