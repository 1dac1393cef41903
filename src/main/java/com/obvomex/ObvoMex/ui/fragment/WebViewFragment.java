/*
 * Shows either a remote page or an HTML snippet in a WebView, chosen from the fragment's
 * arguments. A non-blank url wins. Otherwise the content is wrapped in a body whose inline style
 * carries the optional colors. A progress view stays up until the WebView reports the page
 * finished, and the title also comes from the arguments.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The page that WebViewActivity passes: a url ("extra_url") or an internal content ("extra_content", html),
 * with the page title ("extra_page_title") and the content's colors ("extra_bg_color", "extra_font_color").
 */
public class WebViewFragment extends BaseFragment {

    private static final String EXTRA_BG_COLOR = "extra_bg_color";
    private static final String EXTRA_FONT_COLOR = "extra_font_color";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        final View progress = view.findViewById(R.id.web_view_progress);
        WebView webView = (WebView) view.findViewById(R.id.web_view_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for each finished load, including the HTML snippet; nothing shows the
                // progress view again.
                progress.setVisibility(View.GONE);
            }
        });

        String url = getArgument(ApplicationPager.EXTRA_URL);
        if (!StringUtils.isBlank(url)) {
            webView.loadUrl(url.contains("://") ? url : "http://" + url);
        } else {
            // Defaults to empty, so with neither url nor content the page is a blank body that
            // still takes the colors.
            String content = getArgument(ApplicationPager.EXTRA_CONTENT, "");
            String style = "";
            String bgColor = getArgument(EXTRA_BG_COLOR);
            String fontColor = getArgument(EXTRA_FONT_COLOR);
            // Each color is added only if it is non-blank: with #000 and #fff the style is
            // background-color:#000;color:#fff;.
            if (!StringUtils.isBlank(bgColor)) {
                style += "background-color:" + bgColor + ";";
            }
            if (!StringUtils.isBlank(fontColor)) {
                style += "color:" + fontColor + ";";
            }
            // Loaded as UTF-8 text/html with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, "<html><body style=\"" + style + "\">" + content + "</body></html>",
                    "text/html", "UTF-8", null);
        }
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getArgument(ApplicationPager.EXTRA_PAGE_TITLE);
    }
}
