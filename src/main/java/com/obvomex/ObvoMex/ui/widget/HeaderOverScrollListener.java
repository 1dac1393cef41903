/*
 * Calls onLoadMore when the list over-scrolls at the top; a true result blocks further calls until
 * setLoading(false) re-arms it.
 */
package com.obvomex.ObvoMex.ui.widget;

public abstract class HeaderOverScrollListener implements OverScrollListView.OnOverScrollListener {

    private boolean isLoading = false;


    @Override
    public void onOverScrolled(boolean top) {
        if (!isLoading && top) {
            isLoading = onLoadMore();
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public abstract boolean onLoadMore();
}
