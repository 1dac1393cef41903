/*
 * Acts as a host fragment whose whole view is one full-size FrameLayout with a generated id, into
 * which child fragments are placed through getSegueBuilderTo. On attach it becomes the activity's
 * back button listener and turns off the activity's own options item handling. Back presses and
 * the action bar home button pop the child back stack; home finishes the activity when that stack
 * is empty.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.ViewUtils;

public abstract class BaseContainerFragment extends BaseFragment implements BaseActivity.BackButtonListener {

    private final int mContainerViewId;

    public BaseContainerFragment() {
        // An empty arguments bundle is set up front, so getArguments() is non-null from the start.
        setArguments(new Bundle(0));
        // The id is generated once per instance. With the retained instance, recreated views reuse
        // the same container id that child fragments were placed into.
        mContainerViewId  = ViewUtils.generateViewId();
    }

    @Override
    public <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass) {
        return getInerSegueBuilderTo(fragmentClass, mContainerViewId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            getBaseActivity().setBackButtonListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a BaseActivity; otherwise getBaseActivity() returns null and this
        // throws.
        getBaseActivity().setHandleOptionsItemSelected(false);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout containerView = new FrameLayout(inflater.getContext());
        containerView.setId(mContainerViewId);
		containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return containerView;
	}

    @Override
    public boolean onBackButtonPressed() {
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        boolean result = false;
        // Returns true only when a child entry was popped; false leaves the back press to the
        // activity.
        if (count > 0) {
            fm.popBackStack();
            result = true;
        }
        return result;
    }



    /**
     * Action bar home button pressed handler
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getChildFragmentManager();
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                // With child entries, this goes through BaseFragment.onBackPressed, so the top
                // child can act first. With none, the keyboard is hidden before the activity
                // finishes.
                if (backStackEntryCount > 0) {
                    onBackPressed();
                } else {
                    KeyBoard.hide(getActivity());
                    getActivity().finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
