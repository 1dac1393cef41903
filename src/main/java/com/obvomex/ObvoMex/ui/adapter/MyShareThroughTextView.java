/*
 * A TextView that, once linked to a title view, merges its own text into that title as "bold title
 * - text" and then hides itself.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyShareThroughTextView extends TextView {

    private TextView titleView;

    public MyShareThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyShareThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyShareThroughTextView(Context context) {
        super(context);
    }

    /**
     * titleView stays null until setTitleTextView is called, so earlier changes leave the title
     * alone. The title is read back on each change, so a second change wraps the already merged
     * title again.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (titleView != null) {
            CharSequence title = titleView.getText();
            titleView.setText(Html.fromHtml("<b>" + title + "</b>" + " - " + text));
            setVisibility(GONE);
        }
    }

    public void setTitleTextView(TextView titleView) {
        this.titleView = titleView;
    }

}
