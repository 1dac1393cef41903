/*
 * Loads API responses into a list and handles paging, pull-to-refresh and an empty-state message.
 * onCreate builds the adapter and may register a receiver that refreshes on broadcasts.
 * onCreateView wires up the list, the endless-scroll listener and the swipe layout. onViewCreated
 * registers one listener with both API clients and sends the first request, waiting for an OAuth
 * token first when required. Responses tagged with this instance's TAG_API reach onAPIResult,
 * which clears or appends according to the "loadmore" metadata flag and stores the page info whose
 * next cursor feeds the next request. Subclasses supply the request type, the request builder, the
 * adapter and the paging flag.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

public abstract class BaseAPIListFragment<T extends Response> extends BaseFragment {

    /**
     * Each instance tags its requests with its own string, so the shared clients deliver back only
     * the results this fragment asked for. This field is declared before mApiListener, so it is
     * already set when that listener's init subscribes to it.
     */
    private final String TAG_API = "get_api_call_" + hashCode();

    private ListView mListView;
    /**
     * Both this getter and getListViewAdapter return the same adapter; it is null until onCreate
     * runs.
     */
    protected BaseListAdapter<T> getAdapter() {
        return mAdapter;
    }

    private BaseListAdapter<T> mAdapter;
    private TextView tvNoContent;
    private SwipeRefreshLayout mSwipeLayout;

    protected boolean pullDownRefreshEnabled() {
        return true;
    }

    /**
     * Stays null unless requiresOAuthToken is true and the async token fetch succeeded.
     */
    protected OAuthAccessToken getAccessToken() {
        return accessToken;
    }

    protected BaseListAdapter<T> getListViewAdapter() {
        return mAdapter;
    }

    private OAuthAccessToken accessToken;
    private BroadcastReceiver refreshListener;
    private String[] broadcastActions;
    private boolean fromForunFragment =false;
    private View loderView;



    /**
     * Decides in request() which of the two AppDelegate clients sends the call.
     */
    protected boolean isObvomexApi() {
        return false;
    }

    /**
     * onAPIResult compares this against each result's type and ignores any result of a different
     * type.
     */
    protected abstract RequestType getRequestType();

    protected ListView getListView() {
        return mListView;
    }

    protected boolean requiresOAuthToken() {
        return false;
    }

    /**
     * The returned layout must contain android.R.id.list, R.id.tvNoContent and
     * R.id.swipe_container, because onCreateView casts and uses them without null checks.
     */
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    /**
     * Returning null or an empty array means no broadcast receiver is registered.
     */
    protected String[] getBroadcastActions() {
        return null;
    }

    private EndlessScrollListener endlessScrollListener;

    protected abstract boolean isPagingEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than with the view. Because BaseFragment retains its
        // instance, the adapter outlives view recreation.
        mAdapter = createAdapter();

        broadcastActions = getBroadcastActions();
        // Each broadcast matching any listed action triggers a full refresh. The receiver sits on
        // the application context, and onDestroy unregisters it from that same context.
        if (broadcastActions != null && broadcastActions.length > 0) {
            refreshListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh();
                }
            };
            IntentFilter filter = new IntentFilter();
            for (String action : broadcastActions) {
                filter.addAction(action);
            }
            // getActivity() must be non-null here, which holds in onCreate.
            getActivity().getApplicationContext().registerReceiver(refreshListener, filter);
        }
    }

    protected TextView getNoContentTextView() {
        return tvNoContent;
    }

    protected abstract BaseListAdapter<T> createAdapter();

    protected String getNoContentText() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshListener != null) {
            getActivity().getApplicationContext().unregisterReceiver(refreshListener);
        }
    }

    protected void setListHeader() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = getRootView(inflater, container);
        rootView.setBackgroundColor(getResources().getColor(R.color.discussion_item_background));

        int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setPadding(0, 0, 0, 0);
        mListView.setDivider(null);
        // The height is set after setDivider(null), because setting the divider resets the height
        // to the drawable's size. This leaves a 15 px gap between rows with no line drawn.
        mListView.setDividerHeight(15);

        mListView.setScrollingCacheEnabled(true);
        mListView.setAnimationCacheEnabled(true);
        mListView.setClipToPadding(false);
        if (isPagingEnabled()) {
            // The page arguments are ignored. The next page comes from the adapter's stored
            // cursor, and request(true) does nothing once that cursor is blank.
            endlessScrollListener = new EndlessScrollListener() {

                @Override
                public void onLoadMore(int page, int totalItemCount) {
                    request(true);
                }
            };
            mListView.setOnScrollListener(endlessScrollListener);
        }

        // setListHeader runs first so a subclass can build the view that getHeaderView then
        // returns. getHeaderView is called twice, so it should return the same instance each time.
        // Headers are added before setAdapter, which older ListView versions require.
        setListHeader();
        if (getHeaderView()!=null){
            mListView.setPadding(0,0,0,0);
            mListView.addHeaderView(getHeaderView());
        }else {
            mListView.setHeaderDividersEnabled(false);
        }
        mListView.setAdapter(mAdapter);
        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The offset and padding scale with density. At density 2.0 the spinner and the empty text
        // start 160 px down, with 32 px side padding.
        int progressviewoffset=(int)(getResources().getDisplayMetrics().density*80);
        int paddingText=(int)(getResources().getDisplayMetrics().density*16);
        tvNoContent.setPadding(paddingText, progressviewoffset, paddingText, paddingText);
        mSwipeLayout.setProgressViewOffset(false, 0,progressviewoffset);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Disabling the swipe gesture only removes pull-to-refresh. Broadcast-driven refresh still
        // works.
        mSwipeLayout.setEnabled(pullDownRefreshEnabled());

        // In the normal mode the text becomes the list's empty view, so the list shows or hides
        // it. In forum mode only the text is set here, and onAPIResult toggles its visibility
        // after each response. setFromForunFragment must be called before this method for the mode
        // to apply.
        if(!fromForunFragment)
        {
            tvNoContent.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(getNoContentText())) {
                tvNoContent.setText(getNoContentText());
                mListView.setEmptyView(tvNoContent);
            }else {
                tvNoContent.setVisibility(View.GONE);
            }
        }
        else if(!StringUtils.isBlank(getNoContentText())){
            tvNoContent.setText(getNoContentText());
        }else
            tvNoContent.setVisibility(View.GONE);

        return rootView;
    }

    protected View getHeaderView() {
        return null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);

        // Registering with both clients is safe because the listener is subscribed only to
        // TAG_API. onDestroyView unregisters it, so results that arrive after the view is gone are
        // not delivered.
        AppDelegate.getAPIClient().registerListener(mApiListener);
        AppDelegate.getObvoMexApiClient().registerListener(mApiListener);
        if (requiresOAuthToken()) {
            // The first request is held back until a token is obtained. On failure an error is
            // shown only if the fragment is still attached to a BaseActivity.
            ObvoMexOAuthManager.getAccessTokenAsync(new OnResultListener<OAuthAccessToken>() {

                @Override
                public void onResult(OAuthAccessToken result) {
                    if (result.isSuccess()) {
                        accessToken = result;
                        request(false);
                    } else if (getBaseActivity() != null) {
                        getBaseActivity().showResponseError(result);
                    }
                }
            });
        } else {
            request(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
        AppDelegate.getObvoMexApiClient().unregisterListener(mApiListener);
        // The rows are emptied with the view, so the next onViewCreated loads them again.
        mAdapter.clear();
    }

    protected void refresh() {
        // The page info is replaced before requesting because request() attaches any non-blank
        // cursor even when loadMore is false.
        mAdapter.setPageInfo(PageInfo.NULL);
        request(false);
    }

    protected void request(boolean loadMore) {
        PageInfo pageInfo = mAdapter.getPageInfo();
        String next = null;
        if (pageInfo != null) {
            next = pageInfo.next;
        }
        // The request is skipped only when paging is on, this is a load-more and no cursor
        // remains. With paging on, loadMore true and next blank, nothing is sent. With loadMore
        // false, the request is always sent.
        if (!isPagingEnabled() || !(loadMore && StringUtils.isBlank(next))) {
            showRefreshProgress(loadMore);
            Bundle metadata = new Bundle();
            // The flag goes out with the request and comes back on the response, so onAPIResult
            // can tell whether to replace or append.
            metadata.putBoolean("loadmore", loadMore);
            APIRequest.Builder requestBuilder = getRequestBuilder();
            requestBuilder.setMetadata(metadata);
            RequestType requestType = getRequestType();
            if (isPagingEnabled() && !StringUtils.isBlank(next)) {
                requestBuilder.setPid(next);
            }
            APIRequest request=requestBuilder.build();
            if (isObvomexApi()){
                AppDelegate.getObvoMexApiClient().request(requestType, request, TAG_API);
            }else {
                AppDelegate.getAPIClient().request(requestType, request, TAG_API);
            }

        }
    }

    /**
     * Called before each request is sent; the loadMore flag tells a subclass override which kind
     * of load is starting.
     */
    protected void showRefreshProgress(boolean loadMore) {
        if (mSwipeLayout != null) {
            if (!loadMore) {
            } else {
            }
        }
    }

    protected abstract APIRequest.Builder getRequestBuilder();

    protected void onAPIResult(String tag, Response result) {
        // The spinner and the optional loader view are hidden for every delivered result,
        // including failures and results of another type.
        if(mSwipeLayout != null)
            mSwipeLayout.setRefreshing(false);
        if(loderView != null)
            loderView.setVisibility(View.GONE);
        RequestType resultType = result.getRequestType();
        if(resultType == getRequestType()) {
            if(result.isSuccess()) {
                // The cast assumes a successful response of this request type is a ResponseList of
                // T. Without metadata, the results are appended without clearing.
                ResponseList<T> responseList = (ResponseList<T>) result;
                if(result.getRequstMetadata() != null) {
                    boolean loadmore = result.getRequstMetadata().getBoolean("loadmore");
                    if (!loadmore) {
                      mAdapter.clear();
                    }
                }

                mAdapter.addAll(responseList);
                // In forum mode the empty text is shown only when the adapter holds no rows after
                // the append, and it is also shown on failure.
                if(fromForunFragment)
                {
                    if (mAdapter.getCount() >0){
                        tvNoContent.setVisibility(View.GONE);}
                    else
                    {
                        tvNoContent.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(tvNoContent);
                    }
                }
                // The page info is stored after adding the rows, and the next load-more reads its
                // cursor.
                mAdapter.setPageInfo(responseList.getPageInfo());
                mAdapter.notifyDataSetChanged();
            }else
            {
                if(fromForunFragment)
                {
                    tvNoContent.setVisibility(View.VISIBLE);
                    mListView.setEmptyView(tvNoContent);
                }
            }
        }
    }

    /**
     * init subscribes the listener to this instance's tag. Results are forwarded to the
     * overridable onAPIResult of the enclosing fragment.
     */
    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_API);
        }

        @Override
        protected void onAPIResult(String tag, Response result) {
            BaseAPIListFragment.this.onAPIResult(tag, result);
        }
    };
    /**
     * Optional view that onAPIResult hides whenever a result arrives.
     */
    public void setLoderView(View loderView)
    {
        this.loderView=loderView;

    }
    public void setFromForunFragment(boolean check)
    {
        fromForunFragment=check;
    }
}
