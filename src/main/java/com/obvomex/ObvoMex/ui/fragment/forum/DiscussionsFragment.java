package com.obvomex.ObvoMex.ui.fragment.forum;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;

/**
 * The community's discussions (the groups feed), the first tab of {@link com.obvomex.ObvoMex.ui.activity.ForumActivity};
 * a search of them is a {@link DiscussionSearchFragment}.
 */
public class DiscussionsFragment extends DiscussionSearchFragment {

	@Override
	protected String getNoContentText() {
		return getString(R.string.discussions_fragment_no_content);
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		return RequestBuilder.getPageBuilder();
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetAllGroups;
	}
}
