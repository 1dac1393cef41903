/*
 * Holds a gallery's display colours, titles, caption, its list of CoverPhotoBean images and a
 * pagination object, all filled by parseGson through PARSER. Apart from plain getters, the one
 * lookup helper finds an image in the parsed list by its id.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class GalleryDetailObject extends Response {
    public static final APIParsingModule<GalleryDetailObject> PARSER = new APIParsingModule<GalleryDetailObject>() {
        @Override
        public final GalleryDetailObject parse (RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, GalleryDetailObject.class);
        }
    };

    @Expose
    private String call_to_action;
    @Expose
    private String background_color;
    @Expose
    private String text_color;
    @Expose
    private String header_background_color;
    @Expose
    private String header_text_color;
    @Expose
    private String grid_button_pressed_color;
    @Expose
    private String title;
    @Expose
    private String gallery_header_title;
    @Expose
    private long _id;
    @Expose
    private String caption;
    /**
     * Order is kept as received. The id lookup below scans this list from the front.
     */
    @Expose
    private List<CoverPhotoBean> gallery_images;
    @Expose
    private NewsFeedPagination pagination;

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public long get_id() {
        return _id;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getTitle() {
        return title;
    }

    public String getCall_to_action() {
        return call_to_action;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public List<CoverPhotoBean> getGallery_images() {
        return gallery_images;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Scans gallery_images in order and returns the first image whose id matches. With ids 4, 7,
     * 7, asking for 7 returns the second element. Returns null when the list is null or nothing
     * matches, so callers must check the result.
     */
    public CoverPhotoBean getCoverPhotoBeanObjectById(long _id) {
        if (gallery_images != null) {
            for (CoverPhotoBean photoBean : gallery_images) {
                if (photoBean.get_id() == _id) {
                    return photoBean;
                }
            }
        }
        return null;
    }
}
