/*
 * Base for fragments that show a loader-fed list with optional pull-to-refresh. The layout is
 * inflated in onCreateView and wired up in onViewCreated: item clicks, the swipe listener and the
 * no-content text. Loader 0 is then started in onActivityCreated, together with the refresh
 * spinner. Subclasses implement fetchData and call setAdapter, and onLoadFinished pushes loaded
 * items into that adapter and stops the spinner. A user-changed broadcast, listened for only
 * between onResume and onPause, restarts the spinner and fetches again. View references are
 * cleared in onDestroyView, so helpers that touch mListView only work while the view exists.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<T>> {

	protected SwipeRefreshLayout mSwipeLayout;
	protected AbsListView mListView;
	/**
	 * Set only through setAdapter. onResume reads its count, so a subclass must set it before the
	 * fragment resumes.
	 */
	private RefreshableListAdapter<T> mAdapter;

	/**
	 * Registered in onResume and unregistered in onPause, so a user change is only acted on while
	 * the fragment is in the foreground.
	 */
	private final BroadcastReceiver mUserChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			startRefreshing();
			fetchData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_view, container,
				false);

		return view;
	}

	/**
	 * The implementer may override this method in order to display a message in
	 * the listview whenever it is empty or has no content
	 */
	protected String getNoContentText() {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (AbsListView) view.findViewById(android.R.id.list);
		// Normal transcript mode makes the list follow newly added rows only when it is already
		// showing the last one.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});

		// The layout may optionally provide a SwipeRefreshLayout

		View swipeView = view.findViewById(R.id.swipe_container);
		// instanceof is also false for null, so a layout without swipe_container leaves
		// mSwipeLayout null and every swipe call below is skipped.
		if (swipeView instanceof SwipeRefreshLayout) {
			mSwipeLayout = (SwipeRefreshLayout) swipeView;
		}

		if (mSwipeLayout != null) {
			mSwipeLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull only calls fetchData. The spinner keeps running until
							// finishRefreshing is called, for example from onLoadFinished.
							fetchData();

							if (mAdapter instanceof BaseListAdapter) {
								BaseListAdapter adapter = (BaseListAdapter) mAdapter;
							}
						}
					});
			mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
		}

		// initialize no content view

		TextView tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
		// as the action bar overlays the view we make an 80 dp offset in the
		// progress bar for its center to not be overlayed
		int progressviewoffset = (int) (80 * getResources()
				.getDisplayMetrics().density);
		// no content padding
		int paddingText = (int) (16 * getResources().getDisplayMetrics().density);

		if (tvNoContent != null)
			tvNoContent.setPadding(paddingText, progressviewoffset, paddingText, paddingText);

		if (mSwipeLayout != null) {

			mSwipeLayout.setProgressViewOffset(false, 0, progressviewoffset);
		}

		if (tvNoContent != null) {
			// check if the lv has no content text to display
			if (!StringUtils.isBlank(getNoContentText())) {
				tvNoContent.setVisibility(View.VISIBLE);
				tvNoContent.setText(getNoContentText());
				// Registering the text view as the empty view lets the list show it on its own
				// whenever the adapter has no rows.
				mListView.setEmptyView(tvNoContent);
			} else {
				tvNoContent.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mUserChangedReceiver != null) {
			getActivity().unregisterReceiver(mUserChangedReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are detached before the references are dropped, so callbacks from the old
		// views cannot reach this fragment once its view is gone.
		mListView.setOnItemClickListener(null);

		if (mSwipeLayout != null) {
			mSwipeLayout.setOnRefreshListener(null);
		}
		mListView = null;
		mSwipeLayout = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 receives the fragment arguments, and its results come back to onLoadFinished
		// and onLoaderReset below.
		getLoaderManager().initLoader(0, getArguments(), this);
		startRefreshing();
	}

	/**
	 * Sub classes may override this to perform actions when an item is clicked.
	 * The default implementation does not take any action.
	 */
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}

	/**
	 * Set the adapter for the list
	 * 
	 * @param adapter
	 *            The adapter for the list
	 */
	public void setAdapter(RefreshableListAdapter<T> adapter) {
		this.mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().registerReceiver(
				mUserChangedReceiver,
				new IntentFilter("com.obvomex.ObvoMex.intent.action.USER_CHANGED"));

		// Only load automatically when the list is empty.
		if (mAdapter.getCount() <= 0) {
			fetchData();
		}
	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
	}

	protected abstract void fetchData();

	/**
	 * Does nothing when the layout has no swipe layout or no refresh is running.
	 */
	protected void finishRefreshing() {
		if (mSwipeLayout != null) {
			if (mSwipeLayout.isRefreshing()) {
				mSwipeLayout.setRefreshing(false);
			}
		}
	}

	protected void startRefreshing() {
		if (mSwipeLayout != null) {
			mSwipeLayout.setVisibility(View.VISIBLE);

			mSwipeLayout.setRefreshing(true);
		}
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		// Items reach the adapter only if one has been set, but the spinner is stopped either way.
		if (mAdapter != null)
			mAdapter.addOrUpdateItems(data);

		finishRefreshing();
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {
		// Hands null to addItems, then stops the spinner.
		if (mAdapter != null)
			mAdapter.addItems(null);

		finishRefreshing();
	}

	protected void scrollListToBottom() {
		// Selects index count - 1, which is -1 when the adapter is empty.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	protected void animateScrollListToBottom() {

		// Skips the animation when the last row is already fully visible.
		if (!isListViewScrolledToBottom()) {
			mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
		}

	}

	/**
	 * True only when rows are laid out, the last visible position is the adapter's last index, and
	 * the last child's bottom edge lies within the list height. With 10 items, last visible
	 * position 9 and a bottom of 480 px in a 500 px list it returns true, but a bottom of 520 px
	 * gives false.
	 */
	private boolean isListViewScrolledToBottom() {

		Log.d("BaseListFragment", "______________isListViewScrolledToBottom()");

		boolean isListViewScrolledToBottom;

		if (mListView.getChildCount() > 0
				&& mListView.getLastVisiblePosition() == mAdapter.getCount() - 1
				&& mListView.getChildAt(mListView.getChildCount() - 1)
						.getBottom() <= mListView.getHeight()) {
			isListViewScrolledToBottom = true;
			Log.d("BaseListFragment", "______________YES!!");
		} else {
			isListViewScrolledToBottom = false;
			Log.d("BaseListFragment", "______________NO..");
		}

		return isListViewScrolledToBottom;
	}

	protected void scrollListToPosition(int position) {

		// This is the API way to scroll a ListView
		((ListView) mListView).setSelectionFromTop((position > 0) ? position
				: 0, 0);
	}

}
