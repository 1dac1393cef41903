/*
 * Groups the image variants sent for a feed card, each one a nested Image holding just an original
 * URL. Any variant the response leaves out stays null, so callers check each getter before using
 * it.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedItemContentImages extends Response {
    @Expose
    private Image photo;
    @Expose
    private Image promo;
    @Expose
    private Image waveform_black;
    @Expose
    private Image waveform_color;
    @Expose
    private Image banner;
    @Expose
    private Image thumbnail;
    @Expose
    private Image detail;
    @Expose
    private Image detailed;
    @Expose
    private Image large;

    public Image getPhoto() {
        return photo;
    }

    public Image getPromo() {
        return promo;
    }

    public Image getWaveFormBlack() {
        return waveform_black;
    }

    public Image getWaveFormColor() {
        return waveform_color;
    }

    public Image getBanner() {
        return banner;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public Image getDetail() {
        return detail;
    }

    public Image getDetailed() {
        return detailed;
    }

    public Image getLarge() {
        return large;
    }

    /**
     * One image reference holding only the original_url string. The same type is reused for every
     * variant above.
     */
    public static class Image {
        @Expose
        private String original_url;

        public String getOriginalUrl() {
            return original_url;
        }
    }


}
