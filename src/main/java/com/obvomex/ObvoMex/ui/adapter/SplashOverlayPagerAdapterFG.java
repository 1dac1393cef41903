/*
 * Serves the foreground layer of the splash overlay pager, one page per title showing that title
 * and the text at the same position. Both string arrays are loaded from resources once, in the
 * constructor. Each page is inflated, filled, added to the container and returned as its own key,
 * so `isViewFromObject` compares by identity and `destroyItem` removes the same view.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

/**
 * The foreground of the splash overlay pages: the title and the text of each page.
 */
public class SplashOverlayPagerAdapterFG extends PagerAdapter {

    private final Context context;
    private final String[] titles;
    private final String[] texts;

    public SplashOverlayPagerAdapterFG(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.splash_overlay_fg_titles);
        this.texts = context.getResources().getStringArray(R.array.splash_overlay_fg_texts);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles alone, so the texts array must have at least as
        // many entries as the titles array or filling a page fails.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attach set to false so the parent's layout params apply; the page is then
        // added explicitly, as the pager adapter contract requires.
        View page = LayoutInflater.from(context).inflate(R.layout.splash_overlay_pager_adapter_fg, container, false);
        ((TextView) page.findViewById(R.id.splash_overlay_fg_title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.splash_overlay_fg_text)).setText(texts[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
