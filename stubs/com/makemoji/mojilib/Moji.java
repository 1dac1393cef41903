// Stand-in for MakeMoji (emoji keyboard SDK, not served here): text conversion, plain text in and plain text out (no mojis are drawn).
package com.makemoji.mojilib;

import android.app.Application;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

public final class Moji {

    public static Context context;

    private Moji() {
    }

    public static void initialize(Application application, String applicationId) {
        context = application;
    }

    /** Plain text holds no hypermojis, so no listener is ever called. */
    public static void setDefaultHyperMojiListener(HyperMojiListener listener) {
    }

    public static void setText(CharSequence text, TextView textView) {
        textView.setText(text);
    }

    /** Returns a SpannableStringBuilder (callers cast to it) holding the plain text. */
    public static Spanned plainTextToSpanned(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    public static String spannedToPlainText(Spanned spanned) {
        return spanned == null ? "" : spanned.toString();
    }
}
