/*
 * Shows the users that a given user follows, titled Following, loaded through the base list
 * fragment with the GetUserFriends request for the user in the arguments. When that user is the
 * signed-in user, it also fetches their friends into a map for the adapter and turns on online
 * status display. Tapping an avatar loads the full user and opens the profile with a request code,
 * so returning reloads the list. Tapping a row opens the discussion group of that friend's last
 * public message, if there is one. Submitting a search in the options menu passes the query to the
 * host navigator as a user search.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FriendsAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.HashMap;
import java.util.List;

public class FriendsFragment extends BaseAPIListFragment<GuestUser> implements
		SearchView.OnQueryTextListener,AdapterView.OnItemClickListener,
        OnSubItemClickListener<GuestUser> {

	/**
	 * Passed when opening a profile; onActivityResult reloads the list when it comes back.
	 */
	private static final int REQUEST_CODE_DO_REFERSH = 100;
	private FriendsAdapter mAdapter;
	private AppNavigator mDelegate;
	
	private GuestUser user;
	
	public static final String EXTRA_USER_BUNDLE = "user_bundle";
    private SearchView searchView;
    private boolean loggedinUser;
    private MenuItem searchMenuItem;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent navigator takes precedence over the activity, and AppNavigator.NULL is the
		// fallback, so onQueryTextSubmit can call mDelegate without a null check.
		if (getParentFragment() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getParentFragment();
		} else if (getActivity() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getActivity();
		} else {
			mDelegate = AppNavigator.NULL;
		}
	}
	
	@Override
	protected String getNoContentText() {
		return getString(R.string.text_no_friends);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
		// The arguments must hold a bundled GuestUser; the next line reads its id.
		user = (GuestUser) ConversionHelper.objectFromBundle(getArguments());

        loggedinUser = user.getId().equals(AppSession.getInstance().getMainUser().getId());

        if(loggedinUser)
            getFriendsList();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		super.getListView().setBackgroundColor(Color.WHITE);
		super.getListView().setPadding(0, 0, 0, 0);
		super.getListView().setDivider(new ColorDrawable(0xffcccccc));
		super.getListView().setDividerHeight(1);
        super.getListView().setOnItemClickListener(this);
        FriendsAdapter friendsAdapter = (FriendsAdapter) super.getAdapter();
        // Online status is shown only when the list belongs to the signed-in user.
        friendsAdapter.setDisplayOnlineStatus(loggedinUser);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //show search view if it available
        inflater.inflate(R.menu.friends_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // The SearchView is the action view of the search menu item; searchMenuItem is kept so it
        // can be collapsed after a submit.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint("Search for username");
        searchView.setOnQueryTextListener(this);
    }
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.text_following);
	}
	
	@Override
	public final void onDetach() {
		super.onDetach();
		mDelegate = AppNavigator.NULL;
	}
	
	private void showProfilePage(Bundle user){
		ApplicationPager.openProfile(getActivity(), user);
	}
	
	
	private void showDiscussionChat(Bundle group){
		
		Bundle bundle = new Bundle();
		bundle.putBundle("group", group);
		
		ApplicationPager.openDiscussionChatOnly(getActivity(), bundle);
	}
	
	protected BaseListAdapter<GuestUser> createAdapter() {
		FriendsAdapter mAdapter = new FriendsAdapter(getActivity());
		mAdapter.setOnSubItemClickListener(this);
		this.mAdapter = mAdapter;
		return mAdapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		// The listed user's id goes into the request path.
		builder.setPathIds(user.getId());
		
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		 AppSession.getInstance().getMainUser();
		 return RequestType.GetUserFriends;
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	public void onClick(View v, GuestUser friend, int position) {
		switch (v.getId()) {
		case R.id.user_imageview:
			
			// The full user is fetched before opening the profile. isAlive() stops a callback that
			// arrives after the fragment is gone from touching it.
			RestContext.getUserAsync(friend.getId(), new OnResultListener<Response>() {
				
				@Override
				public void onResult(Response result) {
                    if(isAlive()){

                        if(result.isSuccess()) {
                            MainUser user = (MainUser) result;
                            ApplicationPager.openProfile(getActivity(), user.toBundle(), FriendsFragment.this, REQUEST_CODE_DO_REFERSH);
                        }
                        else
                            getBaseActivity().showResponseError(result);

                    }
				}
			});
			
			break;

		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        GuestUser friend = getAdapter().getItem(position);

        // Only opens a chat when the last public message has a group with a non-empty id; a friend
        // with no public message makes the tap do nothing.
        if(friend.getLastPublicMessage() != null && friend.getLastPublicMessage().getGroup() != null
                && !TextUtils.isEmpty(friend.getLastPublicMessage().getGroup().getId())){
            // Builds a local group object from the message's group so the chat screen can be
            // opened from its bundle.
            UserDiscussionGroup group = new UserDiscussionGroup();
            group.setObjectId(friend.getLastPublicMessage().getGroup().getId());
            group.setName(friend.getLastPublicMessage().getGroup().getName());
            group.setCreatedBy(friend.getLastPublicMessage().getGroup().getCreatedBy().getUsername());
            // showDiscussionChat wraps this bundle under the "group" key before opening the chat.
            showDiscussionChat(group.toBundle());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchView.clearFocus();

        // Collapses the search item so the search box closes once the query is handed off.
        MenuItemCompat.collapseActionView(searchMenuItem);

        Bundle args = new Bundle();
        args.putString("search_query",s);
        // The query goes under "search_query" to the navigator found in onAttach, which handles
        // the user search action.
        mDelegate.onShowAppAction(AppNavigator.ACTION_USER_SEARCH, args);

        // Returning true marks the submit as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to the SearchView's default handling, so nothing is
        // filtered while typing.
        return false;
    }

    private void getFriendsList(){
        RestContext.getFriendsAsync(user.getId(), new OnResultListener<Response>() {

            @Override
            public void onResult(Response result) {
                if(result.isSuccess()){
                    List<GuestUser> friendsList = (List<GuestUser>) result;

                    // A new map is built on each success and replaces whatever the adapter held
                    // before, rather than being merged into it.
                    HashMap<String, String> friendsMap = new HashMap<String, String>();

                    for (int i = 0; i < friendsList.size(); i++) {
                        friendsMap.put(friendsList.get(i).getId(), friendsList.get(i).getUsername());
                    }

                    mAdapter.setOnFriendsStatus(friendsMap);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DO_REFERSH) {
            // Reloads the list for this request code whatever the result code, so changes made on
            // the profile page appear.
            refresh();
        }

    }
}
