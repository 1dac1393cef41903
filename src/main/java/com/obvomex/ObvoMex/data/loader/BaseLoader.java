package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list in the background and loads it again when its observer (a {@link BaseObserver}
 * made by {@link #createObserver()}) sees that the data changed.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> mData;
    private BroadcastReceiver mObserver;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * @return the receiver that watches the data (registered by itself), or null
     */
    protected abstract BroadcastReceiver createObserver();

    @Override
    public void deliverResult(List<T> data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (mObserver == null) {
            mObserver = createObserver();
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
        if (mObserver != null) {
            try {
                getContext().unregisterReceiver(mObserver);
            } catch (IllegalArgumentException e) {
                // it was not registered
            }
            mObserver = null;
        }
    }
}
