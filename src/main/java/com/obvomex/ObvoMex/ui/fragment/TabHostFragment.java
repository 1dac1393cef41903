package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;

import java.lang.ref.WeakReference;

public class TabHostFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    public TabLayout tabLayout;
    public FrameLayout container;
    private FragmentManager fragmentManager;
    private WeakReference<TabListener> tabListener = new WeakReference<TabListener>(TabListener.NULL);
    private Tab[] tabs;
    private FrameLayout fragmentContainer;
    private int currentTabIndex;

    private boolean tabsInitialized;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTabIndex = tabLayout.getSelectedTabPosition();
        if (tabListener != null && tabListener.get() != null) {
            Tab customTab = tabs[tabLayout.getSelectedTabPosition()];
            tabListener.get().onTabSelected(customTab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof TabListener) {
            tabListener = new WeakReference<TabListener>((TabListener) getParentFragment());
        } else if (activity instanceof TabListener) {
            tabListener = new WeakReference<TabListener>((TabListener) activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabhost, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setOnTabSelectedListener(this);
        fragmentContainer = (FrameLayout)view.findViewById(R.id.fragmentContainerLayout);
        container = (FrameLayout)view.findViewById(android.R.id.content);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.obvomex_primary_color));
        initTabs();
    }

    public Fragment showFragment(Class fragmentClass, Bundle extras) {
        return getInerSegueBuilderTo(fragmentClass, android.R.id.content)
                .withArgs(extras)
                .segueTo();
    }

    private void initTabs() {
        if (tabListener.get() != null) {
            tabs = tabListener.get().getTabs();
            if (tabLayout.getTabCount() > 0) {
                tabLayout.removeAllTabs();
            }
            for (int i = 0; i < tabs.length; i++) {
                Tab tab = tabs[i];
                if (tabsInitialized) {
                    tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()),
                            tabsInitialized && i == currentTabIndex);
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()));
                }
            }

            if (!tabsInitialized) {
                tabListener.get().onTabsInitialized(this);
                tabListener.get().onTabSelected(tabs[0]);
                tabsInitialized = true;
            }
        }
    }

    public void selectTab(String tabName){
        int index = 0;
        for (Tab tab : tabs){
            if(tab.getTitle().equalsIgnoreCase(tabName)){
                break;
            }
            index++;
        }
        tabLayout.getTabAt(index).select();
    }

    public void refreshTabs() {
        tabsInitialized = false;
        initTabs();
    }

    public void hideTabsBar() {
        tabLayout.animate().translationY(-tabLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showTabsBar() {
        tabLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    public interface TabListener {
        Tab[] getTabs();

        TabListener NULL = new TabListener() {

            @Override
            public Tab[] getTabs() {
                return null;
            }

            @Override
            public void onTabSelected(Tab tab) {

            }

            @Override
            public void onTabsInitialized(TabHostFragment tabHostFragment) {

            }
        };

        void onTabSelected(Tab tab);

        void onTabsInitialized(TabHostFragment tabHostFragment);
    }
}
