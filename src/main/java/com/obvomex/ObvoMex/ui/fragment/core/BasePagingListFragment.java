/*
 * Adds page-by-page loading to the list fragment. A receiver, active between onStart and onStop,
 * listens for the subclass's page-ready action and records the PageInfo it carries. While that
 * page has a next link, it asks the subclass to load the next page straight away. Scrolling near
 * the end through EndlessScrollListener passes the same remembered PageInfo to loadMoreData.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;

public abstract class BasePagingListFragment<T> extends BaseListFragment<T> {

	/**
	 * Hides the inherited mListView with a ListView-typed reference to the same android.R.id.list
	 * view.
	 */
	private ListView mListView;
	private boolean mLastPage = false;
	private PageInfo mLastPageInfo;

	private final BroadcastReceiver onPageReadyListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final PageInfo pageInfo = (PageInfo) intent.getParcelableExtra("page_info");
			if (pageInfo != null) {
				// A null or empty next marks the last page, which stops both automatic and
				// scroll-driven loading.
				mLastPage = TextUtils.isEmpty(pageInfo.next);

				mLastPageInfo = pageInfo;

				// Proceed to load more data automatically
				if (!mLastPage)
					loadMoreData(mLastPageInfo);
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {

				if (mLastPageInfo != null && !mLastPage) {
					loadMoreData(mLastPageInfo);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the receiver is registered as not exported, so broadcasts from other
			// apps are not delivered to it.
			getActivity().registerReceiver(onPageReadyListener, new IntentFilter(getPageReadyActionAction()), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(onPageReadyListener, new IntentFilter(getPageReadyActionAction()));
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(onPageReadyListener);
	}

	protected ListView getListView() {
		return this.mListView;
	}

	protected abstract void loadMoreData(PageInfo pageInfo);

	protected abstract String getPageReadyActionAction();

}
