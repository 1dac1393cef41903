/*
 * Manages one row of a conversation or discussion list. The constructor looks up the row's title,
 * avatar, more button, time, badge and private icon views, and hides the more button. Callers fill
 * the image views through the getters, then call paintView with a date, one of the HTML templates
 * and its arguments. paintView HTML-escapes the text arguments, formats and parses the markup into
 * styled text, trims it to a preview length, and sets the relative time.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.util.Date;

public class ConversationItem {
    /**
     * Each template is filled by String.format: FORMAT_CONVERSATION, the created and posted
     * formats and FORMAT_DISCUSSION_LAST take two %s arguments, and FORMAT_DISCUSSION_ONLY takes
     * one.
     */
    public static String FORMAT_CONVERSATION = "<font color=black><b>You</b> and <b>%s</b> </font><font color=black>%s</font>";
    public static String FORMAT_DISCUSSION_CREATED = "<font color=black><b>%s</b></font><font color=black> created </font><font color=black>%s</font>";
    public static String FORMAT_DISCUSSION_POSTED = "<font color=black><b>%s</b></font><font color=black> posted in </font><font color=black>%s</font>";
    public static String FORMAT_DISCUSSION_LAST = "<b>%s  </b><font color=black>%s</font>";
    public static String FORMAT_DISCUSSION_ONLY = "<b>%s</b>";

    private TextView mTitle;
    private ImageView mMessageImage;
    private ImageView mMore;
    private TextView mTime;
    private ImageView mBadge;
    private ImageView mPrivateIcon;

    public ConversationItem(View rootView) {
        mTitle = ((TextView) rootView.findViewById(R.id.message_text));

        mMessageImage = ((ImageView) rootView.findViewById(R.id.user_avatar));
        mMore = ((ImageView) rootView.findViewById(R.id.message_more));
        mTime = ((TextView) rootView.findViewById(R.id.message_time));
        mBadge = (ImageView) rootView.findViewById(R.id.user_badge);
        mPrivateIcon = (ImageView) rootView.findViewById(R.id.private_icon);
        // The more button starts hidden, so a caller that wants it must set it visible after
        // construction.
        mMore.setVisibility(View.GONE);
    }

    public final ImageView getMessageImage() {
        return mMessageImage;
    }

    public final ImageView getMoreButton() {
        return mMore;
    }

    public final ImageView getPrivateIcon() {
        return mPrivateIcon;
    }

    public ImageView getBadge() {
        return mBadge;
    }

    /**
     * If args has fewer values than the format has %s slots, String.format throws
     * MissingFormatArgumentException, and extra values are ignored.
     */
    public final void paintView(Date date, String format, Object... args) {
        mTitle.setText(createMsgText(format, args));
        mTime.setText(DateUtils.timeDiffBetweenNow(date));
    }

    private static CharSequence createMsgText(String format, Object... args) {
        // Text arguments are escaped so characters such as < or & in names or messages show
        // literally instead of being read as markup; other argument types such as numbers pass
        // through unchanged.
        Object[] escaped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            escaped[i] = args[i] instanceof CharSequence
                    ? TextUtils.htmlEncode(args[i].toString()) : args[i];
        }
        return cutString(Html.fromHtml(String.format(format, escaped)));
    }

    private static CharSequence cutString(CharSequence mString) {
        // Length is counted after HTML parsing, so tags do not count. A 200-character text keeps
        // 116 characters and gets " ..." (120 in all), a 113-character text is not cut but still
        // gets " ..." because 113 > 111, and a 100-character text is returned as is.
        CharSequence preview = mString.subSequence(0, Math.min(mString.length(), 116));
        if (preview.length() > 111) {
            preview = TextUtils.concat(preview, " ...");
        }

        return preview;
    }
}
