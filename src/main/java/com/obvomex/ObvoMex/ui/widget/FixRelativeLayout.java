/*
 * RelativeLayout that never measures with an UNSPECIFIED height: such a spec is replaced by
 * AT_MOST with the largest size a MeasureSpec can hold, so children are measured against a bounded
 * height.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FixRelativeLayout extends RelativeLayout {

    /**
     * (1 << 30) - 1 is the largest size that fits in the 30 size bits of a MeasureSpec.
     */
    private static final int AT_MOST_UNSPECIFIED = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);


    public FixRelativeLayout(Context context) {
        super(context);
    }

    public FixRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED)
            heightMeasureSpec = AT_MOST_UNSPECIFIED;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
