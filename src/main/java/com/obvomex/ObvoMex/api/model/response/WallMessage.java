/*
 * Models a message posted to a community wall, with its author as a nested GuestUser and creation
 * and expiry dates kept as text. PARSER passes the created_by entry through
 * putWrappedStringAsObject only when there is no error and the response is non-null, then maps the
 * object with Gson. PARSER_OF_ARRAY runs PARSER over each element of "wrap_array". The
 * five-argument constructor builds a message locally and leaves the expiry text null.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallMessage extends Response {

    @Expose
    private String _id;
    @Expose
    private String text;
    @Expose
    private String community;
    @Expose
    private String _create_date;
    /**
     * Parsed only by getExpireDate, and only on demand.
     */
    @Expose
    private String _expire_date;
    @Expose
    private GuestUser created_by;

    public String getId(){return _id;}

    public String getText() {
        return text;
    }

    public Date getExpireDate(){
        return ConversionHelper.parseAffinityDate(_expire_date);
    }

    public String getCommunity(){
        return community;
    }

    public GuestUser getCreatedby(){
        return created_by;
    }

    public Date getCreateDate(){
        return ConversionHelper.parseAffinityDate(_create_date);
    }


    public static final APIParsingModule<WallMessage> PARSER = new APIParsingModule<WallMessage>() {
      @Override
      public final WallMessage parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError){
          // The guard keeps putWrappedStringAsObject away from a null response or a failed call.
          // parseGson still runs in every case and receives the error.
          if (restError == null && null != jsonResponse){
              putWrappedStringAsObject(jsonResponse, "created_by");
          }
          return parseGson(jsonResponse, restError, WallMessage.class);
      }
    };

    public static final APIParsingModule<ResponseList<WallMessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<WallMessage>>() {
        @Override
        public final ResponseList<WallMessage> parse(final RequestType requestType, final JSONObject jsonResponse, final RestError restError){
            final ResponseList<WallMessage> wall_message_list = new ResponseList<WallMessage>();
            wall_message_list.setRestError(restError);

            if (restError == null && null != jsonResponse){
                final JSONArray wrap_array = APIParsingModule.optJSONArray(jsonResponse, "wrap_array");

                for (int i = 0; i < wrap_array.length(); i++){
                    // Each element passes through PARSER's created_by step before Gson mapping.
                    wall_message_list.add(PARSER.parse(requestType, wrap_array.optJSONObject(i), restError));
                }
            }
            return wall_message_list;
        }
    };

    public WallMessage(){

    }

    /**
     * No expiry is set, so for messages built here getExpireDate passes null text to
     * ConversionHelper.parseAffinityDate.
     */
    public WallMessage(String id, String text, String community,
                       GuestUser createdby, String create_date){
        _id = id;
        this.text = text;
        this.community = community;
        this.created_by = createdby;
        this._create_date = create_date;
    }

}
