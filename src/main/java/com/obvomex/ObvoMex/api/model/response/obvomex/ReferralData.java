/*
 * Referral settings with fallbacks for missing values. Field initializers supply defaults for
 * community_name, coins_name and website_hero_link, and getCta_button_title substitutes a label
 * when the value is null. Every field has a public setter.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ReferralData extends Response {

    @Expose
    private boolean enabled;

    /**
     * Both defaults hold only when parsing leaves the fields untouched; an explicit null from the
     * response would still replace them.
     */
    @Expose
    private String community_name = "";

    @Expose
    private int coin_value;

    @Expose
    private String coins_name = "coins";

    @Expose
    private String cta_button_title;
    private String website_hero_link = "";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public int getCoin_value() {
        return coin_value;
    }

    public void setCoin_value(int coin_value) {
        this.coin_value = coin_value;
    }

    public String getCoins_name() {
        return coins_name;
    }

    public void setCoins_name(String coins_name) {
        this.coins_name = coins_name;
    }

    public String getCta_button_title() {
        // Returns "Recruit Now" only for null; an empty string is returned as-is.
        return cta_button_title == null ? "Recruit Now" : cta_button_title;
    }

    public void setCta_button_title(String cta_button_title) {
        this.cta_button_title = cta_button_title;
    }

    public String getWebsite_hero_link() {
        return website_hero_link;
    }

    public void setWebsite_hero_link(String website_hero_link) {
        this.website_hero_link = website_hero_link;
    }

}
