/*
 * Shows groups found by a search request for a query passed in as a fragment argument, and opens a
 * group's discussion chat when its row is tapped. The base list fragment does the loading, and
 * this subclass supplies the adapter, the request type and a page builder carrying the query.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;

public class DiscussionSearchFragment extends BaseAPIListFragment<Group>  implements AdapterView.OnItemClickListener {
	
	public static final String EXTRA_SEARCH_QUERY = "discussion_search_query";
	private String searchQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once here and reused by getNoContentText and getRequestBuilder; if the argument is
		// absent the field stays null and the empty text reads "null" through string
		// concatenation.
		searchQuery = (String)getArgument(EXTRA_SEARCH_QUERY);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		super.getListView().setOnItemClickListener(this);
	}
	
	@Override
	protected String getNoContentText() {
		return "No search results found for \""+searchQuery+"\"";
	}

	@Override
	protected BaseListAdapter<Group> createAdapter() {
		DiscussionAdapter listAdapter = new DiscussionAdapter(getBaseActivity());
		return listAdapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
		// The search text goes in as the builder's q value, on a page builder rather than the
		// plain builder.
		builder.setQ(searchQuery); 
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetSerchedGroups;
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> item, View view, int position,
			long id) {
		// The cast holds because the adapter is a BaseListAdapter of Group.
		Group group = (Group) item.getItemAtPosition(position);
		ApplicationPager.openDiscussionChatOnly(getActivity(), group);
	}
}
