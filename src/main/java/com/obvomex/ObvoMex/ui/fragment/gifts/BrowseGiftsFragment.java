/*
 * Shows a grid of gifts from the API that the user can pick to give to the GuestUser passed in the
 * arguments, and checks each pick against the user's coin balance. onStart registers the API
 * listener, starts an asynchronous balance lookup that fills the coins menu item and stores the
 * balance, then requests the gifts; onStop unregisters the listener. GetSwags results come back
 * through the listener, are sorted and replace the adapter contents. A tap either offers a jump to
 * the coins screen when the price is above the balance, or bundles the gift, the guest user and
 * the balance for the give-gift screen.
 */
package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.ui.adapter.GiftsAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;

import java.util.Collections;

public class BrowseGiftsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Used both as the listener's subscription in init and as the tag sent with every GetSwags
	 * request.
	 */
	private static final String TAG_API_LISTENER = BrowseGiftsFragment.class.getSimpleName();

	private SwipeRefreshLayout swipeView;

	private GridView gridView;
	private GiftsAdapter mAdapter;
	private MenuItem coinsMenuItem;
	private MenuItem searchMenuItem;

	private GuestUser giftUser;
	/**
	 * Set only by the balance callback in onStart and stays 0 until it runs, so until then any
	 * gift priced above 0 takes the not-enough-coins path.
	 */
	private int userCoinBalance;

	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(TAG_API_LISTENER);
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			// Both progress indicators are stopped before the request type is checked, so a failed
			// response also ends the pull-to-refresh spinner.
			dismissProgressDialog();
			swipeView.setRefreshing(false);
			RequestType requestType = response.getRequestType();
			switch (requestType) {
				case GetSwags:
					if (response.isSuccess()) {
						ResponseList<SwagContent> items = (ResponseList<SwagContent>) response;
						// Sorts by SwagContent's own compareTo ordering before the items reach the
						// grid.
						Collections.sort(items);

						// Clearing before addAll replaces the contents, so repeated refreshes do
						// not duplicate gifts.
						mAdapter.clear();
						mAdapter.addAll(items);
						mAdapter.notifyDataSetChanged();
					} else
						getBaseActivity().showResponseError(response);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The guest user comes from the arguments and is later passed on unchanged under the
		// "from" key when a gift is tapped.
		giftUser = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid_view, container, false);
		gridView = (GridView) view.findViewById(android.R.id.list);
		swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestGifts();
			}
		});

		gridView.setOnItemClickListener(this);
		// The adapter and swipe view are created here, and the listener that writes to them is
		// registered only in onStart, which runs after the view exists.
		mAdapter = new GiftsAdapter(getActivity());
		gridView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
		// Registration comes before requestGifts at the end of onStart, so the listener is in
		// place when the gift result arrives.
		AppDelegate.getAPIClient().registerListener(mApiListaner);

		CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				// The callback can arrive after the fragment is gone or before the options menu is
				// built; in either case the balance is not stored and userCoinBalance keeps its
				// previous value.
				if (!isAlive() || coinsMenuItem == null || coinsMenuItem.getActionView() == null) return;

				ImageView imgCoins = (ImageView) coinsMenuItem.getActionView().findViewById(R.id.imgCoin);
				if (AppSession.getInstance().getObvoMexClient() != null)
					ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
							imgCoins);

				TextView tvCoinCount = (TextView) coinsMenuItem.getActionView().findViewById(R.id.tvCoinCount);

				// This stored value is what onItemClick compares prices against and passes on as
				// EXTRA_COINS.
				userCoinBalance = CoinManager.getUserBalanceFromResponse(result);
				tvCoinCount.setText(StringUtils.formatRelativeNumber(userCoinBalance));
			}
		});

		requestGifts();
	}

	private void requestGifts() {
		RequestBuilder.SwagBuilder request = new RequestBuilder.SwagBuilder();
		request.setType(6);
		request.setStatus(1);
		// Called from onStart and from pull-to-refresh; the tag routes the result to mApiListaner.
		AppDelegate.getAPIClient().request(RequestType.GetSwags, request.build(), TAG_API_LISTENER);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so each start-stop cycle registers the listener
		// once.
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.browse_gifts_menu, menu);
		// Kept so that the balance callback can fill the action view; until the menu is built this
		// stays null and the callback skips its update.
		coinsMenuItem = menu.findItem(R.id.action_user_coins);
		searchMenuItem = menu.findItem(R.id.action_search);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_browse_gifts);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final SwagContent swagContent = mAdapter.getItem(position);

		// Only a strictly higher price blocks the gift: a price of 50 with a balance of 30 shows
		// the dialog, while a price of 30 with a balance of 30 goes on to the give-gift screen.
		if (swagContent.getPrice() > userCoinBalance) {
			String coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
			new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setMessage(getString(R.string.message_not_enough_coin_balance, coinName, coinName))
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getAppNavigator().onShowAppAction(AppNavigator.ACTION_USER_COINS, null);
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
		} else {
			Bundle swagBundle = ConversionHelper.bundleFromObject(swagContent);
			Bundle guestUserBundle = ConversionHelper.bundleFromObject(giftUser);

			// These keys are the ones GiftDetailFragment.onCreate reads; a send mode of true makes
			// it read the coin count rather than a gift date and message.
			Bundle b = new Bundle();
			b.putBundle("from", guestUserBundle);
			b.putBundle("swag", swagBundle);
			b.putBoolean("send_gift_mode_enabled", true);
			b.putInt(GiftDetailFragment.EXTRA_COINS, userCoinBalance);
			super.getAppNavigator().onShowAppAction(AppNavigator.ACTION_SHOW_GIVE_GIFT, b);
		}
	}
}
