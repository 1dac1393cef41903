/*
 * Serves the background layer of the splash overlay pager, one plain colored page per entry of the
 * `splash_overlay_bg_colors` array. Colors are read into an int array once, in the constructor.
 * Each page is a bare View added to the container and also used as its own page key, so
 * `isViewFromObject` compares by identity and `destroyItem` removes that same view.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvomex.ObvoMex.R;

/**
 * The background of the splash overlay pages: a color for each page.
 */
public class SplashOverlayPagerAdapterBG extends PagerAdapter {

    private final Context context;
    private final int[] colors;

    public SplashOverlayPagerAdapterBG(Context context) {
        this.context = context;
        TypedArray colorArray = context.getResources().obtainTypedArray(R.array.splash_overlay_bg_colors);
        colors = new int[colorArray.length()];
        for (int i = 0; i < colors.length; i++) {
            // A color item that cannot be read gives 0, which is fully transparent.
            colors[i] = colorArray.getColor(i, 0);
        }
        // Must come after all colors are copied out, because the typed array cannot be read once
        // recycled.
        colorArray.recycle();
    }

    @Override
    public int getCount() {
        // The page count equals the number of colors in the resource array.
        return colors.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        page.setBackgroundColor(colors[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
