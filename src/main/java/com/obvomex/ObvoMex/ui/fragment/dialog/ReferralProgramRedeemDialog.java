/*
 * Shows a full-screen, non-cancelable referral prompt where the user types the username of whoever
 * referred them, then either skips or claims the referral reward. onCreateView styles the window,
 * wires the submit button, the keyboard Done/Enter action and the back key, and fills texts from
 * AppDelegate values, which also stores coinValue for later use. Empty input or the back key leads
 * to a skip confirmation shown one at a time. A name other than the user's own is looked up; on
 * success an async chain credits the current user, credits the referrer, records an interaction,
 * follows the referrer and dismisses the dialog. A loader view covers the form while lookup and
 * chain run.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ErrorResponse;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.InteractionUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.UUID;

import org.joda.time.DateTime;

public class ReferralProgramRedeemDialog extends DialogFragment implements
		View.OnClickListener {
	private Context context;
	private EditText userName;
	private View loaderView;
	private RelativeLayout handleButtonLayout;
	private TextView handleLayoutText;
	/**
	 * Primary color read once in initView; it must be loaded before the button and edit text
	 * backgrounds are built, since both paint with it.
	 */
	private int appColor;
	/**
	 * Reward amount, set only when the note text is built in applyFontAndText and later used both
	 * for the current user's reward and the referrer's balance increment.
	 */
	private int coinValue;
	/**
	 * True while a skip confirmation is on screen, so repeated triggers do not stack several
	 * confirmation dialogs.
	 */
	private boolean alreadyAsked;
	/**
	 * Tag passed with the follow request so the API client can route its result to a listener
	 * registered under this name.
	 */
	private String TAG_API_LISTENER = "referral_program_api_listener";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStyle();
		context = getActivity();
		View rootView = inflater.inflate(R.layout.dialog_referral_program,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void setStyle() {
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Theme_Dialog_referral_program);
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Together with the back-key listener in initView, this leaves the dialog closable only
		// through the skip confirmation or a completed referral.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initView(View rootView) {
		// Loaded first because setBackground and setEditText below both read appColor.
		appColor = context.getResources().getColor(R.color.obvomex_primary_color);
		loaderView = rootView.findViewById(R.id.loaderView);
		// Raised above its siblings so that, when shown, the loader covers the form.
		loaderView.bringToFront();
		handleLayoutText = (TextView) rootView
				.findViewById(R.id.d_referral_button_submit);
		handleLayoutText.setBackgroundColor(0);
		handleButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.d_referral_button_submit_layout);
		handleButtonLayout.setOnClickListener(this);
		setBackground(handleButtonLayout);
		rootView.findViewById(R.id.arrow).bringToFront();
		// Must run before applyFontAndText, which sets a typeface on userName and would fail on a
		// null field otherwise.
		setEditText(rootView);
		applyFontAndText(rootView);
		getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				// A dialog key listener receives both the down and up events of one back press, so
				// askForSkipSurity runs twice; alreadyAsked keeps that to a single confirmation.
				// Returning true stops the default back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					askForSkipSurity();
					handled = true;
				}
				return handled;
			}
		});

	}

	private void setBackground(RelativeLayout handleButtonLayout) {
		handleButtonLayout.setBackgroundColor(appColor);
		handleButtonLayout
				.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
		// The cast relies on the rounded-corner resource being a shape drawable; setColor then
		// recolors its fill while keeping the corners.
		GradientDrawable drawable = (GradientDrawable) handleButtonLayout
				.getBackground();
		drawable.setColor(appColor);

	}

	private void applyFontAndText(View rootView) {
		if (context != null) {
			Typeface fontLight = Typeface.createFromAsset(
					context.getAssets(), "font/Helvetica_Light.otf");
			Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
					"font/Helvetica_Bold.otf");
			TextView dialogTitle = (TextView) rootView
					.findViewById(R.id.d_referral_text_title);
			TextView dialogNote = (TextView) rootView
					.findViewById(R.id.d_referral_text_note);
			setText(dialogTitle, R.string.referrral_popup_title_text,
					getReferralComunityName());
			setText(dialogNote, R.string.referrral_popup_note_text,
					getReferralCoinValue(), getReferralCoinName());
			((TextView) rootView.findViewById(R.id.d_referral_text_message))
					.setTypeface(fontBold);
			dialogNote.setTypeface(fontBold);
			dialogTitle.setTypeface(fontBold);
			handleLayoutText.setTypeface(fontBold);
			userName.setTypeface(fontLight);
		}
	
	}

	private String getReferralCoinName() {
		return AppDelegate.getInstance().getReferralCoinName();
	}

	private String getReferralComunityName() {
		String referralCommunityName = AppDelegate.getInstance()
				.getReferralCommunityName();
		// A community named "Runners" is shown as "Runners!".
		return referralCommunityName + "!";

	}

	private String getReferralCoinValue() {
		// Side effect: stores the amount in coinValue, which rewardPoint later sends.
		coinValue = AppDelegate.getInstance().getReferralCoin();
		return AppUtils.getFormattedNumber(coinValue);

	}

	private void setText(TextView textView, int stringId, String... data) {
		Resources res = getResources();
		// The strings in data fill the resource's format placeholders in order, and Html.fromHtml
		// then renders any markup in the result.
		String text = String.format(res.getString(stringId), data);
		textView.setText(Html.fromHtml(text));
	}

	private void setEditText(View rootView) {
		userName = (EditText) rootView
				.findViewById(R.id.d_referral_edit_user_name);
		userName.clearFocus();
		setEditTextBackground(userName);
		addTextWatcher();
		handleDoneButton();
	}

	private void setEditTextBackground(EditText userName) {
		int bgColorUserName = Color.parseColor("#E6E8EA");
		// only the left border uses the app color
		ColorDrawable leftBorder = new ColorDrawable(appColor);
		ColorDrawable topBorder = new ColorDrawable(bgColorUserName);
		ColorDrawable rightBorder = new ColorDrawable(bgColorUserName);
		ColorDrawable bottomBorder = new ColorDrawable(bgColorUserName);
		ColorDrawable background = new ColorDrawable(bgColorUserName);

		Drawable[] layers = { leftBorder, topBorder,
				rightBorder, bottomBorder, background };

		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// Every layer after the first starts 10 pixels in from the left, so only a 10-pixel strip
		// along the left edge keeps the first layer's color visible, while the gray layers cover
		// the rest.
		layerDrawable.setLayerInset(0, 0, 0, 4, 0);
		layerDrawable.setLayerInset(1, 10, 0, 0, 10);
		layerDrawable.setLayerInset(2, 10, 10, 0, 0);
		layerDrawable.setLayerInset(3, 10, 10, 10, 0);
		layerDrawable.setLayerInset(4, 10, 10, 10, 10);
		userName.setBackground(layerDrawable);
		userName.setPadding(20, 15, 15, 15);
	}

	private void addTextWatcher() {
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the button label in step with submitOrSkipReferralProgram: empty text
				// means the tap will offer a skip, any text means a submit.
				if (userName.getText().toString().length() > 0)
					handleLayoutText.setText("Submit");
				else
					handleLayoutText.setText("Skip");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void handleDoneButton() {
		userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Handles both a hardware Enter key and the soft keyboard's Done action. Returning
				// false leaves the event unconsumed.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					submitOrSkipReferralProgram();
				}

				return false;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_referral_button_submit_layout:
			submitOrSkipReferralProgram();
			break;
		}
	}
	

	private void submitOrSkipReferralProgram() {
		// Hides the keyboard before any confirmation or error message appears.
		hideSoftInput();
		String userName = this.userName.getText().toString();
		if (userName.length() == 0) {
			askForSkipSurity();
		}else{
			// With no signed-in user the tap does nothing and the loader stays hidden.
			if (AppDelegate.getUserManager().getUser() != null) {
				// Compares the typed text exactly as entered against the signed-in user's own
				// name, so users cannot refer themselves.
				if (userName.equals(AppDelegate.getUserManager()
						.getUser().getUsername())) {
					((BaseActivity) context)
							.showMsgServerError("Please enter valid username.");
				} else {
					loaderView.setVisibility(View.VISIBLE);
					validateUserName();
				}
			}
		}
	}

	private void askForSkipSurity() {
		if (!alreadyAsked) {
			// Set before the dialog is built; both buttons clear it again so a later back press or
			// empty submit can ask once more.
			alreadyAsked = true;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder.setMessage("Are you sure you want to skip this?");
			alertDialogBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissAllowingStateLoss();
							alreadyAsked = false;
						}
					});
			alertDialogBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alreadyAsked = false;
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	/**
	 * The typed name is lowercased before the lookup, so "Alice" is looked up as "alice".
	 */
	private void validateUserName() {
		RestContext.getUserFromUserNameAsync(userName.getText().toString()
				.toLowerCase(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (context != null) {
					if (!result.isSuccess()) {
						((BaseActivity) context).showResponseError(result);
						// Hiding the loader after an error returns control to the form so the user
						// can retry.
						loaderView.setVisibility(View.INVISIBLE);
						
					} else {
						MainUser referer = (MainUser) result;
						try {
							rewardPoint(referer);
						} catch (Exception ex) {
							((BaseActivity) context).showMsgServerError(ex
									.getMessage());
						}
					}
				}
			}
		});
	}

	/**
	 * Runs three requests in sequence. The current user's reward comes first, and the referrer's
	 * balance is only incremented after it succeeds, so a failure at the first step leaves the
	 * referrer untouched.
	 */
	private void rewardPoint(final MainUser referrer) throws RuntimeException {
		CoinManager.rewardReferralCoinsAsync(coinValue,
				new OnResultListener<Response>() {
					@Override
					public void onResult(Response result) {
						if (context != null) {
							if (!result.isSuccess()) {
								((BaseActivity) context)
										.showResponseError(result);
								loaderView.setVisibility(View.INVISIBLE);
							} else {
								CoinManager.incrementUserBalanceAsync(referrer,
										coinValue,
										new OnResultListener<Response>() {
											@Override
											public void onResult(
													Response result) {
												if (context != null) {
													if (!result.isSuccess()) {
														if (result instanceof ErrorResponse) {
															((BaseActivity) context)
																	.showMsgServerError(((ErrorResponse) result)
																			.getError());
														} else {
															((BaseActivity) context)
																	.showResponseError(result);
															loaderView.setVisibility(View.INVISIBLE);
															return;
														}

													}
													// Runs only after both balance requests have been
													// issued and answered; the local record, follow and
													// dismissal then happen together.
													increamentCoins(referrer
															.getUsername());
													followReferer(referrer);
													loaderView
															.setVisibility(View.INVISIBLE);
													dismissAllowingStateLoss();
												}
											}
										});
							}
						}
					}
				});

	}

	private void followReferer(MainUser referrer) {
		// The follow request carries the referrer's id as its path id and the referrer's bundle as
		// metadata.
		APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
		reqstBuilder.setPathIds(referrer.getId());
		reqstBuilder.setMetadata(referrer.toBundle());
		AppDelegate.getAPIClient().request(RequestType.FollowUser,
				reqstBuilder.build(), TAG_API_LISTENER);
		RestContext.updateCsvForReferer(referrer);

	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();

	}

	private void increamentCoins(String refererName) {
		MainUser mainUser = AppSession.getInstance().getMainUser();
		// The same InteractionUser is passed as both parties, so the record points at the current
		// user on both sides.
		InteractionUser user = new InteractionUser(mainUser.getId(),
				mainUser.getUsername(), mainUser.getEmail());
		// A fresh random UUID gives each reward record its own id; the community id, coinValue and
		// the current time complete the record.
		Interaction interaction = new Interaction(UUID.randomUUID().toString(),
				AppDelegate.getInstance().getCurrentCommunityId(),
				"UserScoreCoin", user, user,
				4, coinValue, DateTime
						.now().toString());
		interaction.setReferer(refererName);
		SharedPref.getInstance(context).saveRefererName(refererName);
		AppDelegate.getDataContext().insertInteraction(interaction);
		// Notifies receivers listening for this action that a new interaction was inserted, so
		// they can refresh.
		AppDelegate.getInstance()
				.getContext()
				.sendBroadcast(
						new Intent("com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED"));
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the button's window token, so it needs the dialog's views to be attached.
		imm.hideSoftInputFromWindow(handleButtonLayout.getWindowToken(), 0);
	}

}
