/*
 * Lists users returned by the GetMatchedUsers request in a swipe-to-refresh list that loads more
 * pages as the user scrolls, and opens a profile when a row is tapped. Every load goes through
 * loadMatchedUsers. A null PageInfo clears the adapter and asks for the first page, while a
 * PageInfo continues from its next id and stops when that id is empty. Results reach mApiListener
 * through the subscription tag, which appends them, stops the spinner and tells the scroll
 * listener the page arrived. The listener is registered only between onStart and onStop.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FriendFinderAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;

import java.util.List;

public class FriendFinderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Subscription tag for the GetMatchedUsers requests sent by loadMatchedUsers.
     */
    private static final String TAG_GET_MATCHED_USERS ="FriendFinder_GetMatchedUsers";
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private EndlessScrollListener endlessScrollListener;
    private FriendFinderAdapter mAdapter;

    private static class FriendFinderLoader extends BaseLoader<MainUser>{

        public FriendFinderLoader(Context context) {
            super(context);
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return null;
        }

        @Override
        public List<MainUser> loadInBackground() {
            return null;
        }
    }
    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_GET_MATCHED_USERS);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The spinner is stopped for every result, success or failure.
            showRefreshProgress(false);
            RequestType requestType = response.getRequestType();
            switch (requestType)
            {
                case GetMatchedUsers:
                    if(response.isSuccess()){
                        MainUserList mainUserList = (MainUserList) response;
                        mAdapter.addItems(mainUserList);
                        // Tells the EndlessScrollListener that the pending page has arrived.
                        endlessScrollListener.loaded();
                    }else
                        getBaseActivity().showResponseError(response);
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance, before any view exists, so loadMatchedUsers and the
        // listener can use it.
        mAdapter = new FriendFinderAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        // Converts 10dp to pixels for the screen density; at a density of 2.0 this gives 20
        // pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setPadding(padding, padding, padding, padding);
        mListView.setDivider(null);
        mListView.setSelector(getResources().getDrawable(android.R.color.transparent));
        mListView.setCacheColorHint(android.R.color.transparent);
        mListView.setScrollingCacheEnabled(true);
        mListView.setAnimationCacheEnabled(true);
        // With clipping turned off, rows scroll through the padding area instead of being cut off
        // at it.
        mListView.setClipToPadding(false);

        endlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next page is chosen from the paging info the adapter holds, not from the
                // page number passed in.
                loadMatchedUsers(mAdapter.getPageInfo());
            }
        };

        mListView.setOnScrollListener(endlessScrollListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mSwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Asks for the first page each time the view is created; the null argument also clears the
        // adapter.
        loadMatchedUsers(null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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

    private void loadMatchedUsers(PageInfo pageInfo){

        RequestBuilder.PageBuilder reqstBuilder = RequestBuilder.getPageBuilder();
        if(pageInfo != null){
            // An empty next id means there are no more pages, so the method returns before any
            // request is sent or the spinner is shown.
            if(TextUtils.isEmpty(pageInfo.next))
                return;

            reqstBuilder.setPid(pageInfo.next);
        }
        else if(mAdapter != null){
            // A null PageInfo means start over, so old rows are removed before the first page
            // comes back.
            mAdapter.clear();
        }

        // 15 users are requested per page.
        reqstBuilder.setPageSize(15);

        AppDelegate.getAPIClient().request(RequestType.GetMatchedUsers,
                reqstBuilder.build(), TAG_GET_MATCHED_USERS);

        showRefreshProgress(true);
    }

    private void showRefreshProgress(boolean show){
        // Guarded because mSwipeLayout is only set in onCreateView.
        if(mSwipeLayout != null){
            mSwipeLayout.setRefreshing(show);
            if(show)
                mSwipeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainUser mainUser = mAdapter.getItem(position);
        Bundle userBundle = mainUser.toBundle();
        ApplicationPager.openProfile(getActivity(),userBundle);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh discards the loaded rows and starts again from the first page.
        mAdapter.clear();
        loadMatchedUsers(null);
    }
}
