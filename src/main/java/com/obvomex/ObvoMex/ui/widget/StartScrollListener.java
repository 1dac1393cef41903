/*
 * Calls onLoadMore when the user scrolls up to the top of a list, seen as firstVisibleItem
 * dropping to 0; a true result blocks further calls until setLoading(false).
 */
package com.obvomex.ObvoMex.ui.widget;

import android.widget.AbsListView;

public abstract class StartScrollListener implements AbsListView.OnScrollListener {

    private int previousPosition;
    private boolean isLoading = false;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // previousPosition must exceed the new first item, so resting at the top, or a first
        // callback at position 0, never triggers a load.
        if (!isLoading && firstVisibleItem <= 0 && previousPosition > firstVisibleItem) {
            isLoading = onLoadMore();
        }
        previousPosition = firstVisibleItem;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public abstract boolean onLoadMore();
}
