/*
 * Wraps the Makemoji library behind static calls, so that screens use plain Views, TextViews and
 * two small callback interfaces rather than library types. initialize registers the app with Moji
 * and installs a default hypermoji handler that opens tapped URLs in a browser. Most helpers
 * receive a generic View and cast it to MojiInputLayout, so any non-null view passed in must be
 * one, or a ClassCastException follows. Null layouts are treated as a no-op or as false, except in
 * getEditText, which dereferences its view directly.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.makemoji.keyboard.MMKB;
import com.makemoji.mojilib.HyperMojiListener;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.MojiEditText;
import com.makemoji.mojilib.MojiInputLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

public class MakeMojiProxy {

    /**
     * Hard-wired to true, so callers that check it always take the Makemoji path.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * The default listener trims the URL and starts an ACTION_VIEW intent. NEW_TASK is needed
     * because the intent may be launched from a non-Activity context. Any failure, such as a null
     * URL or no app to handle it, is printed and swallowed.
     */
    public static void initialize(Application application, String applicationId){
        Moji.initialize(application, applicationId);
        Moji.setDefaultHyperMojiListener(new HyperMojiListener() {
            @Override
            public void onClick(String url) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Moji.context.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setText(CharSequence text, TextView textView) {
        Moji.setText(text, textView);
    }

    /**
     * Wrapping in a SpannableStringBuilder lets plain strings and spanned text both be converted;
     * fromPlainText performs the reverse conversion.
     */
    public static String toPlainText(CharSequence text) {
        return Moji.spannedToPlainText(new SpannableStringBuilder(text));
    }

    public static Spanned fromPlainText(CharSequence text) {
        return Moji.plainTextToSpanned(text.toString());
    }

    /**
     * Adapts the app-side proxy to the library listener; a null proxy is only noticed when a
     * hypermoji is clicked.
     */
    public static void setHyperMojiProxyOnMojiInputLayout(final View layout, final HyperMojiProxy hyperMojiProxy) {
        if(layout != null){
            ((MojiInputLayout)layout).setHyperMojiClickListener(new HyperMojiListener() {
                @Override
                public void onClick(String url) {
                    hyperMojiProxy.onClick(url);
                }
            });
        }
    }

    /**
     * The listener is attached as a view tag under the _makemoji_hypermoji_listener_tag_id key
     * rather than through a setter.
     */
    public static void setHyperMojiProxyOnTextView(final TextView textView, final HyperMojiProxy hyperMojiProxy){
        if(textView != null){
            textView.setTag(R.id._makemoji_hypermoji_listener_tag_id, new HyperMojiListener() {
                @Override
                public void onClick(String url) {
                    hyperMojiProxy.onClick(url);
                }
            });
        }
    }

    /**
     * Along with the camera click, a focus listener is put on the inner edit text. When that field
     * gains focus and checkGuestUserWithWarning returns false, focus is cleared at once, so a
     * guest cannot type. baseActivity must be non-null.
     */
    public static void setCameraClickListenerOnMojiInputLayout(final BaseActivity baseActivity, final View layout, final View.OnClickListener onClickListener) {
        if(layout != null){
            ((MojiInputLayout)layout).setCameraButtonClickListener(onClickListener);
            layout.findViewById(R.id._mm_edit_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && !baseActivity.checkGuestUserWithWarning()) {
                        v.clearFocus();
                    }
                }
            });
        }
    }

    public static void setCameraVisible(View layout, boolean visibility) {
        if(layout != null){
            ((MojiInputLayout)layout).setCameraVisibility(visibility);
        }
    }

    public static void setSendClickProxyOnMojiInputLayout(View layout, final SendClickProxy sendClickProxy) {
        if(layout != null){
            ((MojiInputLayout)layout).setSendLayoutClickListener(new MojiInputLayout.SendClickListener() {
                @Override
                public boolean onClick(String input, Spanned inputSpanned) {
                    return sendClickProxy.onClick(input, inputSpanned);
                }
            });
        }
    }

    /**
     * A null drawable falls back to the camera icon. The float dimension is truncated to int, so
     * 48.7 px becomes 48 px, and it is applied to both width and height.
     */
    public static void setBitmapAsLeftDrawable(View layout, Drawable drawable, Context context) {
        if(layout != null){
            if (drawable == null) {
                drawable = layout.getResources().getDrawable(R.drawable.chat_screen_icon_camera);
            }
            ((ImageButton) layout.findViewById(R.id._mm_camera_ib)).getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.chat_screen_camera_button_size);
            ((ImageButton) layout.findViewById(R.id._mm_camera_ib)).getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.chat_screen_camera_button_size);

            ((ImageButton) layout.findViewById(R.id._mm_camera_ib)).setImageDrawable(drawable);
        }
    }


    /**
     * Puts a single space into an empty input; non-empty input is left unchanged.
     */
    public static void insertSpaceIfEmpty(View view){
        if (view != null) {
            MojiInputLayout layout = (MojiInputLayout) view;
            if (layout.getInputAsSpanned().length() == 0){
                layout.setInputText(" ");
            }
        }
    }

    /**
     * editText must actually be a MojiEditText, or the cast fails.
     */
    public static void attachInput(View layout, EditText editText) {
        if(layout != null){
            MojiInputLayout mojiInputLayout = (MojiInputLayout)layout;
            mojiInputLayout.attatchMojiEditText((MojiEditText)editText);
        }
    }

    /**
     * canGoBack and onBackPressed return false for a null view, so the caller's own back handling
     * runs.
     */
    public static boolean canGoBack(View view) {
        if(view != null){
            MojiInputLayout layout = (MojiInputLayout)view;
            return layout.canHandleBack();
        }else{
            return false;
        }
    }

    public static boolean onBackPressed(View view) {
        if(view != null){
            MojiInputLayout layout = (MojiInputLayout)view;
            return layout.onBackPressed();
        }else{
            return false;
        }
    }


    public static void showLeftNavigation(View view, boolean visible) {
        if(view != null){
            MojiInputLayout layout = (MojiInputLayout)view;
            layout.showLeftNavigation(visible);
        }
    }

    public static View getEditText(View view) {
        return view.findViewById(R.id._mm_edit_text);
    }

    /**
     * Passes the text straight to the Makemoji keyboard's share message.
     */
    public static void setShareMessage(String text){
        MMKB.setShareMessage(text);
    }

    /**
     * Keeps a clear icon on the right of the field only while it holds text: the watcher adds it
     * after any edit that leaves text and removes it when the field becomes empty. Taps on that
     * icon, reported through the layout, empty the input. Nothing is registered unless both
     * arguments are non-null.
     */
    public static void setClearDrawable(final View view, final EditText editText) {
        if(view != null  && editText != null){
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(editable.length() > 0  ){
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.delete_text), null);
                    }else{
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });

            ((MojiInputLayout)view).setDrawableClickListener(new MojiEditText.IDrawableClick() {
                @Override
                public void onClick(int i) {
                    // index 2 is the right compound drawable (the clear icon)
                    if (i == 2) {
                        ((MojiInputLayout)view).setInputText("");
                    }

                }
            });
        }
    }

    /**
     * The boolean from the app's handler is handed back to the library unchanged.
     */
    public interface SendClickProxy{
        public boolean onClick(String input, Spanned inputSpan);
    }

    /**
     * App-side callback for hypermoji taps, receiving the URL as the library delivers it.
     */
    public interface HyperMojiProxy{
        public void onClick(String url);
    }

}
