/*
 * Lists the user's gifts, loaded by a GetGifts request with no extra parameters on every start and
 * on pull-to-refresh. Results come back through the subscribed listener and replace the adapter
 * contents, while a failure goes to the activity's error display. Tapping a row repackages the
 * gift's swag, creator, text and creation date into the bundle GiftDetailFragment reads in view
 * mode.
 */
package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserGift;
import com.obvomex.ObvoMex.ui.adapter.UserGiftsAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;

import java.util.List;

import org.joda.time.DateTime;

public class UserGiftsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG_GET_USER_GIFTS = "UserGiftsFragment_get_usergifts";

	/**
	 * A blank result hides the empty-state text in onCreateView instead of setting it as the
	 * list's empty view.
	 */
	protected String getNoContentText() {
		return getString(R.string.text_no_gifts);
	}

	// UI
	private ListView listView;
	private SwipeRefreshLayout swipeView;

	// Adapters
	private UserGiftsAdapter adapter;

	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(TAG_GET_USER_GIFTS);
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			// The spinner is stopped before the type check, so failures also end a
			// pull-to-refresh.
			swipeView.setRefreshing(false);
			RequestType requestType = response.getRequestType();
			switch (requestType) {
				case GetGifts:
					if (response.isSuccess()) {
						// For this request the response object is itself the list of gifts, which
						// is what the cast relies on.
						List<UserGift> userGifts = (List<UserGift>) response;
						// Clearing first means each refresh replaces the rows instead of appending
						// to them.
						adapter.clear();
						adapter.addAll(userGifts);
						adapter.notifyDataSetChanged();
					} else
						getBaseActivity().showResponseError(response);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_view, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// Pull-to-refresh sends the same request as onStart.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestUserGifts();
			}
		});
		swipeView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		adapter = new UserGiftsAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		TextView tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
		if (!StringUtils.isBlank(getNoContentText())) {
			tvNoContent.setVisibility(View.VISIBLE);
			tvNoContent.setText(getNoContentText());
			listView.setEmptyView(tvNoContent);
		} else
			tvNoContent.setVisibility(View.GONE);

		// 80 dp and 16 dp are converted to pixels; at a density of 2.0 this gives 160 px and 32
		// px. The same 80 dp pads the top of the empty text and sets the spinner's end position,
		// so the text sits below the spinner.
		int progressviewoffset = (int) (80 * getResources().getDisplayMetrics().density);
		int paddingText = (int) (16 * getResources().getDisplayMetrics().density);
		tvNoContent.setPadding(paddingText, progressviewoffset, paddingText, paddingText);
		// The first argument, false, turns off scaling of the spinner; it travels from 0 to the 80
		// dp offset.
		swipeView.setProgressViewOffset(false, 0, progressviewoffset);

		return view;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_mygifts);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration comes before the request so that the listener is in place when the result
		// arrives.
		AppDelegate.getAPIClient().registerListener(mApiListaner);
		requestUserGifts();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
	}

	private void requestUserGifts() {
		APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
		AppDelegate.getAPIClient().request(RequestType.GetGifts, requestBuilder.build(), TAG_GET_USER_GIFTS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserGift userGift = adapter.getItem(position);
		Bundle swagBundle = ConversionHelper.bundleFromObject(userGift.getSwag());
		Bundle userBundle = ConversionHelper.bundleFromObject(userGift.getCreatedBy());

		Bundle b = new Bundle();
		b.putBundle("swag", swagBundle);
		b.putBundle("from", userBundle);
		// False selects view mode, so GiftDetailFragment reads the date and message below and
		// needs no coin balance.
		b.putBoolean("send_gift_mode_enabled", false);
		// Stored as Joda's ISO-8601 string so that GiftDetailFragment can rebuild it with
		// DateTime.parse.
		b.putString("gift_date", new DateTime(userGift.getCreateDate()).toString());
		b.putString("gift_message", userGift.getText());

		getAppNavigator().onShowAppAction(AppNavigator.ACTION_SHOW_GIVE_GIFT, b);
	}
}
