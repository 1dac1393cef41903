package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The durations a fan wall post can be bought for (their texts), for the fan wall's spinner.
 */
public class FanWallPurchaseTypesAdapter extends ArrayAdapter<String> {

    public FanWallPurchaseTypesAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
