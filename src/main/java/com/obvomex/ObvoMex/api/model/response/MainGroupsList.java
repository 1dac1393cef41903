/*
 * Builds one page of groups plus an optional promotion from a JSON body. PARSER always returns a
 * list carrying the given error. It fills promotion, page info and groups only when there is no
 * error and a body is present; otherwise the list stays empty and keeps the default PageInfo.NULL.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for deserialization of the main groups list and its promotion.
 */
public class MainGroupsList extends ResponseList<Group> {

    @Expose
    protected Promotion promotion;

    public static final APIParsingModule<MainGroupsList> PARSER = new APIParsingModule<MainGroupsList>() {

        @Override
        public final MainGroupsList parse(RequestType requestType, JSONObject rawData, RestError error) {
            final MainGroupsList list = new MainGroupsList();
            list.setRestError(error);

            if (error == null && rawData != null) {

                final JSONObject rawPromo = rawData.optJSONObject("promotion");
                // The promotion key is optional, so promotion stays null when the body has no such
                // object.
                if (rawPromo != null) {
                    list.promotion = parseGson(rawPromo, error, Promotion.class);
                }

                final PageInfo pageInfo = parsePageInfo(rawData);
                list.setPageInfo(pageInfo);

                final JSONArray rawItems = APIParsingModule.optJSONArray(rawData, "groups");
                for (int i = 0; i < rawItems.length(); i++) {
                    // optJSONObject yields null for an entry that is not an object, and that null
                    // is passed to Group.PARSER as is.
                    list.add(Group.PARSER.parse(requestType, rawItems.optJSONObject(i), error));
                }
            }
            return list;
        }
    };


    public final Promotion getPromotion() {
        return promotion;
    }
}
