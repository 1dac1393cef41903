package com.obvomex.ObvoMex.ui.fragment.utils;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

/**
 * NavigationFragmentManager for nested fragment or replace fragment
 * Use {@link com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder.PendingFragment} to perform a transaction
 * Use {@link #segueToFragment(SegueBuilder.PendingFragment)} with {@link #getSegueBuilderTo(Class)} to do a replace (nested)
 */
public interface NavigationFragmentManager {

    /**
     *
     * @param fragmentClass the class of fragment that you want to show
     * @param <T> class of fragment
     * @return SegueBuilder to initialize that class fragment right
     */
    <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass);

    /**
     *
     * @param pendingFragment pending fragment with full argument
     * @param <T> class of fragment
     * @return the fragment that has shown
     */
    <T extends BaseFragment> T segueToFragment(SegueBuilder.PendingFragment<T> pendingFragment);

    /**
     * pop top fragment on stack
     * @return true if success or the stack is not empty
     */
    boolean popBackStackFragment();

}
