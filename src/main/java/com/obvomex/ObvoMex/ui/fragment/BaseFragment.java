/*
 * Serves as the base for app fragments. On attach it resolves an AppNavigator from the parent
 * fragment, then the activity, else AppNavigator.NULL. It forwards dialog and warning calls to
 * BaseActivity, dropping them when detached. Navigation goes through segueToFragment into the
 * child FragmentManager; a segue that cannot run yet is queued and replayed in onCreate and
 * onResume. Back presses, action updates and activity results go to the top child, found by its
 * back-stack index used as a tag.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.utils.NavigationFragmentManager;
import com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder.PendingFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements NavigationFragmentManager {
	
	protected static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	
	/**
	 * Holds segues deferred by segueToFragment until showPendingFragments replays them.
	 */
	private List<PendingFragment<? extends BaseFragment>> mPendingFragments = new ArrayList<SegueBuilder.PendingFragment<? extends BaseFragment>>(3);
	private AppNavigator appNavigator;

    protected AppNavigator getAppNavigator() {
        return appNavigator;
    }

    public boolean isAlive() {
		return isAdded() && getActivity() != null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (getParentFragment() instanceof AppNavigator) {
			appNavigator = (AppNavigator) getParentFragment();
		} else if (getActivity() instanceof AppNavigator) {
			appNavigator = (AppNavigator) getActivity();
		} else {
			appNavigator = AppNavigator.NULL;
		}
	}
	
	public BaseFragment() {
		// Retained instances survive configuration changes, so the pending segues are kept.
		// onAttach assigns the navigator again for the new host.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPendingFragments();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On each resume, queued segues run first, then the navigator is told which fragment is
		// current, then the title is refreshed.
		showPendingFragments();
		if (appNavigator != null) {
			appNavigator.onContentFragmentChanged(this);
		}
		onUpdateUI();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onNewIntent(Intent intent) {
	}
	
	protected void onUpdateUI() {
		CharSequence title = getTitle();
		if (title != null) {
			ActionBarUtils.setTitle(getBaseActivity(), title.toString());
		}
	}
	
	protected CharSequence getTitle() {
		return null;
	}

	public void onNetworkTypeChange(Integer networkType) {
		
	}

	public final void updateArgs(Bundle newArgs) {
		Bundle args = getArguments();
		// An existing bundle is updated in place instead of being replaced through setArguments.
		// Passing null with an existing bundle just empties it.
		if (args == null) {
			setArguments(newArgs);
		} else {
			args.clear();
			if (newArgs != null) {
				args.putAll(newArgs);
			}
		}
        if (isVisible()) {
            onUpdateUI();
        }
    }
	
	protected void updateAction() {
		FragmentManager fm = getChildFragmentManager();
		final int count = fm.getBackStackEntryCount();
		// Children are looked up by their back-stack index as a tag. With count 0 the tag is "-1",
		// which matches nothing, so the call stops here.
		Fragment topFragment = fm.findFragmentByTag(Integer.toString(count - 1));
		if (topFragment instanceof BaseFragment) {
			((BaseFragment) topFragment).updateAction();
		}
	}
	
	public final boolean isOnline() {
		boolean result = false;
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			// Returns false when the host is not a BaseActivity.
			result = ((BaseActivity) activity).isOnline();
		}
		return result;
	}
	
	public final void showProgressDialog(int msgId) {
		// These wrappers silently drop the call when the fragment is not added or has no activity.
		if (isAlive()) {
			getBaseActivity().showProgressDialog(msgId);
		}
	}
	
	public final void dismissProgressDialog() {
		if (isAlive()) {
			getBaseActivity().dismissProgressDialog();
		}
	}
	
	public final void showWarning(int msgId) {
		if (isAlive()) {
			getBaseActivity().showWarning(msgId);
		}
	}
	protected final void showWarning(String msg) {
		if (isAlive()) {
			getBaseActivity().showWarning(msg);
		}
	}
	
	protected final void showWarningDialog(int msgId) {
		if (isAlive()) {
			getBaseActivity().showWarningDialog(msgId);
		}
	}
	
	public final void showResponseError(Response result) {
		if (isAlive()) {
			getBaseActivity().showResponseError(result);
		}
	}

	protected final void runOnUiThread(Runnable action) {
		if (isAlive()) {
			getBaseActivity().runOnUiThread(action);
		}
	}
	
	protected final void showWarningDialog(String msg) {
		if (isAlive()) {
			getBaseActivity().showWarningDialog(msg);
		}
	}
	
	protected final void showUpgradeDialog() {
		if (isAlive()) {
			getBaseActivity().showUpgradeDialog();
		}
	}
	
	protected void showInfoDialog(int titleId, int infoTextId) {
		if (isAlive()) {
			getBaseActivity().showInfoDialog(titleId, infoTextId);
		}
	}
	
	public BaseActivity getBaseActivity() {
		Activity activity = getActivity();
		// Returns null for any other host activity, so callers must handle null.
		return (BaseActivity) (activity instanceof BaseActivity ? activity : null);
	}

    /**
     * Returns false instead of throwing when no activity can handle the intent.
     */
    protected boolean tryToStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
    public final void closeActivity() {
        getActivity().finish();
    }

    @Override
    public <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass) {
        // Subclasses must override this to supply their container id, as BaseContainerFragment
        // does.
        throw new IllegalStateException("Need override getSegueBuilderTo in child classes");
    }

    protected final  <T extends BaseFragment> SegueBuilder<T> getInerSegueBuilderTo(Class<T> fragmentClass, int fragmentContainer) {
        return new SegueBuilder<T>(this, fragmentClass, fragmentContainer);
    }

    @Override
    public  <T extends BaseFragment> T segueToFragment(PendingFragment<T> fragment) {
		// The segue is queued, and null returned, while the fragment is not added, is being
		// removed, or its activity has saved state. The third check runs only when the first two
		// pass, and it needs a BaseActivity host.
		if (!isAdded() || isRemoving() || getBaseActivity().didSaveInstanceState()) {
			mPendingFragments.add(fragment);
			return null;
		} else {
            return (T) SegueBuilder.showFragment(getActivity(), getChildFragmentManager(), fragment);
		}
	}

    protected <T> T getArgument(String key) {
        return getArgument(key, null);
    }

    protected <T> T getArgument(String key, Object def) {
        // Returns the stored value when it is present and non-null, otherwise def. The cast is
        // unchecked, so a type mismatch surfaces as ClassCastException at the caller.
        return (T) (getArguments() != null && getArguments().get(key) != null ? getArguments().get(key) : (def != null ? def : null));
    }


    protected void popBackStack() {
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).popBackStackFragment();
		}
	}

    @Override
	public boolean popBackStackFragment() {
		FragmentManager fm = getChildFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}

    /**
     * The top child decides first. If it returns true and the stack is non-empty, this pops and
     * returns false. With an empty stack it returns true, so the caller may handle the press. If
     * the child returns false, this returns false without popping.
     */
    public boolean onBackPressed() {
    	FragmentManager fm = getChildFragmentManager();
    	int count = fm.getBackStackEntryCount();
    	Fragment topFragment = fm.findFragmentByTag(Integer.toString(count - 1));
    	boolean shouldHandleBackButton = true;
    	if (topFragment instanceof BaseFragment) {
    		shouldHandleBackButton = ((BaseFragment) topFragment).onBackPressed();
    	}
    	if (shouldHandleBackButton && count > 0) {
    		fm.popBackStack();
    		return false;
    	}
    	return shouldHandleBackButton && count == 0;
    }
    public boolean canReuse(Bundle args) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        Fragment topFragment = fm.findFragmentByTag(Integer.toString(count - 1));
        if (topFragment != null) {
            topFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

	private void showPendingFragments() {
		// The list is copied and cleared before replaying, because segueToFragment may add a segue
		// back to the list if it still cannot run.
		List<PendingFragment<? extends BaseFragment>> pending = new ArrayList<PendingFragment<? extends BaseFragment>>(mPendingFragments);
		mPendingFragments.clear();
		for (PendingFragment<? extends BaseFragment> pendingFragment : pending) {
			segueToFragment(pendingFragment);		
		}
	}
}
