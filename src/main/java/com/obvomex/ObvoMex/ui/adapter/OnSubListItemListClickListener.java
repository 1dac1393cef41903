/*
 * Callback receiving the clicked view, the item list and clicked item.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

import java.util.List;

public interface OnSubListItemListClickListener<T> {
    void onListItemClick(View clickedView, List<T> items, T clickedItem);
}
