/*
 * One poll option with id, image, description and percentage. The same type serves both card
 * options and result percentages.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class PollsOptionContent extends Response {
    @Expose
    private long _id;
    @Expose
    private String image;
    @Expose
    private String description;
    @Expose
    private int percentage;

    /**
     * The only mutator, so callers can adjust the percentage after parsing.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * Compared with the stored choice in NewsFeedItemContent.getIndexOfChoosenPollOptionId.
     */
    public long get_id() {
        return _id;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getPercentage() {
        return percentage;
    }
}
