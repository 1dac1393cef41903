/*
 * Holds the colour theme and header title for a gallery screen. Unlike most models here it has no
 * PARSER and is built directly through its constructor. _id is not a constructor argument: it
 * stays 0 until set_id is called.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class GalleryDetailTheme extends Response {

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
    private String gallery_header_title;
    @Expose
    private String list_seperator_color;
    @Expose
    private long _id;

    /**
     * Argument order differs from the field order. grid_button_pressed_color comes before
     * header_text_color, and list_seperator_color is last. Because all seven are Strings, swapping
     * two compiles silently, so callers must match this order exactly.
     */
    public GalleryDetailTheme(String gallery_header_title, String background_color, String text_color, String header_background_color,
                              String grid_button_pressed_color, String header_text_color, String list_seperator_color) {

        this.gallery_header_title = gallery_header_title;
        this.background_color = background_color;
        this.text_color = text_color;
        this.header_background_color = header_background_color;
        this.grid_button_pressed_color = grid_button_pressed_color;
        this.header_text_color = header_text_color;
        this.list_seperator_color = list_seperator_color;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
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

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public long get_id() {
        return _id;
    }

    /**
     * The only way to give a constructed theme an id.
     */
    public void set_id(long _id) {
        this._id = _id;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }
}
