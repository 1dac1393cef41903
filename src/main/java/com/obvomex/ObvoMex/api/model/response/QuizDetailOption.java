/*
 * One answer choice of a quiz question, with its id, description text, image and whether it is
 * correct, filled by Gson through the @Expose fields.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class QuizDetailOption extends Response
{
    @Expose
    private String _id;

    @Expose
    private String description;

    @Expose
    private boolean correct;

    @Expose
    private String image;

    public String get_id()
    {
        return _id;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isCorrect()
    {
        return correct;
    }

    public String getImage()
    {
        return image;
    }
}
