/*
 * Mutable holder for an item's name, description, type and access settings: one flag per tier, a
 * coin flag and a coin cost. It has no parsing or validation logic. Callers fill it through the
 * setters and read it back through the getters, and each field keeps its Java default (null, false
 * or zero) until it is set.
 */
package com.obvomex.ObvoMex.api.model.request.volley.multipart;

public class MultipartModel {

    /**
     * The fields are package-private, so classes in the same package can read or write them
     * without the accessors.
     */
    String description;
    String name;
    String type;

    /**
     * The flags are independent: nothing stops several tiers being set at once, or coin_access
     * being false while coin_access_cost is nonzero.
     */
    boolean gold_access, platinum_access, vip_access, bronze_access, silver_access, coin_access;
    /**
     * Not range-checked, so a negative cost is stored as given.
     */
    int coin_access_cost;

    public int getCoin_access_cost() {
        return coin_access_cost;
    }

    public void setCoin_access_cost(int coin_access_cost) {
        this.coin_access_cost = coin_access_cost;
    }

    public boolean isSilver_access() {
        return silver_access;
    }

    public void setSilver_access(boolean silver_access) {
        this.silver_access = silver_access;
    }

    public boolean isVip_access() {
        return vip_access;
    }

    public void setVip_access(boolean vip_access) {
        this.vip_access = vip_access;
    }

    public boolean isPlatinum_access() {
        return platinum_access;
    }

    public void setPlatinum_access(boolean platinum_access) {
        this.platinum_access = platinum_access;
    }

    public boolean isGold_access() {
        return gold_access;
    }

    public void setGold_access(boolean gold_access) {
        this.gold_access = gold_access;
    }

    public boolean isCoin_access() {
        return coin_access;
    }

    public void setCoin_access(boolean coin_access) {
        this.coin_access = coin_access;
    }

    public boolean isBronze_access() {
        return bronze_access;
    }

    public void setBronze_access(boolean bronze_access) {
        this.bronze_access = bronze_access;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
