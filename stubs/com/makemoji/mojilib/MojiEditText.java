// Stand-in for MakeMoji (emoji keyboard SDK, not served here): the text field of a MojiInputLayout, a plain EditText that reports taps on its compound drawables.
package com.makemoji.mojilib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MojiEditText extends EditText {

    /** Told the index (0 left, 1 top, 2 right, 3 bottom) of the compound drawable that was tapped. */
    public interface IDrawableClick {
        void onClick(int drawableIndex);
    }

    private IDrawableClick drawableClick;

    public MojiEditText(Context context) {
        super(context);
    }

    public MojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDrawableClickListener(IDrawableClick drawableClick) {
        this.drawableClick = drawableClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClick != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables[2] != null
                    && event.getX() >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClick.onClick(2);
                return true;
            }
            if (drawables[0] != null && event.getX() <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClick.onClick(0);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
