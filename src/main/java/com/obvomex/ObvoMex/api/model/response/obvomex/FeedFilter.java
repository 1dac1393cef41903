/*
 * Describes one feed filter that Gson reads from JSON. PARSER turns a single JSON object into a
 * FeedFilter. PARSER_OF_ARRAY walks the "feed_filters" array of a larger response, hands each
 * element to PARSER and collects the results in a ResponseList that also carries the request's
 * error. A static table gives each known card type name a fixed integer position.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFilter extends Response {

    public static final APIParsingModule<FeedFilter> PARSER = new APIParsingModule<FeedFilter>() {
        @Override
        public final FeedFilter parse (RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, FeedFilter.class);
        }
    };

    public static final APIParsingModule<ResponseList<FeedFilter>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<FeedFilter>>() {
        @Override
        public final ResponseList<FeedFilter> parse(RequestType requestType, JSONObject response, RestError error) {
            ResponseList<FeedFilter> resultList = new ResponseList<>();
            // The error is attached before any parsing, so on failure callers get an empty list
            // that still reports the error.
            resultList.setRestError(error);
            if (error == null && response != null) {
                JSONArray jsonArray = APIParsingModule.optJSONArray(response, "feed_filters");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    // optJSONObject yields null for elements that are not objects, and those are
                    // dropped: an array of three entries where one is a plain string gives a list
                    // of two.
                    if (jsonObj != null) {
                        // Inside this branch error is always null, so each element is parsed as a
                        // success.
                        resultList.add(PARSER.parse(requestType, jsonObj, error));
                    }
                }
            }
            return resultList;
        }
    };

    @Expose private String name;
    @Expose private boolean lock_photo_to_content;
    @Expose private boolean show_on_home_screen;
    @Expose private List<String> card_types;

    public String getName() {
        return name;
    }
    /**
     * Ten names map to 0 through 9. get returns null for any name not listed, so a caller that
     * unboxes the result must handle that case.
     */
    public static HashMap<String,Integer> CARD_TYPE_ORDERS = new HashMap<> ();

    static {
        CARD_TYPE_ORDERS.put("SocialItem", 0);
        CARD_TYPE_ORDERS.put("Video", 1);
        CARD_TYPE_ORDERS.put("AudioTrack", 2);
        CARD_TYPE_ORDERS.put("Article", 3);
        CARD_TYPE_ORDERS.put("Merchandise", 4);
        CARD_TYPE_ORDERS.put("ClientChallenge", 5);
        CARD_TYPE_ORDERS.put("Reward", 6);
        CARD_TYPE_ORDERS.put("Product", 7);
        CARD_TYPE_ORDERS.put("Discussion", 8);
        CARD_TYPE_ORDERS.put("Photo", 9);
    }

    public List<String> getCardTypes() {
        return card_types;
    }

    public boolean isLockPhotoToContent() {
        return lock_photo_to_content;
    }

    public boolean isShownOnHomeScreen() {
        return show_on_home_screen;
    }

}
