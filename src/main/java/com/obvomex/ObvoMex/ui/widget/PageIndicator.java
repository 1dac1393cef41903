/*
 * Contract for a pager indicator that follows a ViewPager's page changes and can forward them to
 * another listener.
 */
package com.obvomex.ObvoMex.ui.widget;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setCurrentItem(int position);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager view, int initialPosition);
}
