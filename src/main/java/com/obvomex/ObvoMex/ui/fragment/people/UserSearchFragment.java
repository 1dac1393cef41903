/*
 * Lists users matching a search query, read from the fragment arguments in onCreate. The query
 * feeds the request's q parameter, the action bar title and the empty-list message. The base list
 * class loads data through createAdapter, getRequestBuilder and getRequestType, and with paging
 * off it asks for one page only. Tapping a row opens that user's profile, and the row's follow
 * button sends a follow request and then refreshes the row with the returned friend status.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FriendFinderAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

public class UserSearchFragment extends BaseAPIListFragment<MainUser> implements AdapterView.OnItemClickListener, OnSubItemClickListener<MainUser> {
    public static final String EXTRA_SEARCH_QUERY = "search_query";

    /**
     * Stays null when there are no arguments; it is set in onCreate, before the view and request
     * methods run.
     */
    private String searchQuery;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        // White list with one-pixel light grey dividers and no padding; row taps go to
        // onItemClick.
        getListView().setBackgroundColor(Color.WHITE);
        getListView().setPadding(0, 0, 0, 0);
        getListView().setDivider(new ColorDrawable(Color.LTGRAY));
        getListView().setDividerHeight(1);
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected BaseListAdapter<MainUser> createAdapter() {
        FriendFinderAdapter adapter = new FriendFinderAdapter(getActivity());
        // Clicks on views inside a row, such as the follow button, arrive in onClick.
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        // The stored query becomes the q parameter of the page request.
        builder.setQ(searchQuery);
        return builder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.SearchUsers;
    }

    @Override
    protected String getNoContentText() {
        return "No search results found for \"" + searchQuery + "\"";
    }

    @Override
    protected boolean isPagingEnabled() {
        // Only the first page of results is requested.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        if (getArguments() != null) {
            searchQuery = getArguments().getString(EXTRA_SEARCH_QUERY);
        }
        // For example, the query bob gives the title "bob", quotes included.
        ActionBarUtils.setTitle(getBaseActivity(), "\"" + searchQuery + "\"");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainUser user = getAdapter().getItem(position);
        Bundle params = user.toBundle();
        ApplicationPager.openProfile(getActivity(), params);
    }

    @Override
    public void onClick(View view, final MainUser item, int position) {
        switch (view.getId()) {
            case R.id.btnFollow:
                // The dialog stays up until the callback below, which dismisses it on both success
                // and failure.
                showProgressDialog(R.string.dialog_msg_wait);
                RestContext.followUserAsync(item, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            // On success the response is a GuestUser. Its friend status is copied
                            // onto the list item, and notifyDataSetChanged redraws the row so the
                            // follow button reflects it.
                            GuestUser user = (GuestUser) response;
                            item.setFriendStatus(user.getFriendStatus());
                            getAdapter().notifyDataSetChanged();
                        } else {
                            // On failure the item is left unchanged and the activity shows the
                            // response error.
                            getBaseActivity().showResponseError(response);
                        }
                    }
                });
                break;
        }
    }

}
