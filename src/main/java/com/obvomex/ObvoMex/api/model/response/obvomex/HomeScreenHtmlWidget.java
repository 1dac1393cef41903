/*
 * Holds a home-screen HTML widget as parsed by PARSER: the markup, an enabled flag, a border value
 * and optional age and gender rules.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class HomeScreenHtmlWidget extends Response {
    public static final APIParsingModule<HomeScreenHtmlWidget> PARSER = new APIParsingModule<HomeScreenHtmlWidget>() {
        @Override
        public final HomeScreenHtmlWidget parse(RequestType requestType, JSONObject response, RestError error) {
            return parseGson(response, error, HomeScreenHtmlWidget.class);
        }
    };

    @Expose private String hs_widget;
    @Expose private boolean hs_widget_enabled;
    @Expose private String widget_border;
    @Expose private AgeBean age;
    @Expose private GenderBean gender;

    public String getHs_widget() {
        return hs_widget;
    }

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    public String getWidget_border() {
        return widget_border;
    }

    public AgeBean getAge() {
        return age;
    }

    public GenderBean getGender() {
        return gender;
    }

    /**
     * A missing age or gender object counts as no restriction. The result is true if either
     * present object reports one. For example, age null with all gender flags true gives false,
     * but other false alone gives true.
     */
    public boolean isRestrictedByAgeOrGender() {
        return (age != null && age.isRestrictedByage()) || (gender != null && gender.isRestrictedByGender());
    }
}
