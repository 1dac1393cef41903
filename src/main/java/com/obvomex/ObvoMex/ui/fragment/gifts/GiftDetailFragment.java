/*
 * Shows a single gift in one of two modes, chosen by the "send_gift_mode_enabled" argument. In
 * send mode, reached from BrowseGiftsFragment, it shows the price, the coin balance and a message
 * box, and the send button posts an AddUserGift request; on success the stored balance is
 * decremented, then a confirmation is shown, the profile opens and a "Coins Spent" analytics event
 * is recorded. In view mode, reached from UserGiftsFragment, it shows the sender, the message and
 * the relative date of a gift, with buttons to reply by browsing gifts or to open a conversation.
 * Arguments are read once in onCreate, and both onCreateView and the options menu depend on the
 * fields set there.
 */
package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;

import java.util.HashMap;

import org.joda.time.DateTime;

public class GiftDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tag on the AddUserGift request and the listener's only subscription.
	 */
	private static final String TAG_ADD_USER_GIFT = "givegiftfragment_add_user_gift";

	/**
	 * Argument key shared with BrowseGiftsFragment, which puts the balance under it.
	 */
	public static final String EXTRA_COINS = "givegift_coins";
	public static final String EXTRA_COIN_ID = "givegift_coin_id";

	private Button btnSendGift;
	private Button btnStartDiscussion;

	private ImageView ivGiftIcon;
	private ImageView ivUserPicture;

	private TextView tvGiftName;
	private TextView tvGiftCost;
	private TextView tvGiftInfo;
	private TextView tvMessage;
	private TextView tvGiftDate;
	private EditText etMessage;
	private ImageView ivCoin;
	private RelativeLayout userInfoLayout;

	private GuestUser giftUser;
	private SimpleSwagContent swagContent;

	private int coinsBalance;
	/**
	 * Set in onCreate, it decides which fields get filled: coinsBalance only in send mode,
	 * giftMessage and giftDate only in view mode.
	 */
	private boolean sendGiftMode;
	private String giftMessage;
	private DateTime giftDate;

	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(TAG_ADD_USER_GIFT);
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			// Closes the dialog opened by addUserGift, whether or not the request succeeded.
			dismissProgressDialog();
			RequestType requestType = response.getRequestType();
			switch (requestType) {
				case AddUserGift:
					if (response.isSuccess()) {
						// The balance is decremented by the gift's price first; the confirmation,
						// navigation and analytics run only inside the decrement callback, and are
						// skipped if the fragment is no longer alive by then.
						CoinManager.decrementUserBalanceAsync(swagContent.getPrice(), new OnResultListener<Response>() {
							@Override
							public void onResult(Response result) {
								if (!isAlive()) return;
								showWarning(R.string.message_sent_gift_to_user);
								getAppNavigator().onShowAppAction(AppNavigator.ACTION_PROFILE, null);
								HashMap<String, Object> props = new HashMap<String, Object>();
								props.put("Community", AppSession.getInstance().getCommunity().getName());
								// swagContent is still set here because it is only assigned in
								// onCreate, so the recorded amount matches the price that was
								// decremented.
								props.put("Amount Coins", swagContent.getPrice());
								props.put("Type", "give_gift");
								AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
							}
						});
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

		// The value is unboxed into a boolean, so the argument must hold a Boolean; both callers
		// shown here put one.
		sendGiftMode = (Boolean) getArgument("send_gift_mode_enabled");

		Bundle fromUserBundle = (Bundle) getArgument("from");
		Bundle swagBundle = (Bundle) getArgument("swag");

		giftUser = (GuestUser) ConversionHelper.objectFromBundle(fromUserBundle);
		swagContent = (SimpleSwagContent) ConversionHelper.objectFromBundle(swagBundle);

		if (sendGiftMode) {
			// 0 is given as the fallback when no balance was passed.
			coinsBalance = (Integer) getArgument(EXTRA_COINS, Integer.valueOf(0));
		} else {
			giftMessage = (String) getArgument("gift_message");
			// UserGiftsFragment writes this date with Joda's DateTime.toString, an ISO-8601 string
			// that DateTime.parse reads back.
			giftDate = DateTime.parse(getArgument("gift_date").toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AppDelegate.getAPIClient().registerListener(mApiListaner);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The coin count appears only in send mode and shows the balance passed in the arguments;
		// it is not refreshed here.
		if (sendGiftMode) {
			inflater.inflate(R.menu.give_gift_menu, menu);
			MenuItem coinsMenuItem = menu.findItem(R.id.action_user_coins);
			if (coinsMenuItem != null && coinsMenuItem.getActionView() != null) {
				ImageView imgCoins = (ImageView) coinsMenuItem.getActionView().findViewById(R.id.imgCoin);
				if (AppSession.getInstance().getObvoMexClient() != null)
					ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
							imgCoins);
				TextView tvCoinCount = (TextView) coinsMenuItem.getActionView().findViewById(R.id.tvCoinCount);
				// Fills the action view straight away because coinsBalance was already set in
				// onCreate, which runs before the menu is built.
				tvCoinCount.setText(StringUtils.formatRelativeNumber(coinsBalance));
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_givegift, container, false);
		btnSendGift = (Button) view.findViewById(R.id.btnSendGift);
		btnStartDiscussion = (Button) view.findViewById(R.id.btnStartDiscussion);
		tvGiftName = (TextView) view.findViewById(R.id.tvGiftName);
		tvGiftCost = (TextView) view.findViewById(R.id.tvGiftCost);
		etMessage = (EditText) view.findViewById(R.id.etMessage);
		ivGiftIcon = (ImageView) view.findViewById(R.id.ivGiftIcon);
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		userInfoLayout = (RelativeLayout) view.findViewById(R.id.userInfoLayout);
		ivUserPicture = (ImageView) view.findViewById(R.id.ivUserPicture);
		tvGiftInfo = (TextView) view.findViewById(R.id.tvGiftInfo);
		tvGiftDate = (TextView) view.findViewById(R.id.tvGiftDate);
		ivCoin = (ImageView) view.findViewById(R.id.imgCoin);

		btnSendGift.setOnClickListener(this);
		btnStartDiscussion.setOnClickListener(this);

		// Both modes show the gift's title, price text and icon, so swagContent must have been
		// restored in onCreate.
		tvGiftName.setText(swagContent.getTitle());
		tvGiftCost.setText(StringUtils.formatRelativeNumber(swagContent.getPrice()));
		ImageHelper.displayBadgeImage(swagContent.getImgUrl(), ivGiftIcon);
		if (AppSession.getInstance().getObvoMexClient() != null)
			ImageHelper
					.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), ivCoin);

		String sendGiftText;
		if (sendGiftMode) {
			tvGiftCost.setVisibility(View.VISIBLE);
			etMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.GONE);

			// The button label is a format string filled with the recipient's username, with its
			// first letter capitalized.
			sendGiftText = String.format(getString(R.string.button_send_gift),
					StringUtils.capitalizeFirstLetter(giftUser.getUsername()));
			btnStartDiscussion.setVisibility(View.GONE);
		} else {
			tvGiftCost.setVisibility(View.GONE);
			// The coin icon is hidden only in view mode; in send mode it keeps its layout
			// visibility next to the price.
			ivCoin.setVisibility(View.GONE);
			etMessage.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.VISIBLE);

			tvMessage.setText(giftMessage);
			String userGiftInfo = getString(R.string.text_user_gift_info,
					StringUtils.capitalizeFirstLetter(giftUser.getUsername()), swagContent.getTitle());

			ImageHelper.displayAvatarImage(giftUser.getThumbImgUrl(), ivUserPicture);
			// Html.fromHtml lets markup in the string resource render in the info line.
			tvGiftInfo.setText(Html.fromHtml(userGiftInfo));
			// toDate converts the Joda DateTime to the java.util.Date that DateUtils takes.
			tvGiftDate.setText(DateUtils.timeDiffBetweenNow(giftDate.toDate()));

			btnStartDiscussion.setText(getString(R.string.start_discussion_with));
			btnStartDiscussion.setVisibility(View.VISIBLE);

			sendGiftText = getString(R.string.text_reply_with_gift);
		}

		btnSendGift.setText(sendGiftText);
		return view;
	}

	@Override
	protected CharSequence getTitle() {
		// In view mode the title is the gift's name rather than the fixed enter-message title.
		return sendGiftMode ? getString(R.string.title_enter_message) : swagContent.getTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSendGift:
				// In view mode the same button becomes a reply, opening the gift browser with the
				// other user's bundle as its arguments.
				if (sendGiftMode) {
					addUserGift();
				} else
					getAppNavigator().onShowAppAction(AppNavigator.ACTION_BROWSE_GIFTS, giftUser.toBundle());
				break;

			case R.id.btnStartDiscussion:
				ApplicationPager.openConversationChat(getActivity(), giftUser.toBundle());
				break;
		}
	}

	private void addUserGift() {
		showProgressDialog(R.string.dialog_msg_wait);
		RequestBuilder.AddUserGiftBuilder builder = new RequestBuilder.AddUserGiftBuilder();
		// Path ids are the user's id then the gift's id; the message is sent as typed and may be
		// empty.
		builder.setPathIds(giftUser.getId(), swagContent.getId());
		builder.setMessage(etMessage.getText().toString());
		AppDelegate.getAPIClient().request(RequestType.AddUserGift, builder.build(), TAG_ADD_USER_GIFT);
	}
}
