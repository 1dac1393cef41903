/*
 * Models one swag catalog entry that Gson maps from @Expose fields, plus an image URL computed
 * from its sku. Identity for equals and hashCode is the inherited Response state plus _id, while
 * natural ordering sorts by price alone.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.Constants;

public class SimpleSwagContent extends Response implements Comparable<SimpleSwagContent> {


    /**
     * Server id; equals and hashCode dereference it, so it must be set before an instance is
     * compared or hashed.
     */
    @Expose
    protected String _id;
    @Expose
    protected String category;
    @Expose
    protected String description;
    @Expose
    protected String sku;
    @Expose
    protected int status;
    @Expose
    protected String title;
    @Expose
    protected int type;
    /**
     * Whole-number price and the only field compareTo reads.
     */
    @Expose
    protected int price;


    // *********************************************************************************************
    //                                      Getters and Setters
    // *********************************************************************************************

    public final String getId() {
        return _id;
    }

    public final String getCategory() {
        return category;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSku() {
        return sku;
    }

    public final int getStatus() {

        return status;
    }

    public final int getType() {
        return type;
    }

    public final int getPrice() {
        return price;
    }

    public final String getImgUrl() {
        // Substitutes sku into the shared image URL format from Constants; no request is made
        // here.
        return String.format(Constants.S3_PUBLIC_FORMAT_SWAG_URL_PNG, sku);
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }


    // *********************************************************************************************
    //                                           Miscellaneous Methods
    // *********************************************************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a SimpleSwagContent never equals a SwagContent
        // instance even when the ids match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SimpleSwagContent that = (SimpleSwagContent) o;

        if (!_id.equals(that._id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_id.hashCode());
        return result;
    }


    @Override
    public int compareTo(SimpleSwagContent simpleSwagContent) {
        // Boxes both prices so Integer.compareTo gives ascending order. A price of 100 against 250
        // yields a negative value, and equal prices yield 0 whatever the ids.
        Integer myPrice = this.price;
        Integer comparePrice = simpleSwagContent.getPrice();
        return myPrice.compareTo(comparePrice);
    }
}
