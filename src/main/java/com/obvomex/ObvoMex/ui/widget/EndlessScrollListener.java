package com.obvomex.ObvoMex.ui.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page ({@link #onLoadMore(int, int)}) when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    /**
     * True at first, so nothing is asked for until the first items arrive.
     */
    private boolean mLoading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotalItemCount) {
            // the list was cleared: start again
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            mLoading = totalItemCount == 0;
        }
        // Each growth of the list counts as one page come in.
        if (totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        if (!mLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Tells the listener that the page it asked for has come (or that nothing more came).
     */
    public void loaded() {
        // Needed when a load added nothing, since otherwise only a grown count clears mLoading.
        mLoading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
