/*
 * Holds the switch and styling for the user status bar, stored in HomeScreenBean under
 * user_status_bar: colours, logo, fill, border and the login and register button colours. Values
 * are strings exactly as sent; nothing here parses or checks them.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class USBBean extends Response {
    /**
     * A primitive flag, so a missing key leaves the bar switched off (false) rather than null.
     */
    @Expose
    private boolean enable_user_status_bar;
    @Expose
    private String login_font_color;
    @Expose
    private String usb_logo;
    @Expose
    private String usb_fill;
    @Expose
    private String usb_border;
    @Expose
    private String first_font_color;
    @Expose
    private String second_font_color;
    /**
     * Also false when absent from the JSON.
     */
    @Expose
    private boolean usb_apply_texture;
    @Expose
    private String login_button_color;
    @Expose
    private String register_button_color;
    public String getLogin_font_color() {
        return login_font_color;
    }

    public String getUsb_logo() {
        return usb_logo;
    }

    public String getUsb_fill() {
        return usb_fill;
    }

    public String getUsb_border() {
        return usb_border;
    }

    public String getFirst_font_color() {
        return first_font_color;
    }

    public String getSecond_font_color() {
        return second_font_color;
    }

    public boolean isUsb_apply_texture() {
        return usb_apply_texture;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getRegister_button_color() {
        return register_button_color;
    }

    public boolean isEnable_user_status_bar() {
        return enable_user_status_bar;
    }
}
