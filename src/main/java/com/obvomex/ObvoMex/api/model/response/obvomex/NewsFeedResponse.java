/*
 * Models a news-feed API response. The response carries a list of cards, pagination links, a
 * carousel border colour, and a single card field for responses that return just one card. PARSER
 * hands the JSON to the shared parseGson helper, which maps it onto this class. setCards is the
 * only mutator, so callers can replace the card list after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class NewsFeedResponse extends Response {
    /**
     * Shared parser instance. It ignores requestType and passes the JSON and restError to
     * parseGson with this class as the target type.
     */
    public static final APIParsingModule<NewsFeedResponse> PARSER = new APIParsingModule<NewsFeedResponse>() {
        @Override
        public final NewsFeedResponse parse(final RequestType requestType, final JSONObject response, final RestError restError) {
            return parseGson(response, restError, NewsFeedResponse.class);
        }
    };
    @Expose
    private List<NewsFeedItem> cards;
    @Expose
    private NewsFeedPagination pagination;
    @Expose
    private String carousel_border_color;
    @Expose
    private NewsFeedItem card;

    public List<NewsFeedItem> getCards() {
        return cards;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public String getCarouselBorderColor() {
        return carousel_border_color;
    }

    public NewsFeedItem getCard() {
        return card;

    }

    public void setCards(List<NewsFeedItem> cards) {
        this.cards = cards;
    }
}
