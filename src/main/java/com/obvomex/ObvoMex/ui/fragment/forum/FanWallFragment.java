/*
 * Lists wall messages and lets the signed-in user buy time for a wall post with coins. onCreate
 * parses two string-array resources of "minutes:value" entries into maps from minutes to a label
 * and from minutes to a coin cost. The spinner shows the labels sorted by minutes, and the buy
 * button shows the selected cost. Buying checks the guest state, fetches the coin balance, then
 * either offers a coin purchase or requests the user's own wall message. The private API listener,
 * registered from onStart to onStop, sends that result to a new-post screen or an offer to extend,
 * and refreshes after an extension succeeds.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.FanWallPurchaseTypesAdapter;
import com.obvomex.ObvoMex.ui.adapter.WallMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.ObvoMexButton;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FanWallFragment extends BaseAPIListFragment<WallMessage> implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	/**
	 * Tags sent with the two requests this fragment issues; mApiListener subscribes to both in its
	 * init.
	 */
	private static final String TAG_GET_USER_WALLMESSAGE = "fanwall_fragment_get_user_wallmessage";
	private static final String TAG_UPDATE_WALL_MESSAGE = "fanwall_fragment_update_wallmessage"; 
	
	private ForumActivity forumActivity;
	private View mHeaderView;
	private ObvoMexButton btnBuy;
	private Spinner spnPurchaseType;
	
	/**
	 * Both maps are keyed by minutes: with an entry such as "30:10" in the cost array, key 30 maps
	 * to 10 coins, and the label array's entry for 30 supplies the spinner text.
	 */
	private HashMap<Integer, String> minutesTimeTextMap = new HashMap<Integer, String>();
	private HashMap<Integer, Integer> minutesCoinAmountMap = new HashMap<Integer, Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		String[] minutes_text_map = getResources().getStringArray(R.array.fanwall_time_in_minutes_text_map);
		String[] minutes_coin_amount_map = getResources().getStringArray(R.array.fanwall_time_in_minutes_coin_amount_map);
		
		// split(":") cuts at every colon and only the first two pieces are used; an entry without
		// a colon throws ArrayIndexOutOfBoundsException, a non-numeric minute throws
		// NumberFormatException, and a repeated minute keeps the last entry.
		for(String map : minutes_text_map){
			String minute = map.split(":")[0];
			String text  = map.split(":")[1];
			minutesTimeTextMap.put(Integer.valueOf(minute), text);
		}
		
		for(String map : minutes_coin_amount_map){
			String minutes = map.split(":")[0];
			String coinAmount = map.split(":")[1];
			minutesCoinAmountMap.put(Integer.valueOf(minutes), Integer.valueOf(coinAmount));
		}
	}
	
	@Override
	protected void setListHeader(){
		// Blank header row whose height is later set to the tab layout's measured height,
		// reserving that much room at the top of the list.
		mHeaderView = new View(getActivity());
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        getListView().addHeaderView(mHeaderView);
	}
	
	@Override
	protected String[] getBroadcastActions() {
		return new String[]{"com.obvomex.ObvoMex.intent.action.FANWALL_POSTS"};
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the buy and extend responses reach mApiListener
		// only while the fragment is started.
		AppDelegate.getAPIClient().registerListener(mApiListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListener);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem search = menu.findItem(R.id.search);
		// Requires the menu to already hold the search item, since findItem returns null
		// otherwise.
		search.setVisible(false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the hosting activity to be a ForumActivity.
		forumActivity = (ForumActivity)getActivity();
		if(forumActivity.getTabHostFragment() != null) {
			if(forumActivity.getTabHostFragment().tabLayout != null) {
				forumActivity.getTabHostFragment().tabLayout.setTabMode(TabLayout.MODE_FIXED);
			}
		}
		
		int padding = (int) getResources().getDimension(R.dimen.core_space_big);
		int padding_top = (int) getResources().getDimension(R.dimen.core_space_big_hiddenheader_bg);
		super.getNoContentTextView().setPadding(padding, padding_top, padding, padding);
		
		super.getListViewAdapter().notifyDataSetChanged();
		  
		super.getListView().setOnScrollListener(new EndlessScrollListener() {
			private int mLastFirstVisibleItem;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Compares the first visible index with the last one seen: going from 3 to 5
				// counts as scrolling down and hides the tab bar, 5 to 3 shows it, and an equal
				// index changes nothing.
				if (mLastFirstVisibleItem < firstVisibleItem) {
					if(forumActivity != null) 
						forumActivity.getTabHostFragment().hideTabsBar();
					Log.e("SCROLLING DOWN","TRUE");
				}
				if (mLastFirstVisibleItem > firstVisibleItem) {
					if(forumActivity != null) 
						forumActivity.getTabHostFragment().showTabsBar();
					Log.e("SCROLLING UP","TRUE");
				}
		    	mLastFirstVisibleItem = firstVisibleItem;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// When scrolling stops the tab bar is shown again, whatever the direction was.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
					if(forumActivity != null) 
						forumActivity.getTabHostFragment().showTabsBar();
			}
			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// isPagingEnabled returns false in this class, so no further page is ever
				// requested and the wall comes from one request.
				if (isPagingEnabled())
					request(true);
			}
		});
		
		if(forumActivity != null && forumActivity.getTabHostFragment() != null
				&& forumActivity.getTabHostFragment().tabLayout != null){
			ViewTreeObserver viewTreeObserver = forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
	        if (viewTreeObserver.isAlive())
	            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                	// The listener removes itself first so the header is sized only once,
	                	// after the tab layout's first layout pass.
	                	forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    
	                	// A tab bar measured at 48 px gives a 48 px blank header.
	                	mHeaderView.getLayoutParams().height = forumActivity.getTabHostFragment().tabLayout.getHeight();
	                }
	            });
		}
		
		//set list divider
		super.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.seperator)));
		// One-pixel divider in the separator colour.
		super.getListView().setDividerHeight(1);
		
		//instance wiring
		spnPurchaseType = (Spinner)view.findViewById(R.id.spnPurchaseType);
		btnBuy = (ObvoMexButton)view.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
		spnPurchaseType.setOnItemSelectedListener(this);
		
		// The spinner is filled before selecting index 0, and the selection listener is already
		// set, so the reported selection puts the first option's cost on the buy button.
		populatePurchaseTypes();
		spnPurchaseType.setSelection(0);
	}
	
	private void populatePurchaseTypes(){
		FanWallPurchaseTypesAdapter fanWallPurchaseTypesAdapter = new FanWallPurchaseTypesAdapter(getActivity());
		ArrayList<Integer> minutes= new ArrayList<Integer>();
		minutes.addAll(minutesTimeTextMap.keySet());
		// HashMap key order is unspecified, so the minutes are sorted to list the shortest
		// duration first.
		Collections.sort(minutes);
		for(Integer minute : minutes)
			fanWallPurchaseTypesAdapter.add(minutesTimeTextMap.get(minute));
		spnPurchaseType.setAdapter(fanWallPurchaseTypesAdapter);
	}
	
	@Override
	protected View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_fanwall, container, false);
	}
	
	@Override
	protected BaseListAdapter<WallMessage> createAdapter() {
		WallMessageAdapter listAdapter = new WallMessageAdapter(getActivity());
		return listAdapter;
	}
	
	@Override
	protected APIRequest.Builder getRequestBuilder() {
		return RequestBuilder.getBuilder();
	}
	
	@Override
	protected RequestType getRequestType() {
		return RequestType.GetWallMessages;
	}
	
	@Override
	protected boolean isPagingEnabled() {
		return false;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
		// Button text is the coin cost of the selected label, formatted by formatRelativeNumber.
		int coins = getPostRequiredCoins();
		btnBuy.setText(StringUtils.formatRelativeNumber(coins));
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}
	
	/**
	 * Reverse lookup from the selected cost back to minutes: it returns the first key whose cost
	 * matches in HashMap iteration order, so when two durations share a cost the choice depends on
	 * that order; no match throws.
	 */
	private int getPostDuration(){
		int requiredCoins = getPostRequiredCoins();
		
		for(int minutes : minutesCoinAmountMap.keySet()){
			int coinAmount = minutesCoinAmountMap.get(minutes);
			if(coinAmount == requiredCoins)
				return minutes;
		}
		
		throw new RuntimeException("coin amount "+requiredCoins+" is not defined");
	}

	/**
	 * Matches the spinner's selected label against the label map to find its minutes, then reads
	 * that key's cost; with the "30:10" example the label for 30 yields 10. Needs a selected item,
	 * and a label with no entry throws.
	 */
	private int getPostRequiredCoins(){
		String timeText = spnPurchaseType.getSelectedItem().toString();
		
		for(int minutes : minutesTimeTextMap.keySet()){
			String text = minutesTimeTextMap.get(minutes);
			if(text.equals(timeText)){
				int coinAmount = minutesCoinAmountMap.get(minutes);
				return coinAmount;
			}
		}
		
		throw new RuntimeException("text "+timeText+" is not defined");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBuy:
			requestUserWallPost();
			break;
		default:
			break;
		}
	}
	
	private void requestUserWallPost(){
		// Proceeds only when checkGuestUserWithWarning returns true; otherwise nothing is
		// requested.
		if(getBaseActivity().checkGuestUserWithWarning()){
			showProgressDialog(R.string.dialog_msg_wait);
			// Captured before the asynchronous balance call so the callback compares against the
			// cost shown when the button was pressed.
			final int requiredCoinAmount = getPostRequiredCoins();
			CoinManager.getUserBalanceAsync(new OnResultListener<Response>(){
				@Override
				public void onResult(Response result) {
					// Skips all UI work if the balance arrives after the fragment is no longer
					// alive.
					if(isAlive()){
						dismissProgressDialog();
						
						int coinBalance = CoinManager.getUserBalanceFromResponse(result);
						// A balance of 5 against a cost of 10 opens the dialog that offers to buy
						// coins instead of posting.
						if(coinBalance < requiredCoinAmount){
							// Falls back to "coins" unless the session client has a non-blank coin
							// name.
							String coinName = "coins";
							if(AppSession.getInstance().getObvoMexClient()!=null
									&& !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
								coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
								
							new AlertDialog.Builder(getActivity()).setCancelable(false)
								.setMessage(getString(R.string.message_not_enough_coin_balance, coinName, coinName))
								.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(getActivity(), ProfileActivity.class);
										// The action tells ProfileActivity to open its coin
										// purchase view.
										intent.setAction("show_purchase_coin");
										getActivity().startActivity(intent);
									}
								})
								.setNegativeButton(R.string.cancel, null)
								.create().show();	
						}else{
							Bundle bundle = new Bundle();
							// The bundle rides on the request as metadata and comes back through
							// getRequstMetadata in mApiListener; duration and cost are read again
							// from the spinner at this moment.
							bundle.putInt("duration_minutes", getPostDuration());
							bundle.putInt("required_coins", getPostRequiredCoins());
							bundle.putInt("current_coin_balance", coinBalance);
							
							APIRequest.Builder builder = RequestBuilder.getBuilder();
							// Asks for the main user's own wall message, keyed by that user's id.
							builder.setPathIds(AppSession.getInstance().getMainUser().getId());
							builder.setMetadata(bundle);
							
							AppDelegate.getAPIClient().request(
									RequestType.GetUserWallMessage, builder.build(), 
										FanWallFragment.TAG_GET_USER_WALLMESSAGE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds an update for the existing message's id, taking duration and cost from the current
	 * spinner selection and attaching them as metadata so the success branch can charge the cost.
	 */
	private void requestExtendWallPostDuration(WallMessage wallMessage, int durationMinutes, int requiredCoins){
		Bundle bundle = new Bundle();
		bundle.putInt("duration_minutes", getPostDuration());
		bundle.putInt("required_coins", getPostRequiredCoins());
		
		RequestBuilder.FanWallPostBuilder builder = RequestBuilder.getFanWallPostBuilder();
		builder.setPathIds(wallMessage.getId());
		// The API takes seconds, so 30 minutes is sent as 1800.
		builder.setDuration(TimeUnit.SECONDS.convert(getPostDuration(), TimeUnit.MINUTES));
		builder.setMetadata(bundle);
		
		showProgressDialog(R.string.dialog_msg_wait);
		
		AppDelegate.getAPIClient().request(
				RequestType.UpdateWallMessage, builder.build(), 
					FanWallFragment.TAG_UPDATE_WALL_MESSAGE);
	}
	
	//SECTION START: API wall message listener
	private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(FanWallFragment.TAG_GET_USER_WALLMESSAGE);
			addSubscription(FanWallFragment.TAG_UPDATE_WALL_MESSAGE);
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			// The progress dialog is dismissed for every response before branching, covering both
			// requests that showed it.
			dismissProgressDialog();
			RequestType requestType = response.getRequestType();
			// The bundle attached when the request was built, holding duration, cost and, for the
			// user-message request, the balance.
			final Bundle metadata = response.getRequstMetadata();
			
			switch (requestType) {
			
			case GetUserWallMessage:
				if(response.isSuccess()){
					final WallMessage wallMessage = (WallMessage)response;
					// A blank id means the user has no current post, so the new-discussion screen
					// opens in fan-wall mode with duration, cost and balance; otherwise the user
					// is asked whether to extend the existing post.
					if(StringUtils.isBlank(wallMessage.getId())){
						Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
						intent.putExtra("newdiscussion_fanwall_post", true);
						intent.putExtra("newdiscussion_fanwall_post_duration", metadata.getInt(
								"duration_minutes"));
						intent.putExtra("newdiscussion_fanwall_coin_amount", metadata.getInt(
								"required_coins"));
						intent.putExtra("newdiscussion_fanwall_coin_balance", metadata.getInt(
								"current_coin_balance"));
						startActivity(intent);
					}else{
						new AlertDialog.Builder(getActivity()).setCancelable(false)
							.setMessage(R.string.message_extend_fanwall_post_duration)
							.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestExtendWallPostDuration(wallMessage, 
											metadata.getInt("duration_minutes"),
											metadata.getInt("required_coins"));
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.create().show();
					}
				}else{
					getBaseActivity().showResponseError(response);
				}
				break;
				
			case UpdateWallMessage:
				if(response.isSuccess()){
					// Only after the server accepts the extension is the local balance lowered by
					// the cost from metadata and the list reloaded.
					int usedCoinAmount = metadata.getInt("required_coins");
					CoinManager.decrementUserBalanceAsync(usedCoinAmount, null);
					refresh();
				}else{
					getBaseActivity().showResponseError(response);
				}
				break;
				
			// Responses of any other request type are ignored here.
			default:
				break;
			}
		}
	}; 
	//SECTION END: API wall message listener
	
	@Override
	protected void onAPIResult(String tag, Response response) {
		// After the base class handles the list response, the loader view is hidden and an empty
		// result gets one placeholder row.
		super.onAPIResult(tag, response);
		getBaseActivity().getLoaderView().setVisibility(View.GONE);
		
		if(super.getAdapter().getCount() == 0)
		{
			// The default text names the client and the fan wall, using "the fan wall" when no
			// session client exists; a non-blank client fan-wall message replaces it.
			String titleFanWall = AppSession.getInstance().getObvoMexClient() != null
					? AppSession.getInstance().getObvoMexClient().getFanWallName() : "the fan wall";
			String feedMessage = "Be noticed by " + getString(R.string.client_name) + " by posting a message on " + titleFanWall + "!";
			if(AppSession.getInstance().getObvoMexClient()!=null
					&& !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getFan_wall_message()))
				feedMessage = AppSession.getInstance().getObvoMexClient().getFan_wall_message();
			
			// Placeholder message with a null id carrying the feed text, added so the list shows
			// an invitation instead of staying empty.
			WallMessage new_wall_object = new WallMessage(null, feedMessage, "",null,null);
			super.getAdapter().add(new_wall_object);
			super.getAdapter().notifyDataSetChanged();
		}
	}
}
