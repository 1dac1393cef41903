/*
 * The top-level quiz model. PARSER maps the whole JSON body onto this class with parseGson, and
 * Gson builds the nested questions and their options from the same body.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class QuizDetailResponse extends Response
{
    public static final APIParsingModule<QuizDetailResponse> PARSER = new APIParsingModule<QuizDetailResponse>()
    {
        @Override
        public final QuizDetailResponse parse(RequestType requestType, JSONObject rawData, RestError error)
        {
            // Unlike MainUser.PARSER and Message.PARSER, no fields are wrapped first, so the JSON
            // is used exactly as received.
            return parseGson(rawData, error, QuizDetailResponse.class);
        }
    };

    @Expose
    private String _id;

    @Expose
    private String image;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private boolean active;

    @Expose
    private boolean allow_ad_followup;

    /**
     * The field has no initializer, so it stays null when the JSON has no questions key.
     */
    @Expose
    private List<QuizDetailQuestion> questions;

    public String get_id()
    {
        return _id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isAllow_ad_followup()
    {
        return allow_ad_followup;
    }

    public String getImage()
    {
        return image;
    }

    public List<QuizDetailQuestion> getQuestions()
    {
        return questions;
    }
}
