/*
 * Counts the pages loaded from the growth of the adapter's item count and calls onLoadMore once
 * the last visible item is within five of the end. mLoading blocks another request until the count
 * grows again. mLoading starts true and the previous count starts at 0, so the first items that
 * arrive are counted as page 1.
 */
package com.obvomex.ObvoMex.ui.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page ({@link #onLoadMore(int, int)}) when a RecyclerView is scrolled near its end.
 */
public abstract class RecyclerViewEndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public RecyclerViewEndlessScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            // If the list has been cleared, it waits for a first page again. If it has only
            // shrunk, it can ask for more straight away.
            mLoading = totalItemCount == 0;
        }
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        // Example: 20 items with position 15 the last one shown gives 15 + 5 >= 20, so page 2 is
        // requested if page 1 is loaded.
        if (!mLoading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemCount);
}
