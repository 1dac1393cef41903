/*
 * Holds one feed theme: an id, a name, three images and nine colours, with plain getters and
 * setters. On first request it copies all thirteen values into a NewsFeedThemeInfo. theme_info has
 * no @Expose, unlike every other field, and only getTheme_info sets it.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class MainFeed{

    @Expose
    private int _id;
    @Expose
    private String name;
    @Expose
    private String logo_image;
    @Expose
    private String background_image;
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

    /**
     * Cache for getTheme_info. It stays null until the first call and is reused from then on.
     */
    private NewsFeedThemeInfo theme_info;

    public int get_id() {
        return _id;
    }

    /**
     * Setters only affect the theme if they run before the first getTheme_info call. After that,
     * the cached copy keeps the old values.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public void setLogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public String getHeader_image() {
        return header_image;
    }

    public void setHeader_image(String header_image) {
        this.header_image = header_image;
    }

    public String getHeader_button_color() {
        return header_button_color;
    }

    public void setHeader_button_color(String header_button_color) {
        this.header_button_color = header_button_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public void setCard_bg_color(String card_bg_color) {
        this.card_bg_color = card_bg_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public void setCard_text_color(String card_text_color) {
        this.card_text_color = card_text_color;
    }

    public String getCard_link_color() {
        return card_link_color;
    }

    public void setCard_link_color(String card_link_color) {
        this.card_link_color = card_link_color;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public void setCard_abutton_color(String card_abutton_color) {
        this.card_abutton_color = card_abutton_color;
    }

    public String getCard_dbutton_color() {
        return card_dbutton_color;
    }

    public void setCard_dbutton_color(String card_dbutton_color) {
        this.card_dbutton_color = card_dbutton_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public void setCard_sub_text_color(String card_sub_text_color) {
        this.card_sub_text_color = card_sub_text_color;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    /**
     * Builds the NewsFeedThemeInfo once, copying every field, and returns the same instance on
     * later calls. For example, if the name is "A" at the first call and setName("B") runs
     * afterwards, getTheme_info still reports "A". Values must therefore be final before the first
     * call.
     */
    public NewsFeedThemeInfo getTheme_info() {
        if (theme_info == null) {
            theme_info = new NewsFeedThemeInfo();
            theme_info.set_id(_id);
            theme_info.setName(name);
            theme_info.setBackground_color(background_color);
            theme_info.setCard_abutton_color(card_abutton_color);
            theme_info.setCard_bg_color(card_bg_color);
            theme_info.setCard_dbutton_color(card_dbutton_color);
            theme_info.setCard_link_color(card_link_color);
            theme_info.setCard_sub_text_color(card_sub_text_color);
            theme_info.setCard_text_color(card_text_color);
            theme_info.setHeader_button_color(header_button_color);
            theme_info.setHeader_image(header_image);
            theme_info.setLogo_image(logo_image);
            theme_info.setBackground_image(background_image);
        }
        return theme_info;
    }
}
