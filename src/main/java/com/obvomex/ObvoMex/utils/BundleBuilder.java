package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Chains puts into one Bundle. toBundle returns that same Bundle, so later puts change it too.
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public BundleBuilder putStringArray(String key, ArrayList<String> values) {
        bundle.putStringArrayList(key, values);
        return this;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
