package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button (the buy and join buttons); its look comes from its layout.
 */
public class ObvoMexButton extends Button {

    public ObvoMexButton(Context context) {
        super(context);
    }

    public ObvoMexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObvoMexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
