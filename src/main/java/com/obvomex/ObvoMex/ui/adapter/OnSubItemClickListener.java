/*
 * Callback receiving the clicked view, its row item and row position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

public interface OnSubItemClickListener<T> {
    void onClick(View v, T item, int pos);
}
