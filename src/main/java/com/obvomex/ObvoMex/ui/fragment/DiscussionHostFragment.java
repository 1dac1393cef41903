/*
 * Hosts either a discussion chat or a profile page inside a bare FrameLayout and picks between
 * them from the fragment's arguments. Callers mark the argument bundle with
 * generateBundleForShowingInfo or generateBundleForShowingChat. onUpdateUI reads that mark and
 * segues the matching child fragment into the frame, passing the same arguments on. App actions
 * overwrite these arguments and are forwarded up to the nearest parent fragment or activity that
 * is an AppNavigator.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.utils.ViewUtils;

public class DiscussionHostFragment extends BaseFragment implements
		AppNavigator {
	/**
	 * Generated once when the class loads, so the frame of every instance shares this id; both
	 * child segues target it as their container.
	 */
	private static final int ID = ViewUtils.generateViewId();
	private static final String ARG_KEY_SHOW_WHAT = "ARG_SHOW_WHAT";
	private static final String ARG_VAL_SHOW_INFO = "ARG_VAL_SHOW_INFO";
	private static final String ARG_VAL_SHOW_CHAT = "ARG_VAL_SHOW_CHAT";

	/**
	 * Writes the show-info marker into the caller's bundle and returns that same bundle, so the
	 * call can be chained.
	 */
	public static final Bundle generateBundleForShowingInfo(Bundle bundle) {
		bundle.putString(ARG_KEY_SHOW_WHAT, ARG_VAL_SHOW_INFO);
		return bundle;
	}

	public static final Bundle generateBundleForShowingChat(Bundle bundle) {
		bundle.putString(ARG_KEY_SHOW_WHAT, ARG_VAL_SHOW_CHAT);
		return bundle;
	}

	@Override
	public void onContentFragmentChanged(Fragment fragment) {

	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
		Bundle args = getArguments();
		// Only the exact info marker shows the profile. Null arguments, a missing key or the chat
		// marker all fall back to the chat.
		if (args != null
				&& ARG_VAL_SHOW_INFO.equals(args.getString(ARG_KEY_SHOW_WHAT)))
			showProfileInfo(false);
		else
			showDiscussionChat(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FrameLayout rootView = new FrameLayout(inflater.getContext());
		rootView.setId(ID);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	private void showDiscussionChat(boolean animate) {
		// The chat slides in from the bottom and out to the top; showProfileInfo uses the mirrored
		// set, so the two pages move in opposite directions.
		getInerSegueBuilderTo(DiscussionChatFragment.class, ID)
				.withArgs(getArguments())
				.animate(animate)
				.setCustomAnimations(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top, R.anim.slide_in_from_top,
						R.anim.slide_out_to_bottom).segueTo();
	}

	private void showProfileInfo(boolean animate) {
		getInerSegueBuilderTo(ProfileFragment.class, ID)
				.withArgs(getArguments())
				.animate(animate)
				.setCustomAnimations(R.anim.slide_in_from_top,
						R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top).segueTo();
	}

	/**
	 * The data bundle replaces this fragment's arguments in place, so a later onUpdateUI picks
	 * chat or profile from the new contents. If neither the parent fragment nor the activity is an
	 * AppNavigator, the action goes no further after the swap.
	 */
	@Override
	public void onShowAppAction(int appAction, Object data) {
		Bundle bundle = getArguments();
		bundle.clear();
		bundle.putAll((Bundle) data);
		if (getParentFragment() instanceof AppNavigator)
			((AppNavigator) getParentFragment()).onShowAppAction(appAction,
					data);
		else if (getActivity() instanceof AppNavigator)
			((AppNavigator) getActivity()).onShowAppAction(appAction, data);
	}

}
