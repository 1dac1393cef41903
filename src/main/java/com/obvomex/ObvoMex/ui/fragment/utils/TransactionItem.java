/*
 * Carries a title, the titles before and after it, and a type string. It converts to and from a
 * Bundle so it can travel as fragment arguments, for example through SegueBuilder.withArgs.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.os.Bundle;

public class TransactionItem {

    public String previousTitle;
    public String nextTitle;
    public String title;
    public String type;

    public TransactionItem(String previousTitle, String title, String nextTitle, String type) {
        this.previousTitle = previousTitle;
        this.title = title;
        this.nextTitle = nextTitle;
        this.type = type;
    }

    /**
     * The four keys must match the ones read in fromBundl, or values come back as null.
     */
    public Bundle toBundel() {
        Bundle args = new Bundle(4);
        args.putString("previousTitle", previousTitle);
        args.putString("title", title);
        args.putString("nextTitle", nextTitle);
        args.putString("type", type);
        return args;
    }

    public static TransactionItem fromBundl(Bundle bundle) {
        // A key that is absent yields null for that field; a null bundle throws
        // NullPointerException.
        return new TransactionItem(bundle.getString("previousTitle"), bundle.getString("title"),
                bundle.getString("nextTitle"), bundle.getString("type"));
    }

}
