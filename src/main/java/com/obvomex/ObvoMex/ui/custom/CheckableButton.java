/*
 * Wraps two inflated buttons into one checkable control, where the checked state decides which
 * button is visible. Texts and the unchecked background color come from XML attributes in init, or
 * later from the setters, which also update the buttons once they exist. A click on either child
 * button is forwarded as a click on this layout, so a listener set on the control receives it.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.StringUtils;

public class CheckableButton extends LinearLayout  implements View.OnClickListener, Checkable {

    private ObvoMexButton btnUnChecked;
    private ObvoMexButton btnChecked;
    private String checkedText;
    private String uncheckedText;

    /**
     * The text is stored so init can still apply it. The button is updated only if it has already
     * been found.
     */
    public void setCheckedText(String value){
        checkedText = value;
        if(btnChecked != null){
            btnChecked.setText(value);
        }
    }



    public void setUncheckedText(String value){
        uncheckedText = value;
        if(btnUnChecked != null){
            btnUnChecked.setText(value);
        }
    }

    public void setUncheckedBackgroundColor(int value){
        uncheckedBackgroundColor = value;
        if(btnUnChecked != null){
            btnUnChecked.setBackgroundColor(value);
        }
    }


    private boolean checked;
    private int uncheckedBackgroundColor;

    public CheckableButton(Context context) {
        super(context);
        init(null);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Runs from every constructor, with null attributes for the code-only constructor. Without the
     * uncheckedBackgroundColor attribute the color stays 0, which Android treats as fully
     * transparent.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CheckableButton);
            checkedText = typedArray.getString(R.styleable.CheckableButton_checkedText);
            uncheckedText = typedArray.getString(R.styleable.CheckableButton_uncheckedText);
            String colorAttr = typedArray.getString(R.styleable.CheckableButton_uncheckedBackgroundColor);
            if (!StringUtils.isBlank(colorAttr)) {
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on a value it cannot parse.
                uncheckedBackgroundColor = Color.parseColor(colorAttr);
            }
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, which is why
        // findViewById below can find both buttons.
        inflater.inflate(R.layout.control_checkable_button, this);

        btnUnChecked = (ObvoMexButton) findViewById(R.id.btnUnchecked);
        btnChecked = (ObvoMexButton) findViewById(R.id.btnChecked);
        btnUnChecked.setText(uncheckedText);
        btnChecked.setText(checkedText);
        btnUnChecked.setBackgroundColor(uncheckedBackgroundColor);

        btnUnChecked.setOnClickListener(this);
        btnChecked.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // callOnClick runs this layout's own OnClickListener, so the child button that was pressed
        // is never reported.
        super.callOnClick();
    }

    /**
     * Only one button is visible at a time. The visible button is what shows the state to the
     * user.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            btnChecked.setVisibility(View.VISIBLE);
            btnUnChecked.setVisibility(View.GONE);
        } else {
            btnChecked.setVisibility(View.GONE);
            btnUnChecked.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips only the flag; the visible button changes only through setChecked.
     */
    @Override
    public void toggle() {
        checked = !checked;
    }
}
