/*
 * Holds one Android product id that the getter reads and the setter replaces; the field is marked
 * @Expose for Gson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class InAppPurchase {

    @Expose
    private String android_product_id;

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public void setAndroid_product_id(String android_product_id) {
        this.android_product_id = android_product_id;
    }
}
