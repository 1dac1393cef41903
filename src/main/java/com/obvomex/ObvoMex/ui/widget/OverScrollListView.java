/*
 * Passes each vertical over-scroll on to a single listener and tells it which edge was hit. The
 * list's own over-scroll handling is left as it is, because the call and its result go through to
 * super.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells its {@link OnOverScrollListener} when it is pulled past its top or its bottom.
 */
public class OverScrollListView extends ListView {

    public interface OnOverScrollListener {
        void onOverScrolled(boolean top);
    }

    private OnOverScrollListener mOnOverScrollListener;

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        mOnOverScrollListener = listener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (deltaY != 0 && mOnOverScrollListener != null) {
            // A negative delta is a pull past the top. The listener is called on every such call
            // with a nonzero delta, so it can be called many times during one drag.
            mOnOverScrollListener.onOverScrolled(deltaY < 0);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
