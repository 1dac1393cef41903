/*
 * Shows a paged list of the followers of the user passed in the fragment arguments, and lets the
 * signed-in user follow or unfollow them from that list. The base list fragment loads the pages
 * using the request type and builder given here. When the listed user is the signed-in user,
 * onCreate also fetches that user's friends into friendsMap, which the adapter uses to mark each
 * row. A follow button click sends FollowUser or UnfollowUser with the row's user bundled as
 * request metadata. The listener, registered only between onStart and onStop, reads that metadata
 * back to update friendsMap and the row's friend status.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.GuestUser.FriendStatus;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FollowersAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.HashMap;
import java.util.List;

public class FollowersFragment extends BaseAPIListFragment<GuestUser> implements
		OnSubItemClickListener<GuestUser> {

	/**
	 * Used both when sending follow and unfollow requests and as the listener's subscription, so
	 * those results reach mApiListener.
	 */
	private static final String TAG_API_LISTENER = "followers_fragment_api_listener";
	/**
	 * Passed when opening a profile from an avatar; onActivityResult reloads the list when this
	 * code comes back.
	 */
	private static final int REQUEST_CODE_DO_REFERSH =100;
	
	private AppNavigator mDelegate;
	
	private FollowersAdapter mAdapter;
	
	private GuestUser user;
	
	/**
	 * Maps user id to username for the accounts the signed-in user follows. It is filled by
	 * getFriendsList, changed by follow and unfollow results, and handed to the adapter as a whole
	 * each time.
	 */
	private HashMap<String, String> friendsMap = new HashMap<String, String>();
	
	/**
	 * True only when the listed user's id equals the session's main user id. It decides whether
	 * friends are fetched and whether follow buttons show.
	 */
	private boolean loggedinUser;
	
	private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
		
		@Override
		protected void init() {
			super.init();
			addSubscription(TAG_API_LISTENER);
		}
		
		@Override
		protected void onAPIResult(String tag, Response response) {
			
			// Dismissed for every result, success or not, because onClick shows the dialog before
			// each follow or unfollow request.
			dismissProgressDialog();
			
			switch (response.getRequestType()) {
			case FollowUser:
				if (response.isSuccess()) {
					// The metadata is the bundle that followUser attached, so the listener gets
					// back the user the request was about without reading the response body.
					GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(response.getRequstMetadata());
					friendsMap.put(user.getId(), user.getUsername());
					updateFollowingStatus(user, FriendStatus.FriendStatusIFollow);
				}else{
					getBaseActivity().showResponseError(response);
				}
			 break;
			 
			case UnfollowUser:
				if (response.isSuccess()) {
					GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(response.getRequstMetadata());
					if(friendsMap.containsKey(user.getId()))
						friendsMap.remove(user.getId());
					
					// After an unfollow the row becomes TheyFollow rather than a neutral status,
					// because every row here is someone who follows the listed user.
					updateFollowingStatus(user, FriendStatus.FriendStatusTheyFollow);
					
				}else{
					getBaseActivity().showResponseError(response);
				}
			 break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected String getNoContentText() {
		return getString(R.string.text_no_followers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments must hold a bundled GuestUser; its id is read on the next line.
		user = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
		
		loggedinUser = user.getId().equals(AppSession.getInstance().getMainUser().getId());
		
		if(loggedinUser)
			getFriendsList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Listener is registered only while started, so results that arrive while stopped are not
		// handled here.
		AppDelegate.getAPIClient().registerListener(mApiListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that is a navigator takes precedence over the activity. Otherwise
		// AppNavigator.NULL is used, so mDelegate is never null.
		if (getParentFragment() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getParentFragment();
		} else if (getActivity() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getActivity();
		} else {
			mDelegate = AppNavigator.NULL;
		}
	}

	@Override
	protected BaseListAdapter<GuestUser> createAdapter() {
		FollowersAdapter mAdapter = new FollowersAdapter(getActivity());
		mAdapter.setOnSubItemClickListener(this);
		// Keeps a typed reference so setOnFriendsStatus can be called later from the result
		// callbacks.
		this.mAdapter = mAdapter;
		return mAdapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		
		APIRequest.Builder builder = RequestBuilder.getPageBuilder();
		// Page requests carry the listed user's id in the path.
		builder.setPathIds(user.getId());
		
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetUserFollowers;
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_followers);
	}
	
	@Override
	public final void onDetach() {
		super.onDetach();
		// Resets to the NULL navigator so the field does not keep the detached host.
		mDelegate = AppNavigator.NULL;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		super.getListView().setBackgroundColor(Color.WHITE);
		super.getListView().setPadding(0, 0, 0, 0);
		super.getListView().setDivider(new ColorDrawable(0xffcccccc));
		super.getListView().setDividerHeight(1);
		
		FollowersAdapter followersAdapter = (FollowersAdapter) super.getAdapter();
		// Follow buttons appear only on the signed-in user's own follower list.
		followersAdapter.setDisplayFollowButton(loggedinUser);
	}
	
	private void showProfilePage(Bundle user){
		ApplicationPager.openProfile(getActivity(), user);
	}
	
	
	private void showDiscussionChat(Bundle group){
		
		Bundle bundle = new Bundle();
		bundle.putBundle("group", group);
		
		ApplicationPager.openDiscussionChatOnly(getActivity(), bundle);
	}

	@Override
	public void onClick(View v, final GuestUser item, int position) {

		switch (v.getId()) {
		case R.id.user_imageview:
			// The full user is fetched first because the profile is opened from a MainUser bundle.
			// isAlive() skips the work if the fragment is gone when the callback runs.
			RestContext.getUserAsync(item.getId(), new OnResultListener<Response>() {
				
				@Override
				public void onResult(Response result) {
					if(isAlive()){
						
						if(result.isSuccess()){
							MainUser user = (MainUser) result;
							ApplicationPager.openProfile(getActivity(), user.toBundle(), FollowersFragment.this, REQUEST_CODE_DO_REFERSH);
						}
						else
							getBaseActivity().showResponseError(result);
					}
				}
			});
			
			break;
		case R.id.btnFollow:
			// Closed in mApiListener.onAPIResult once the follow or unfollow result arrives.
			showProgressDialog(R.string.dialog_msg_wait);
			followUser(item);
			break;

		default:
			break;
		}
	
	}
	
	private void followUser(GuestUser user){
		
		FriendStatus friendStatus = user.getFriendStatus();
		
		// Friends or IFollow sends UnfollowUser, and any other status sends FollowUser. For
		// example, a TheyFollow row sends FollowUser; on success it becomes IFollow, so the next
		// click sends UnfollowUser.
		if(friendStatus == FriendStatus.FriendStatusFriends || friendStatus == FriendStatus.FriendStatusIFollow){
			
			com.obvomex.ObvoMex.api.model.request.APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
			reqstBuilder.setPathIds(user.getId());
			// The user bundle rides along as metadata so onAPIResult can tell which row to update.
			reqstBuilder.setMetadata(user.toBundle());
			
			AppDelegate.getAPIClient().request(RequestType.UnfollowUser,
					reqstBuilder.build(), TAG_API_LISTENER);
			
		}else{
			
			com.obvomex.ObvoMex.api.model.request.APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
			reqstBuilder.setPathIds(user.getId());
			reqstBuilder.setMetadata(user.toBundle());
			
			AppDelegate.getAPIClient().request(RequestType.FollowUser,
					reqstBuilder.build(), TAG_API_LISTENER);
		}
		
	}

	private void updateFollowingStatus(GuestUser user , FriendStatus friendStatus){
		// Scans every loaded row and updates each one whose id matches, not only the first.
		for (int i = 0; i < getAdapter().getCount(); i++) {
			
			GuestUser u = getAdapter().getItem(i);
			
			if(u.getId().equals(user.getId())){
				u.setFriendStatus(friendStatus);
			}
		}
		// Hands the adapter the updated map before redrawing so the button states match the new
		// friend statuses.
		mAdapter.setOnFriendsStatus(friendsMap);
		getAdapter().notifyDataSetChanged();
	}
	
	private void getFriendsList(){
		// On failure nothing happens: the map stays as it was and no error is shown.
		RestContext.getFriendsAsync(user.getId(), new OnResultListener<Response>() {
			
			@Override
			public void onResult(Response result) {
				if(result.isSuccess()){
					
					List<GuestUser> friendsList = (List<GuestUser>) result;
					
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
		// Reloads for this request code whatever the result code, so changes made on the profile
		// page appear in the list.
		if(requestCode == REQUEST_CODE_DO_REFERSH)
		{
			refresh();
		}
		
	}

}
