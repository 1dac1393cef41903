/*
 * Stretches or shortens ViewPager's page-change animation by a factor. Both constructors swap
 * ViewPager's private scroller for a ScrollerCustomDuration, which multiplies each duration it is
 * asked for by its scrollFactor. setScrollDurationFactor can then change that factor at any time.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes take {@link #setScrollDurationFactor(double)} times their usual time.
 */
public class ViewPagerCustom extends ViewPager {

    private static final String TAG = "ViewPagerCustom: %s";

    private ScrollerCustomDuration mScroller;

    public ViewPagerCustom(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Reads ViewPager's private fields by reflection and reuses its static interpolator, so only
     * the timing changes and the easing stays the same. If any step throws, the warning is logged,
     * mScroller stays null and setScrollDurationFactor does nothing.
     */
    private void postInitViewPager() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            L.w(TAG, e);
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.scrollFactor = scrollFactor;
        }
    }

    private static class ScrollerCustomDuration extends Scroller {
        /**
         * 1 keeps ViewPager's own timing until a factor is set.
         */
        private double scrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The product is truncated to int: a 600 ms scroll with factor 2.5 takes 1500 ms, and
            // a 3 ms scroll with factor 0.5 takes 1 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
