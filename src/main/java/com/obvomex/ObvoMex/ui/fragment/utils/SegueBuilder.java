/*
 * Builds and runs fragment replace transactions for a NavigationFragmentManager container. A
 * SegueBuilder fills in a PendingFragment (the target class, container view id, arguments,
 * animations and back-stack flags) through chained calls, and segueTo passes it to the container.
 * The static showFragment then trims or keeps the back stack according to the flags, instantiates
 * the fragment and commits a replace. Fragments are tagged with their back-stack position, and
 * popBackStackImmediate relies on those tags to hide fragments before popping.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.lang.ref.WeakReference;

public class SegueBuilder<T extends BaseFragment> {

    public static class PendingFragment<T extends BaseFragment> {

        /**
         * The container view id the fragment replaces into; the constructor only accepts values
         * greater than zero.
         */
        public final int id;
        public final Class<T> fragmentClass;
        /**
         * Holds enter, exit, popEnter and popExit in that order; showFragment uses it only when it
         * has exactly four entries.
         */
        public int[] animation;
        public boolean isAnimation;
        private Bundle args;
        public boolean isPushToStack;
        public boolean isReplaceLastInStack;

        public PendingFragment(Class<T> fragmentClass, int id) {
            // Rejects negative ids as well as zero.
            if (id <= 0) {
                throw new IllegalArgumentException("id should not be 0");
            }
            this.fragmentClass = fragmentClass;
            this.id = id;
            this.animation = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right};
        }

        public final String getFragmentName() {
            return fragmentClass.getName();
        }

        public final Bundle getArgs() {
            // Falls back to a new empty Bundle, so Fragment.instantiate always receives non-null
            // arguments even when withArgs was never called.
            return (args == null) ? new Bundle(0) : args;
        }

    }

    public SegueBuilder(NavigationFragmentManager container, Class<T> fragmentClass, int id) {
        super();
        // The weak reference keeps the builder from holding the container in memory; if the
        // container has been collected, segueTo returns null.
        this.mContainerReference = new WeakReference<NavigationFragmentManager>(container);
        this.mPendingFragment = new PendingFragment<T>(fragmentClass, id);
    }

    public SegueBuilder<T> animate(boolean isAnimation) {
        mPendingFragment.isAnimation = isAnimation;
        return this;
    }

    /**
     * Overwrites the four default slide animations, but they take effect only if animate(true) is
     * also called.
     */
    public SegueBuilder<T> setCustomAnimations(int enter, int exit,
                                               int popEnter, int popExit) {
        mPendingFragment.animation[0] = enter;
        mPendingFragment.animation[1] = exit;
        mPendingFragment.animation[2] = popEnter;
        mPendingFragment.animation[3] = popExit;
        return this;
    }

    public SegueBuilder<T> withArgs(Bundle args) {
        mPendingFragment.args = args;
        return this;
    }

    public SegueBuilder<T> addToBackStack() {
        mPendingFragment.isPushToStack = true;
        return this;
    }

    /**
     * Returns null when the container is gone, otherwise whatever the container's segueToFragment
     * returns.
     */
    public T segueTo() {
        NavigationFragmentManager containerFragment = mContainerReference.get();
        T fragment = null;
        if (containerFragment != null) {
            fragment = containerFragment.segueToFragment(mPendingFragment);
        }
        return fragment;
    }

    public static final <T extends BaseFragment> T showFragment(Context context,
                                                                FragmentManager fm,
                                                                PendingFragment<T> pendingFragment) {
        int stackCount;
        // Without addToBackStack, the stack is cleared first and stackCount becomes 0. With
        // isReplaceLastInStack, clearing to -1 pops one entry (count 3 gives stackCount 2).
        // Otherwise the fragment simply stacks on top.
        if (!pendingFragment.isPushToStack) {
            stackCount = clearBackStackImmediateTo(0, fm);
        } else if (pendingFragment.isReplaceLastInStack) {
            stackCount = clearBackStackImmediateTo(-1, fm);
        } else {
            stackCount = fm.getBackStackEntryCount();
        }

        Bundle args = pendingFragment.getArgs();
        T fragment = (T) Fragment.instantiate(context, pendingFragment.getFragmentName(), args);

        FragmentTransaction ft = fm.beginTransaction();
        if (pendingFragment.isAnimation && pendingFragment.animation != null
                && pendingFragment.animation.length == 4) {
            ft.setCustomAnimations(pendingFragment.animation[0], pendingFragment.animation[1],
                    pendingFragment.animation[2], pendingFragment.animation[3]);
        }
        // Pushed fragments are tagged with their stack position ("2" in the example above), and
        // unpushed ones with "-1". popBackStackImmediate later looks fragments up by these tags.
        int index = pendingFragment.isPushToStack ? stackCount : -1;
        String tag = Integer.toString(index);
        ft.replace(pendingFragment.id, fragment, tag);
        if (pendingFragment.isPushToStack) {
            ft.addToBackStack(pendingFragment.getFragmentName());
        }
        ft.commit();

        return fragment;
    }

    public static final int clearBackStackImmediateTo(int clearingIndex,
                                                      FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            int popCount;
            // A negative index counts back from the top: count 3 with -1 gives popCount 2. A
            // non-negative index is capped at count - 1, so count 3 with 5 also gives 2, while 0
            // gives 0.
            if (clearingIndex < 0) {
                popCount = count + clearingIndex;
                popCount = (popCount < 0) ? 0 : popCount;
            } else {
                popCount = (clearingIndex >= count) ? (count - 1) : clearingIndex;
            }
            popBackStackImmediate(popCount, count, fm);
            return popCount;
        }
        return 0;
    }

    /**
     * Only pop and remove transaction to popCount, not switch backStack fragment
     */
    public final static void popBackStackImmediate(int popCount, int count,
                                                   FragmentManager fm) {
        // Example: popCount 1 and count 3 leave 2 entries, so the loop runs i = 2, 1 and hides the
        // fragments tagged "1" and "0" in a single transaction.
        count -= popCount;
        if (count > 0) {
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = count + popCount - 1; i >= popCount; i--) {
                Fragment fragment = fm.findFragmentByTag(Integer.toString(i - 1));
                if (fragment != null) {
                    ft.hide(fragment);
                }
            }
            ft.commit();
        }
        // popCount is passed as the entry id with the inclusive flag, so that entry and every
        // entry above it are popped synchronously.
        fm.popBackStackImmediate(popCount, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected PendingFragment<T> mPendingFragment;
    protected WeakReference<NavigationFragmentManager> mContainerReference;
}
