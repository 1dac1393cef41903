/*
 * Draws one dot per page of a bound ViewPager and moves a filled dot to the current page.
 * setViewPager registers this view as the pager's page-change listener, and the three page
 * callbacks then update the page, offset and scroll-state fields before passing each event on to
 * the optional mListener. onDraw reads those fields on each redraw. A pager must be bound before
 * setCurrentItem is called, and it must already have an adapter when it is bound.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pages of a ViewPager as a row of circles, the current one filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * The page the filled dot rests on in snap mode; it changes only on a selection, not during a
     * drag.
     */
    private int mSnapPage;
    /**
     * Fraction of the way from mCurrentPage to the next page during a drag, from 0 up to 1.
     */
    private float mPageOffset;
    private int mScrollState;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot radius of 4 dp; at density 2 this is 8 px.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0x66FFFFFF);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
    }

    /**
     * @param snap true to move the filled circle only when a page is settled
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The adapter can shrink below the remembered page, so the page is moved to the last one
        // and the draw that follows that change uses the valid index.
        if (mCurrentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        float distance = mRadius * 3;
        float top = getHeight() / 2f;
        // Centres the row: each dot takes a slot 3 radii wide and sits in the middle of its slot.
        // Without padding, with r = 8 and 3 pages in a 100 px view: (100 - 72) / 2 + 12 = 26, so
        // the centres are at 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * distance) / 2f
                + mRadius * 1.5f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * distance, top, mRadius, mPagePaint);
        }
        float offset = (mSnap ? mSnapPage : mCurrentPage) * distance;
        if (!mSnap) {
            // Slides the filled dot between two dots while the finger drags the pager.
            offset += mPageOffset * distance;
        }
        canvas.drawCircle(left + offset, top, mRadius, mFillPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // The check comes before binding, so a pager without an adapter is never stored.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mSnapPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // When snap is off, a selection during a scroll is left to onPageScrolled, which is
        // already moving the dot.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Has room for at least one dot when there are no pages; the extra pixel covers the
        // truncation to int. With r = 8 and 3 pages the width is 73 px.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + Math.max(count, 1) * mRadius * 3 + 1);
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }
}
