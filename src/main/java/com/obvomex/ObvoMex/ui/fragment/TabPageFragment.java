package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * This fragment serves as the top level swipe fragment. It can have navigation.
 * Plus here the navigation adapter is the fragment itself.
 */
public abstract class TabPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link
     * FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory. If this becomes too memory
     * intensive, it may be best to switch to a {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link androidx.viewpager.widget.ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    /**
     * Current position of the page.
     */
    private int selectedPosition = 0;
    /**
     * Scroll direction (right, left)
     */
    private boolean directionRight = true;

    protected int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_pager, container, false);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.tab_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.page_indicator);
        mPageIndicator.setOnPageChangeListener(this);
        mPageIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage();
            }
        });
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setSnap(true);

        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("selected_navigation_item"));
        }

        if (mSectionsPagerAdapter.getCount() <= 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mPageIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mViewPager != null) {
            BaseFragment fragment = mSectionsPagerAdapter.getCurrentFragment(mViewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        Bundle args = getArguments();
        if (args != null) {
            int initialPosition = args.getInt("selected_navigation_item", -1);
            if (initialPosition != -1) {
                mPageIndicator.setCurrentItem(initialPosition);
                args.remove("selected_navigation_item");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        onUpdateUI();
        selectedPosition = position;
    }

    public void showNextPage() {
        changePage();
    }

    public final void showPage(int index, boolean smoothScroll) {
        if (mViewPager == null) {
            getArguments().putInt("selected_navigation_item", index);
        } else {
            mViewPager.setCurrentItem(index, smoothScroll);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mViewPager != null) {
            outState.putInt("selected_navigation_item", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPageIndicator.setOnPageChangeListener(null);
        mPageIndicator = null;
        mViewPager.setOnPageChangeListener(null);
        mViewPager.setAdapter(null);
        mViewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSectionsPagerAdapter = null;
    }

    public Fragment getCurrentFragment() {
        return mSectionsPagerAdapter.getCurrentFragment(mViewPager.getCurrentItem());
    }

    /**
     * Looks up the current page's fragment by the tag FragmentPagerAdapter gives it.
     */
    public Fragment getCurrentFragmentHacky() {
        String fragmentTag = "android:switcher:" + R.id.tab_pager + ":" + getSelectedPosition();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        return fragment;
    }

    /**
     * Change the page to either to the right or left depending on direction by one
     */
    protected void changePage() {
        L.d("Pager", "previous position : " + selectedPosition + " direction (right) : " + directionRight);

        if (directionRight) {
            selectedPosition++;
        } else {
            selectedPosition--;
        }

        int lastPage = getPageCount() - 1;
        if (selectedPosition >= lastPage) {
            directionRight = false;
            selectedPosition = lastPage;
        }

        if (selectedPosition <= 0) {
            directionRight = true;
            selectedPosition = 0;
        }

        L.d("Pager", "current position : " + selectedPosition + " direction (right) : " + directionRight);

        changeCurrentItem(selectedPosition);
    }

    protected void changeCurrentItem(int position) {
        if (mPageIndicator != null) {
            mPageIndicator.setCurrentItem(position);
        }
    }

    public abstract CharSequence getPageTitle(int position);

    public abstract Fragment getItem(int position);

    public abstract int getPageCount();

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SparseArray<BaseFragment> mFragments = new SparseArray<>(5);

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getCurrentFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return TabPageFragment.this.getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = TabPageFragment.this.getItem(position);
            mFragments.put(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            mFragments.put(position, (BaseFragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragments.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabPageFragment.this.getPageTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
