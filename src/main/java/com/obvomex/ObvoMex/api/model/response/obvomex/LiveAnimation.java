/*
 * Holds a list of live animations with an icon and location settings. There is no PARSER and there
 * are no setters, so instances are only filled by whatever deserializes this type.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;

public class LiveAnimation extends Response {

    @Expose
    private ArrayList<VideoAnimationItem> live_animations;
    @Expose
    private String live_animation_icon;
    @Expose
    private boolean use_geolocation;
    /**
     * Coordinates are kept as text, so callers convert lat and lng before any numeric use with
     * radious.
     */
    @Expose
    private String lat;
    @Expose
    private String lng;
    @Expose
    private String distance_measurement;
    @Expose
    private int radious;

    public ArrayList<VideoAnimationItem> getLive_animations() {
        return live_animations;
    }

    public String getLive_animation_icon() {
        return live_animation_icon;
    }

    public boolean isUse_geolocation() {
        return use_geolocation;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDistance_measurement() {
        return distance_measurement;
    }

    public int getRadious() {
        return radious;
    }
}
