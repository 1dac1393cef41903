/*
 * Extends the support FragmentTabHost so a tab change listener can veto and observe tab switches.
 * When the listener given to setOnTabChangedListener also implements OnTabEventListener,
 * setCurrentTab first asks onBeforeTabSet and switches only if it returns true. It then calls
 * onTabSet with whether the tab content has focus.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    private OnTabEventListener mOnTabEventListener;

    public interface OnTabEventListener extends TabHost.OnTabChangeListener {

        boolean onBeforeTabSet(int tabPosition);

        void onTabSet(int tabPosition, boolean hasFocus);
    }


    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        super.setOnTabChangedListener(l);

        // A plain listener leaves any earlier OnTabEventListener in place; only null clears it.
        if (l == null) {
            mOnTabEventListener = null;
        } else if (l instanceof OnTabEventListener) {
            mOnTabEventListener = (OnTabEventListener) l;
        }
    }

    @Override
    public void setCurrentTab(int index) {

        if (mOnTabEventListener == null) {
            super.setCurrentTab(index);
        } else if (mOnTabEventListener.onBeforeTabSet(index)) {
            super.setCurrentTab(index);
            mOnTabEventListener.onTabSet(index, getTabContentView().hasFocus());
        }

    }
}
