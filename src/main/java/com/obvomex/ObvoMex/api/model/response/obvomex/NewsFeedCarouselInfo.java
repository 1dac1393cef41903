/*
 * Holds one carousel entry's title, caption and image. The getters rename two fields:
 * getDescription returns caption.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedCarouselInfo extends Response {
    @Expose
    private String title;
    @Expose
    private String caption;
    @Expose
    private String carousel_image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return caption;
    }

    /**
     * Returns carousel_image as stored.
     */
    public String getCarouselImageUrl() {
        return carousel_image;
    }
}
