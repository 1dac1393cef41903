/*
 * Feeds a ViewPager from a Tab array, where the count, page titles and pages all come from the
 * array by index.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvomex.ObvoMex.ui.Tab;

public class TabFragmentViewPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private Tab[] tabs;

	public TabFragmentViewPagerAdapter(Context context, FragmentManager fm, Tab[] tabs) {
		super(fm);
		this.context = context;
		this.tabs = tabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Tab tab = tabs[position];
		
		return tab.getTitle();
	}
	
	@Override
	public Fragment getItem(int position) {
		Tab tab = tabs[position];
		
		// FragmentPagerAdapter calls getItem only when its manager holds no fragment for the
		// position, so the tab's bundle is applied when the page is first created.
		Fragment fragment = Fragment.instantiate(context, tab.getFragmentClazz().getName(), tab.getBundle());
		return fragment;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

}
