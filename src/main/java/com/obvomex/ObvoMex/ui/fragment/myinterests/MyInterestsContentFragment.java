/*
 * Shows the user's community tags in a grid where a tap toggles a tag's checked state, and saves
 * the checked set to the server when the fragment stops. Tags are loaded in onCreate and bound in
 * onActivityCreated. updateTags can replace them later: it merges in tags picked elsewhere, sorts
 * them by display name and rebinds. onStart registers an API listener. onStop either sends an
 * UpdateUser request, leaving that listener registered until the result arrives and it removes
 * itself, or unregisters it at once when the grid is empty.
 */
package com.obvomex.ObvoMex.ui.fragment.myinterests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Interest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.ui.adapter.TagsAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyInterestsContentFragment extends BaseFragment {

	/**
	 * Subscription tag that links the UpdateUser request sent by saveInterests to mApiListener.
	 */
	private static final String TAG_UPDATE_USER = "MyInterest_Update_User";

	private List<Tag> userCommunityTags;
	private TagsAdapter mAdapter;
	private GridView mTagsView;

	/**
	 * Handles only UpdateUser results. Success broadcasts an interests-updated intent through the
	 * application context and failure shows the error. Either way the listener removes itself,
	 * since onStop left it registered to wait for this result.
	 */
	private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

		@Override
		protected void init() {
			addSubscription(TAG_UPDATE_USER);
		}

		@Override
		protected void onAPIResult(final String tag, final Response response) {

			final RequestType type = response.getRequestType();
			switch (type) {

				case UpdateUser:

					if (response.isSuccess()) {
						final Context context = AppDelegate.getInstance().getContext();
						context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_INTERESTS_UPDATED"));
					} else {
						getBaseActivity().showResponseError(response);
					}

					AppDelegate.getAPIClient().unregisterListener(mApiListener);
					break;
			}
		}
	};

	//region Lifecycle

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_myinterests_content, container, false);

		// Converts 10dp to whole pixels: at a density of 2.0 this gives 20, and the int cast drops
		// any fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		rootView.setPadding(padding, padding, padding, padding);

		mTagsView = (GridView) rootView.findViewById(R.id.tags_view);

		return rootView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userCommunityTags = AppDelegate.getDataContext().getUserCommunityTags(true);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindTags();
	}

	@Override
	public void onStart() {
		super.onStart();

		AppDelegate.getAPIClient().registerListener(mApiListener);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saving happens only when the grid holds at least one tag. Otherwise no request will
		// follow, so the listener is dropped here.
		if (mTagsView.getAdapter() != null && mTagsView.getAdapter().getCount() > 0) {
			saveInterests();
		} else {
			AppDelegate.getAPIClient().unregisterListener(mApiListener);
		}
	}

	//endregion

	public void bindTags() {

		// The first call builds the adapter over userCommunityTags and sets its click handling.
		// Later calls reuse that adapter and swap its contents.
		if (mAdapter == null) {
			mAdapter = new TagsAdapter(getActivity(), userCommunityTags);
			mAdapter.setHighlightUserTags(true);
			mAdapter.setItemClickListener(new TagsAdapter.ItemClickListener() {

				@Override
				public void onClick(Tag item, View view, int position) {
					// Toggling changes the Tag object itself, and saveInterests later reads that
					// state through isChecked.
					item.toggle();
					mAdapter.notifyDataSetChanged();
				}
			});
			mTagsView.setAdapter(mAdapter);
		} else {

			// The copy is taken before clear() so the tags to re-add survive even if the adapter's
			// backing list is the same object as userCommunityTags.
			final List<Tag> tags = new ArrayList<>(userCommunityTags);
			mAdapter.clear();
			mAdapter.addAll(tags);
			if (mTagsView.getAdapter() != mAdapter) {
				mTagsView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public List<Tag> getTags() {
		return userCommunityTags;
	}

	/**
	 * Sorts in place by display name using String.compareTo, so the order is case-sensitive and a
	 * null display name would throw.
	 */
	public void sortTags(List<Tag> tags) {

		Collections.sort(tags, new Comparator<Tag>() {

			@Override
			public int compare(Tag lhs, Tag rhs) {
				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}
		});
	}

	public void updateTags(List<Tag> tags) {

		// Reloads the stored tags, passing false where onCreate passes true. Each incoming tag
		// found by indexOf, and so by Tag equality, is marked checked; any other tag is appended
		// before sorting.
		userCommunityTags = AppDelegate.getDataContext().getUserCommunityTags(false);
		for (Tag tag : tags) {

			int index = userCommunityTags.indexOf(tag);
			if (index > -1) {
				userCommunityTags.get(index).setChecked(true);
			} else {
				userCommunityTags.add(tag);
			}
		}

		sortTags(userCommunityTags);
		bindTags();
	}

	private void saveInterests() {

		// The user's interests are rebuilt from scratch: cleared, then refilled with one Interest
		// per checked grid item, in grid order.
		final MainUser user = AppDelegate.getUserManager().getUser();
		user.getInterests().clear();

		List<String> tagIds = new ArrayList<>();

		for (int i = 0; i < mTagsView.getAdapter().getCount(); i++) {

			final Tag tag = (Tag) mTagsView.getItemAtPosition(i);
			if (tag.isChecked()) {
				tagIds.add(tag.getId());
				user.getInterests().add(new Interest(tag.getId(), tag.getName()));
			}
		}

		// The request carries the user id as path id, the username and the ids of the checked
		// tags.
		RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();
		reqstBuilder.setPathIds(user.getId());
		reqstBuilder.setUsername(user.getUsername());
		reqstBuilder.setInterests(tagIds);

		AppDelegate.getAPIClient().request(RequestType.UpdateUser, reqstBuilder.build(), TAG_UPDATE_USER);

		// The local user is stored right after the request is queued, without waiting for the
		// server result.
		AppDelegate.getUserManager().setUser(user);
	}
}
