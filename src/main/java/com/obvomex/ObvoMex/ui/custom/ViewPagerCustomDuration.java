/*
 * Gives every ViewPager page change one fixed duration. The constructors replace ViewPager's
 * private scroller with a FixedDurationScroller running on a DecelerateInterpolator.
 * setScrollDuration stores the time that this scroller then uses instead of the one ViewPager asks
 * for.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes last the time set with {@link #setScrollDuration(int)}.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private static final String TAG = "ViewPagerCustomDuration: %s";

    private FixedDurationScroller mScroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Unlike ViewPagerCustom, the easing here is a new DecelerateInterpolator rather than
     * ViewPager's own. On any reflection failure the warning is logged and mScroller stays null,
     * so setScrollDuration is ignored.
     */
    private void postInitViewPager() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            mScroller = new FixedDurationScroller(getContext(), new DecelerateInterpolator());
            scroller.set(this, mScroller);
        } catch (Exception e) {
            L.w(TAG, e);
        }
    }

    /**
     * @param duration the time of a page change, in milliseconds
     */
    public void setScrollDuration(int duration) {
        if (mScroller != null) {
            mScroller.duration = duration;
        }
    }

    private static class FixedDurationScroller extends Scroller {
        /**
         * -1 means unset, so ViewPager's own duration is used.
         */
        private int duration = -1;

        FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Any stored value of 0 or more wins: after setScrollDuration(1000) each page change
            // lasts 1000 ms whatever its distance. A negative value brings back ViewPager's
            // duration.
            super.startScroll(startX, startY, dx, dy, this.duration >= 0 ? this.duration : duration);
        }
    }
}
