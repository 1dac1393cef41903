/*
 * Wraps a ViewPager listener to make the pager loop. The adapter is expected to hold a copy page
 * at each end, and when one of those is selected the pager jumps, without animation, to the
 * matching real page after a 300 ms delay. Scroll positions are forwarded shifted down by one,
 * while selection is reported with the pager index after any jump.
 */
package com.obvomex.ObvoMex.ui.widget;

import androidx.viewpager.widget.ViewPager;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    public static final int SET_ITEM_DELAY = 300;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    private boolean callbackSent;


    public CircularViewPagerHandler(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        handleSetCurrentItemWithDelay(position);
    }

    private void handleSetCurrentItemWithDelay(final int position) {
        // Posted on the pager so the jump runs after the current selection callback has returned.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSetCurrentItem(position);
            }
        }, SET_ITEM_DELAY);
    }

    private void handleSetCurrentItem(final int position) {
        int lastPosition = mViewPager.getAdapter().getCount();
        int newPosition = position;
        // Example with count 5 (indices 0..4): selecting 0 jumps to 3, selecting 4 jumps to 1, and
        // any other index is kept.
        if (position == 0) {
            mViewPager.setCurrentItem(lastPosition - 2, false);
            newPosition = lastPosition - 2;
        } else if (position >= lastPosition - 1) {
            mViewPager.setCurrentItem(1, false);
            newPosition = 1;
        }
        invokeOnPageSelected(newPosition);
        callbackSent = true;
    }


    private void invokeOnPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invokeOnPageScrollStateChanged(state);
    }

    private void invokeOnPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            // Shifting by one maps pager index 1 to 0 for the listener.
            mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}
