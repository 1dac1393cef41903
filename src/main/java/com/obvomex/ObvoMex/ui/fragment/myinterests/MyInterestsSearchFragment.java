/*
 * Lets the user search all community tags from an action-bar SearchView, pick several and hand the
 * picks to a SearchListener. Each onResume requests every community tag. bindTags merges the
 * result with the user's tags, copying their checked state onto matching entries, and builds a new
 * filterable adapter. Tapping an item reveals a Done menu item; pressing it collects the checked
 * tags, reports them and collapses the search. Expanding or collapsing the search view is reported
 * as a visibility change, and the API listener is registered only between onStart and onStop.
 */
package com.obvomex.ObvoMex.ui.fragment.myinterests;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.ui.adapter.TagsSearchAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyInterestsSearchFragment extends BaseFragment implements MenuItem.OnActionExpandListener,
		MenuItem.OnMenuItemClickListener, SearchView.OnQueryTextListener, TagsSearchAdapter.SearchItemClickListener {

	private static final String TAG_GET_ALL_COMMUNITY_TAGS = "myinterests_search_getall_communitytags";

	private MenuItem searchItem;
	private MenuItem menuDoneItem;
	private TagsSearchAdapter searchAdapter;
	/**
	 * The user's tags, first from the data context and later as passed to updateTags; bindTags
	 * lays them over the full community list.
	 */
	private List<Tag> mUserCommunityTags;
	/**
	 * Full community tag list from the last successful GetAllCommunityTags result. It stays null
	 * until then, and bindTags needs it set.
	 */
	private List<Tag> mAllCommunityTags;
	private ListView mSearchList;
	private SearchListener searchListener;

	private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

		@Override
		protected void init() {
			addSubscription(TAG_GET_ALL_COMMUNITY_TAGS);
		}

		@Override
		protected void onAPIResult(final String tag, final Response response) {

			final RequestType type = response.getRequestType();
			switch (type) {

				case GetAllCommunityTags:

					if (response.isSuccess()) {

						// The response object itself is cast to the tag list.
						mAllCommunityTags = (List<Tag>) response;
                        bindTags();

					} else {
						getBaseActivity().showResponseError(response);
					}
					break;
			}
		}
	};

	//region Lifecycle

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mUserCommunityTags = AppDelegate.getDataContext().getUserCommunityTags(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_myinterests_search, container, false);

		mSearchList = (ListView) rootView.findViewById(R.id.searchList);

		return rootView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// The listener comes from the parent fragment first, then the activity, and otherwise is
		// the no-op NULL, so the calls to searchListener need no null checks.
		if (getParentFragment() instanceof SearchListener) {
			searchListener = ((SearchListener) getParentFragment());
		}
		else if (getActivity() instanceof SearchListener) {
			searchListener = ((SearchListener) getActivity());
		}
		else{
			searchListener = SearchListener.NULL;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		AppDelegate.getAPIClient().registerListener(mApiListener);
	}

	@Override
	public void onStop() {
		super.onStop();

		AppDelegate.getAPIClient().unregisterListener(mApiListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Requested on every resume, so the list is refreshed each time the screen returns; the
		// result arrives through mApiListener.
		APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		AppDelegate.getAPIClient().request(RequestType.GetAllCommunityTags, reqstBuilder.build(),
				TAG_GET_ALL_COMMUNITY_TAGS);
	}

	//endregion

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		inflater.inflate(R.menu.myinterests_search_menu, menu);

		searchItem = menu.findItem(R.id.myinterests_search);
		menuDoneItem = menu.findItem(R.id.myinterests_search_done);
		// Done stays hidden until an item is tapped.
		menuDoneItem.setVisible(false);

		final SearchView sv = (SearchView) searchItem.getActionView();

		//setting search edit text color to white
		int id = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) sv.findViewById(id);
		textView.setTextColor(Color.WHITE);

		menuDoneItem.setOnMenuItemClickListener(this);

		// Opens the field expanded but leaves it unfocused.
		sv.setIconified(false);
		sv.clearFocus();
		sv.setOnQueryTextListener(this);
		searchItem.setOnActionExpandListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public void updateTags(List<Tag> tags){

		// Before the full list has arrived the call is ignored and the passed tags are not kept,
		// so the list keeps the tags loaded in onCreate.
		if(mAllCommunityTags != null) {
			mUserCommunityTags = tags;
			bindTags();
		}
	}

	private void bindTags() {

		// Starts from a shallow copy of the full list, so setChecked below changes the Tag objects
		// shared with mAllCommunityTags. User tags missing from that list are appended at the end.
		List<Tag> union = new ArrayList<>(mAllCommunityTags);

		for(Tag tag : mUserCommunityTags){
			int index = union.indexOf(tag);
			if (index < 0) {
				union.add(tag);
				continue;
			}
			Tag existingTag = union.get(index);
			existingTag.setChecked(tag.isChecked());
		}

		// A new adapter is built on every bind and replaces the previous one together with any
		// filter applied to it.
		searchAdapter = new TagsSearchAdapter(getActivity(), union);
		searchAdapter.setMultipleSelect(true);
		searchAdapter.setSearchItemClickListener(this);

		mSearchList.setAdapter(searchAdapter);
	}


	public interface SearchListener {
		void searchVisibilityChanged(boolean visible);
		void onTagsSelected(List<Tag> tags);

		/**
		 * No-op listener used when neither the parent fragment nor the activity implements the
		 * interface.
		 */
		SearchListener NULL = new SearchListener() {
			@Override
			public void searchVisibilityChanged(boolean visible) {

			}
			@Override
			public void onTagsSelected(List<Tag> tags) {

			}
		};
	}

	@Override
	public void OnSearchItemClick(Tag item) {
		menuDoneItem.setVisible(true);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {

		boolean consumed = false;

		// Only Done is consumed here; every other item returns false and keeps its default
		// handling.
		if (menuItem == menuDoneItem) {

			consumed = true;

			List<Tag> selectedTags = new ArrayList<>();
			// Collects the checked tags from the adapter's getAllTags list, in that list's order.
			List<Tag> allTags = searchAdapter.getAllTags();
			for(Tag tag : allTags){
				if (tag.isChecked())
					selectedTags.add(tag);
			}

			searchListener.onTagsSelected(selectedTags);

			// Collapsing also fires onMenuItemActionCollapse, which hides Done and tells the
			// listener that search has closed.
			searchItem.collapseActionView();
			menuDoneItem.setVisible(false);
		}

		return consumed;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false lets the SearchView apply its default submit action.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {

		// Blank text does not reach the filter, and nothing is filtered before the first bind
		// creates the adapter.
		if (searchAdapter != null && !StringUtils.isBlank(s))
				searchAdapter.getFilter().filter(s);

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {

		searchListener.searchVisibilityChanged(true);
		// Returning true lets the action view expand; onMenuItemActionCollapse does the same for
		// collapsing.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {

		menuDoneItem.setVisible(false);
		searchListener.searchVisibilityChanged(false);
		return true;
	}
}
