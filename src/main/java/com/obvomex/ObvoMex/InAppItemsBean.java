package com.obvomex.ObvoMex;

import java.util.HashMap;

/**
 * The in-app items of the store that the user has purchased, by sku; null until the purchases are fetched.
 */
public class InAppItemsBean {

    private static InAppItemsBean instance;

    private HashMap<String, BillingManager.Sku> purchasedItems;

    private InAppItemsBean() {
    }

    public static synchronized InAppItemsBean getInstance() {
        if (instance == null) {
            instance = new InAppItemsBean();
        }
        return instance;
    }

    public HashMap<String, BillingManager.Sku> getPurchasedItems() {
        return purchasedItems;
    }

    public void setPurchasedItems(HashMap<String, BillingManager.Sku> purchasedItems) {
        this.purchasedItems = purchasedItems;
    }
}
