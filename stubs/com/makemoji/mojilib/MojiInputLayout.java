// Stand-in for MakeMoji (emoji keyboard SDK, not served here): the chat input, a layout holding a camera button, a MojiEditText and a send button that hands the typed text to its SendClickListener.
package com.makemoji.mojilib;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MojiInputLayout extends LinearLayout {

    public interface SendClickListener {
        /** Returns true when the text was sent (the input is then cleared). */
        boolean onClick(String input, Spanned inputSpanned);
    }

    private final ImageButton cameraButton;
    private final MojiEditText ownEditText;
    private MojiEditText editText;
    private SendClickListener sendClickListener;

    public MojiInputLayout(Context context) {
        this(context, null);
    }

    public MojiInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        cameraButton = new ImageButton(context);
        cameraButton.setId(idOf("_mm_camera_ib"));
        cameraButton.setImageResource(android.R.drawable.ic_menu_camera);
        addView(cameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ownEditText = new MojiEditText(context);
        ownEditText.setId(idOf("_mm_edit_text"));
        addView(ownEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText = ownEditText;

        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendClickListener != null
                        && sendClickListener.onClick(editText.getText().toString(), getInputAsSpanned())) {
                    editText.setText("");
                }
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The SDK's view ids are resources merged into the app, whose code looks the views up by them: found by name. */
    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    public void setSendLayoutClickListener(SendClickListener listener) {
        sendClickListener = listener;
    }

    public void setCameraButtonClickListener(View.OnClickListener listener) {
        cameraButton.setOnClickListener(listener);
    }

    public void setCameraVisibility(boolean visible) {
        cameraButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Plain text holds no hypermojis, so this listener is never called. */
    public void setHyperMojiClickListener(HyperMojiListener listener) {
    }

    /** There is no moji category navigation here to show or hide. */
    public void showLeftNavigation(boolean visible) {
    }

    public void setDrawableClickListener(MojiEditText.IDrawableClick listener) {
        editText.setDrawableClickListener(listener);
    }

    public Spanned getInputAsSpanned() {
        return new SpannableStringBuilder(editText.getText());
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    /** Makes an outside MojiEditText the input of this layout (its own one is hidden). */
    public void attatchMojiEditText(MojiEditText outsideEditText) {
        editText = outsideEditText;
        ownEditText.setVisibility(outsideEditText == ownEditText ? VISIBLE : GONE);
    }

    /** No moji page is ever open here, so back is never handled. */
    public boolean canHandleBack() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }
}
