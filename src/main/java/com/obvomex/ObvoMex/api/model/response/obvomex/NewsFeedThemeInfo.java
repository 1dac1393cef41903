/*
 * Holds one theme's styling data: id, name, logo, header and background images, and colour strings
 * for the header, background and card parts. Every field is a plain string or int taken from the
 * response. Each field has a getter, and all but card_shadow_color's pair and header_theme_color's
 * pair follow the same get/set pattern. No colour is parsed or checked here, so the strings reach
 * callers exactly as sent, and a field the response omits stays null, or 0 for _id.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedThemeInfo extends Response {
    /**
     * Unlike the long ids in other models of this package, the theme id is an int.
     */
    @Expose
    private int _id;
    @Expose
    private String name;
    @Expose
    private String logo_image;
    @Expose
    private String header_image;
    @Expose
    private String header_button_color;
    @Expose
    private String background_color;
    @Expose
    private String card_bg_color;
    @Expose
    private String card_text_color;
    @Expose
    private String card_link_color;
    @Expose
    private String card_abutton_color;
    @Expose
    private String card_dbutton_color;
    @Expose
    private String card_sub_text_color;
    @Expose
    private String card_shadow_color;
    @Expose
    private String header_theme_color;
    @Expose
    private String sub_header_text;
    @Expose
    private String background_image;

    public String getHeader_theme_color() {
        return header_theme_color;
    }

    /**
     * Setters let code replace a parsed value afterwards, for example to apply a locally stored
     * theme.
     */
    public void setHeader_theme_color(String header_theme_color) {
        this.header_theme_color = header_theme_color;
    }

    /**
     * Returned as sent, with no fallback when the response omits it.
     */
    public String getCard_shadow_color() {
        return card_shadow_color;
    }

    public String getSub_header_text() {
        return sub_header_text;
    }

    /**
     * Overwrites the parsed sub_header_text; no validation is done.
     */
    public void setSub_header_text(String sub_header_text) {
        this.sub_header_text = sub_header_text;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    /**
     * Returns 0 when the response had no _id, because the field is a primitive int.
     */
    public int getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getHeader_image() {
        return header_image;
    }

    public String getHeader_button_color() {
        return header_button_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getCard_link_color() {
        return card_link_color;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public String getCard_dbutton_color() {
        return card_dbutton_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    /**
     * Named after the raw field, unlike getId, which reads the same value.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public void setHeader_image(String header_image) {
        this.header_image = header_image;
    }

    public void setHeader_button_color(String header_button_color) {
        this.header_button_color = header_button_color;
    }

    /**
     * Any string is accepted; the format is not checked here.
     */
    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setCard_bg_color(String card_bg_color) {
        this.card_bg_color = card_bg_color;
    }

    public void setCard_text_color(String card_text_color) {
        this.card_text_color = card_text_color;
    }

    public void setCard_link_color(String card_link_color) {
        this.card_link_color = card_link_color;
    }

    public void setCard_abutton_color(String card_abutton_color) {
        this.card_abutton_color = card_abutton_color;
    }

    public void setCard_dbutton_color(String card_dbutton_color) {
        this.card_dbutton_color = card_dbutton_color;
    }

    public void setCard_sub_text_color(String card_sub_text_color) {
        this.card_sub_text_color = card_sub_text_color;
    }

    public void setCard_shadow_color(String card_shadow_color) {
        this.card_shadow_color = card_shadow_color;
    }
}
