/*
 * Describes the home screen as one JSON-mapped object: the active flag, background, button font
 * and border, the nested user status bar settings and the list of call-to-action buttons. Nested
 * objects map into USBBean and CTAButtonBean, so key names there must match those classes' fields.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

public class HomeScreenBean extends Response {

    @Expose
    private USBBean user_status_bar;

    @Expose
    private boolean active;
    @Expose
    private String background_image;
    @Expose
    private String cta_button_font;
    @Expose
    private String cta_button_border;
    /**
     * Filled as part of this object's parse; it stays null when the key is absent.
     */
    @Expose
    private List<CTAButtonBean> cta_buttons;
    @Expose
    private boolean enable_feed_topic;

    public boolean isActive() {
        return active;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getCta_button_font() {
        return cta_button_font;
    }

    public String getCta_button_border() {
        return cta_button_border;
    }



    public USBBean getUser_status_bar() {
        return user_status_bar;
    }

    public List<CTAButtonBean> getCta_buttons() {
        return cta_buttons;
    }

    public boolean isEnable_feed_topic() {
        return enable_feed_topic;
    }
}
