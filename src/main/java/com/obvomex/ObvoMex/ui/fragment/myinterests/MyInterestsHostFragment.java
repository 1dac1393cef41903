/*
 * Hosts the interests screen and always places a MyInterestsContentFragment in the content
 * container. When the current community allows tag exploration, it also places a
 * MyInterestsSearchFragment in the search container. As that search fragment's SearchListener, it
 * swaps which container is visible and passes tag lists between the two children. The content tags
 * go to search when search opens, and tags picked in search go back to the content grid.
 */
package com.obvomex.ObvoMex.ui.fragment.myinterests;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.List;

public class MyInterestsHostFragment extends BaseFragment implements MyInterestsSearchFragment.SearchListener {

	private MyInterestsContentFragment contentFragment;
	private View searchView;
	private View contentView;

	// used only when community settings "Explore Tag" is enabled
	private MyInterestsSearchFragment searchFragment;

	//region Lifecycle

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_myinterests_host, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		searchView = view.findViewById(R.id.myinterests_search);
		contentView = view.findViewById(R.id.myinterests_content);

		// A child already held from an earlier view is re-attached rather than recreated, so its
		// tags and state carry over.
		if(contentFragment == null) {
			contentFragment = (MyInterestsContentFragment) Fragment.instantiate(getActivity(), MyInterestsContentFragment.class.getName());
			getChildFragmentManager().beginTransaction().replace(R.id.myinterests_content, contentFragment, "ft1").commit();
		}
		else {
			getChildFragmentManager().beginTransaction().attach(contentFragment).commit();
		}

		if(AppSession.getInstance().getCommunity().canExploreTags()) {
			if(searchFragment == null) {
				searchFragment = (MyInterestsSearchFragment) Fragment.instantiate(getActivity(), MyInterestsSearchFragment.class.getName());
				getChildFragmentManager().beginTransaction().replace(R.id.myinterests_search, searchFragment, "ft2").commit();
			}
			else {
				getChildFragmentManager().beginTransaction().attach(searchFragment).commit();
			}
		}
	}

	//endregion

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.label_myinterests);
	}

	@Override
	public void searchVisibilityChanged(boolean visible) {

		// Opening search hides the grid and refreshes the search list with the content fragment's
		// current tags. Toggles are included even when not yet saved, because they live on the
		// same Tag objects.
		if (visible) {
			contentView.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);

			searchFragment.updateTags(contentFragment.getTags());

		} else {
			contentView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);

		}
	}

	@Override
	public void onTagsSelected(List<Tag> tags) {
		// Merges the picked tags into the grid; they are saved with the rest when the content
		// fragment stops.
		contentFragment.updateTags(tags);
	}
}
