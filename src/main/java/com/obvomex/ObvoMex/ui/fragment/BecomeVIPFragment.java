/*
 * Shows a screen that sells VIP subscriptions through the billing manager and also lets the user
 * unlock one item with coins or with a one-time in-app purchase. In onCreate the fragment
 * registers with the shared billing manager under a token and binds it. When the manager reports
 * ready, it asks for the monthly and yearly subscription SKUs and fills the list adapter, and
 * tapping a row starts a subscription purchase. The item to unlock comes from the fragment
 * arguments (a feed topic) or from the news feed item saved in shared preferences, and that item's
 * unlock type decides which button is shown. Completed purchases are reported to the backend or
 * broadcast to other components, usually followed by finishing the hosting activity, and onDestroy
 * removes the listener and unbinds.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.VIPSubscriptionSkuAdapter;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the billing listener and the click listener for subscription rows, so billing
 * callbacks and row taps arrive at the same instance and share its fields.
 */
public class BecomeVIPFragment extends BaseFragment implements BillingManager.BillingListener, OnSubItemClickListener<BillingManager.Sku> {

    /**
     * Broadcast action sent once the backend call for a subscription purchase returns while this
     * fragment is still alive; it carries no extras.
     */
    public static final String ACTION_VIP_PURCHASE_SUCCESS="user_vip_purchase_success";
    /**
     * Broadcast action sent when a purchased product id equals the saved feed item's product id;
     * the id travels in the PURCHASED_PRODUCT_ID extra.
     */
    public static final String ACTION_PRODUCT_PURCHASE_SUCCESS="user_product_purchase_success";
    public static final String PURCHASED_PRODUCT_ID="purchase_product_id";

    private TextView tvDetails, tvOr;
    private VIPSubscriptionSkuAdapter adapter;
    private ListView lvSkus;
    private Button spendCoinButton,inAppPurchaseButton;
    private TextView mBecomeVipText;
    /**
     * News feed item read from shared preferences in onCreateView; when it is null both unlock
     * buttons are hidden.
     */
    private NewsFeedItem item;
    /**
     * Feed topic rebuilt from the fragment arguments; when present, the coin button unlocks it
     * instead of item.
     */
    private FeaturedFeeds FeedTopicItem;
    private ImageView mVipLogoImage;
    /**
     * Read from the "fromPlayer" argument; it selects the player-specific description and starts
     * the 15 second auto-close timer.
     */
    private boolean fromPlayer;
    //Identifies this fragment's requests to the billing manager
    private int billingManagerRequestToken = hashCode();
    private boolean item_clicked = false;

    /**
     * Product ids handled without the billing service: a row with either id makes onClick build a
     * Purchase locally, and onPurchase gives the monthly one a five-minute expiry.
     */
    private static final String TEST_VIP_SKU_MONTH = "test_vip_sku_month";
    private static final String TEST_VIP_SKU_YEARLY = "test_vip_sku_year";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created with the fragment, not its view, so it already exists when
        // onSkuDetails fills it, even before the view is built.
        adapter = new VIPSubscriptionSkuAdapter(getActivity());
        adapter.setOnSubItemClickListener(this);
        //Register interest in BillingManager
        getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
        // The listener is registered before binding, so this fragment is already known to the
        // manager when the bind begins.
        getBaseActivity().getBillingManager().bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_become_vip, container, false);

        if (getArguments() != null) {
            // The arguments bundle is turned back into a FeaturedFeeds, and the cast expects the
            // bundle to have been built from that type.
            FeedTopicItem = (FeaturedFeeds) ConversionHelper.objectFromBundle(getArguments());
            fromPlayer = getArguments().getBoolean("fromPlayer");
        }
        item = SharedPref.getInstance(getActivity()).getSavedNewsFeedItem();
        // Fallback label used when no client configuration is loaded; otherwise the configured
        // coin name replaces it in the button text.
        String coin = "Coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        mVipLogoImage = view.findViewById(R.id.vip_logo_image);
        mBecomeVipText = view.findViewById(R.id.become_vip_text);
        lvSkus = view.findViewById(R.id.lvSkus);
        tvDetails = view.findViewById(R.id.tvDetails);
        tvOr = view.findViewById(R.id.tvOr);
        spendCoinButton = view.findViewById(R.id.btnspendcoin);
        inAppPurchaseButton = view.findViewById(R.id.btninapp);

        // Server subscription controls override the layout's icon, title and description, and each
        // field is applied only when non-blank, so a blank value leaves the layout default in
        // place.
        SubscriptionControlBean controlBean = AppSession.getInstance().getObvoMexClient() != null ? AppSession.getInstance().getObvoMexClient().getSubscription_controls() : null;
        if(controlBean!=null) {
            if (!StringUtils.isBlank(controlBean.getSubscription_icon())) {
                ImageHelper.displayDefaultImage(controlBean.getSubscription_icon(), mVipLogoImage);
            }
            if (!StringUtils.isBlank(controlBean.getSubscription_overlay_title())) {
                mBecomeVipText.setText(controlBean.getSubscription_overlay_title());
            }
            if (!StringUtils.isBlank(controlBean.getSubscription_overlay_description())) {
                tvDetails.setText(controlBean.getSubscription_overlay_description());
            }

            // The player description is applied after the overlay description, so it takes
            // precedence when both are set.
            if(fromPlayer){
                if(!StringUtils.isBlank(controlBean.getAvp_description())){
                    tvDetails.setText(controlBean.getAvp_description());
                }
            }
        }

        spendCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument topic takes precedence over the saved item; the button is visible
                // only when a saved item exists.
                if (FeedTopicItem != null) {
                    unlockCoinCard(FeedTopicItem);
                } else if (item != null) {
                    unlockCoinCard(item);
                }
            }
        });

        inAppPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a saved item that has a product id can be bought, and its SKU must already
                // be loaded; otherwise an error dialog appears instead of the "inapp" purchase
                // request.
                if (item != null && item.getProductId() != null) {
                    BillingManager.Sku iapProduct = item.getSku();
                    if (iapProduct == null)
                        showErrorIAPFetch();
                    else {
                        getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, item.getProductId(), "inapp");
                    }
                }
            }
        });

        // Unlock type 7 shows the purchase button with the SKU price, and any other type shows the
        // coin button with the cost; for example, cost 50 and coin name Gems give "Or spend 50
        // Gems to unlock only this item".
        if (item != null) {
            if (item.getUnlockType() == 7) {
                inAppPurchaseButton.setVisibility(View.VISIBLE);
                BillingManager.Sku iapProduct = item.getSku();
                if (iapProduct == null) {
                    // With no SKU loaded there is no price to show, so the label ends after "for
                    // ".
                    inAppPurchaseButton.setText("Or Purchase for ");
                } else
                    inAppPurchaseButton.setText("Or Purchase for " + item.getSku().getPrice());
            } else {
                spendCoinButton.setVisibility(View.VISIBLE);
                if (item.getAccess() != null) {
                    spendCoinButton.setText("Or spend " + item.getAccess().getCoinAccessCost() + " " + coin+" to unlock only this item");
                }
            }
        } else {
            spendCoinButton.setVisibility(View.GONE);
            inAppPurchaseButton.setVisibility(View.GONE);
        }

        // The list stays empty until onSkuDetails fills the adapter after the billing manager is
        // ready.
        lvSkus.setAdapter(adapter);

        if (getArguments() != null) {
            fromPlayer = getArguments().getBoolean("fromPlayer");
        }

        if(fromPlayer){
            setTimerToDismiss();
        }

        return view;
    }

    /**
     * A Handler created without arguments uses the calling thread's looper, here the main thread,
     * so the runnable finishes the activity on the UI thread 15 seconds (15 * 1000 ms) after the
     * view is created; the null check handles a fragment already detached by then.
     */
    private void setTimerToDismiss() {
        Handler handler=new Handler();
        Runnable r=new Runnable() {
            @Override
            public void run() {
                if(getBaseActivity()!=null){
                    getBaseActivity().finish();
                }
            }
        };

        handler.postDelayed(r,15*1000);
    }

    /**
     * Asks for details of the monthly and yearly subscription products, whose ids come from string
     * resources, with type "subs"; the results come back through onSkuDetails.
     */
    private void populate() {
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.IAP_VIP_MONTHLY));
        items.add(getString(R.string.IAP_VIP_YEARLY));
        getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, items, "subs");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Cleanup. Must unregister from listening to the billing manager.
        getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
        // The listener is removed first so the manager no longer refers to this fragment, and a
        // failure while unbinding is caught so teardown continues.
        try {
            getBaseActivity().getBillingManager().unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        //Billing manager is ready, load the subscription SKUs
        populate();
    }

    //Event listener for successful purchase
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
            // A purchase with no product id is ignored entirely, so nothing is broadcast or sent
            // to the backend.
            if(purchase!=null&&!StringUtils.isBlank(purchase.getProductId())) {

                String productId = purchase.getProductId();

                //If the product is the in-app item, broadcast the purchase and close
                if (purchase != null && item != null && productId.equals(item.getProductId())) {
                    Intent intent= new Intent(ACTION_PRODUCT_PURCHASE_SUCCESS);
                    intent.putExtra(PURCHASED_PRODUCT_ID,productId);
                    getBaseActivity().getApplicationContext().sendBroadcast(intent);

                    getBaseActivity().finish();

                } else {
                    try {
                        // The backend is told only about purchases that carry a purchase token,
                        // and the expiry is in seconds since the epoch.
                        if (!StringUtils.isBlank(purchase.getPurchaseToken())) {
                            //Inform our backend server of the purchase details
                            long expiry = 0;
                            // Worked example: at currentDate 1,000,000, a monthly purchase gets
                            // 1,000,000 + 2,592,000 (30 days) and a yearly one gets 1,000,000 +
                            // 31,536,000 (365 days); an id matching none of the checks keeps
                            // expiry 0.
                            long currentDate = (Calendar.getInstance().getTimeInMillis() / 1000);
                            if (productId.equals(TEST_VIP_SKU_MONTH)) {
                                expiry = currentDate + 5 * 60;
                            }

                            if (productId.equals(getString(R.string.IAP_VIP_MONTHLY))) {
                                expiry = currentDate + (30 * 24 * 3600);
                            }

                            if (productId.equals(getString(R.string.IAP_VIP_YEARLY))) {
                                expiry = currentDate + (365 * 24 * 3600);
                            }

                            // The result can arrive after the fragment is gone, so isAlive is
                            // checked before the activity or resources are used.
                            RestContext.saveUserSubscriptionAsync(purchase.getPurchaseToken(), expiry, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {
                                    if (isAlive()) {
                                        if (!result.isSuccess()) {
                                            item_clicked = false;
                                            getBaseActivity().showResponseError(result);
                                        }

                                        // Marks the in-memory session user as VIP and broadcasts
                                        // ACTION_VIP_PURCHASE_SUCCESS so that components listening
                                        // for it can react.
                                        AppSession.getInstance().getMainUser().setVipUser(true);

                                        Intent intent = new Intent(ACTION_VIP_PURCHASE_SUCCESS);
                                        getBaseActivity().getApplicationContext().sendBroadcast(intent);

                                        // The dialog's OK button finishes the activity; its colour
                                        // is set after show(), because the buttons exist only once
                                        // the dialog is shown, and the null check covers a missing
                                        // button.
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                        alertDialogBuilder.setTitle(R.string.title_thank_you);
                                        alertDialogBuilder
                                                .setMessage(R.string.message_now_vip_user)
                                                .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        getBaseActivity().finish();
                                                    }
                                                });

                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                        if (neutralButton != null) {
                                            neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                                        }
                                    }
                                }
                            });//Turn on VIP
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    @Override
    public void onPurchaseError(int responseCode) {
        // Every response code gets the same generic warning, and the code itself is not shown to
        // the user.
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {

    }

    @Override
    public void onSkuDetails(List<BillingManager.Sku> skuDetails) {
        // Billing results may arrive off the UI thread, so the adapter and text updates are posted
        // to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Something to help show prices
                adapter.clear();
                adapter.addAll(skuDetails);
                adapter.notifyDataSetChanged();
                    SubscriptionControlBean controlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    // Without server controls, the description comes from the first SKU with a
                    // non-blank description; with controls, the overlay and player texts are
                    // applied again in the same order as in onCreateView.
                    if (controlBean == null) {
                        //Show the first non-blank SKU description
                        for (BillingManager.Sku details : skuDetails) {
                            if (!StringUtils.isBlank(details.getDescription())) {
                                tvDetails.setText(details.getDescription());
                                break;
                            }
                        }
                    } else {

                        if (!StringUtils.isBlank(controlBean.getSubscription_overlay_description())) {
                            tvDetails.setText(controlBean.getSubscription_overlay_description());
                        }

                        if (fromPlayer) {
                            if (!StringUtils.isBlank(controlBean.getAvp_description())) {
                                tvDetails.setText(controlBean.getAvp_description());
                            }
                        }
                    }
            }
        });
    }


    @Override
    public void onClick(View v, BillingManager.Sku item, int position) {
        try {
            if(item.getSku().equals(TEST_VIP_SKU_MONTH)||item.getSku().equals(TEST_VIP_SKU_YEARLY)) {
                BillingManager.Purchase purchase=new BillingManager.Purchase();
                purchase.setOrderId("test_order_id");
                purchase.setPurchaseToken("test_purchase_token");
                onPurchase(purchase);
            } else {
                getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, item.getSku(), "subs");
            }
        } catch (Exception | Error e) {
        }
    }

    /**
     * Used when the saved item's SKU details are not loaded, so there is no product to buy.
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Compares the item's coin cost with the session user's balance. A cost above the balance
     * shows a shortfall dialog; otherwise a confirmation dialog appears whose OK spends the coins
     * through requestUnlockCard. A cost equal to the balance counts as affordable: cost 50 with
     * balance 50 goes to the confirmation.
     */
    private void unlockCoinCard(NewsFeedItem item) {
        String coin = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final MainUser user = AppSession.getInstance().getMainUser();
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            AlertDialog.Builder alertDialogBuilder;
            String mesg;
            // When coin purchases are enabled, the shortfall dialog's OK opens the profile screen
            // with the "show_purchase_coin" action and a Cancel button is added; otherwise a
            // different message is used and OK only closes the dialog.
            final boolean can_purchase_coins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                mesg = getString(R.string.warning_msg_not_enough_coins, coin);
            } else {
                mesg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coin, coin);
            }
            alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(mesg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (can_purchase_coins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (can_purchase_coins)
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        } else {
            // The confirmation shows the cost through formatRelativeNumber together with the coin
            // name, and Cancel closes it without spending anything.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coin))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        }

    }

    /**
     * Charges the cost on the server first, with a progress dialog shown until the reply. It then
     * dismisses that dialog before any other result handling; a failure shows the response error
     * and leaves the screen open.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response r) {
                if (isAlive()) {
                    dismissProgressDialog();

                    // Only after a successful charge is the item id recorded as unlocked in the
                    // session, sent as an UnlockContent request with the user and item ids as path
                    // ids, logged as a Coins Spent analytics event, and the activity finished.
                    if (r.isSuccess()) {

                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(item.getId()));

                        final APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        reqstBuilder.setPathIds(user.getId(), item.getId());
                        // The result of this unlock request is not observed; the local unlock
                        // above is already recorded.
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        adapter.notifyDataSetChanged();

                        HashMap<String, Object> props = new HashMap<>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getDisplayTitle());
                        props.put("Type", "unlock_card");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                        getBaseActivity().finish();
                    } else
                        showResponseError(r);
                }
            }
        });
    }

    /**
     * Same affordability check and dialogs as the news feed overload, applied to the feed topic
     * passed in the arguments.
     */
    private void unlockCoinCard(FeaturedFeeds item) {
        String coin = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final MainUser user = AppSession.getInstance().getMainUser();
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            AlertDialog.Builder alertDialogBuilder;
            String mesg;
            final boolean can_purchase_coins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                mesg = getString(R.string.warning_msg_not_enough_coins, coin);
            } else {
                mesg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coin, coin);
            }
            alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(mesg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (can_purchase_coins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (can_purchase_coins)
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coin))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
            }
        }

    }

    /**
     * Same charge-then-unlock order as the news item overload, with two differences: the unlock
     * key joins id and name with an underscore, and the activity stays open after success.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response r) {
                if (isAlive()) {
                    dismissProgressDialog();

                    if (r.isSuccess()) {

                        MainUser user = AppSession.getInstance().getMainUser();
                        //Feed topics are keyed by id and topic name
                        user.addUnlockedContent(item.get_id() + "_" + item.getName());
                        final APIRequest.Builder reqstBuilder = RequestBuilder.getBuilder();
                        // The joined key is also the second path id; for example, id 12 and name
                        // Music give "12_Music" both here and in the unlocked content list.
                        reqstBuilder.setPathIds(user.getId(), item.get_id() + "_" + item.getName());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, reqstBuilder.build());

                        adapter.notifyDataSetChanged();

                        HashMap<String, Object> props = new HashMap<>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Amount Coins", item.getAccess().getCoinAccessCost());
                        props.put("Post Name", item.getName());
                        // The event type tells feed topic unlocks apart from the "unlock_card"
                        // events logged for news items, and the topic name is used as the post
                        // name.
                        props.put("Type", "unlock_feedtopic");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props);
                    } else
                        showResponseError(r);
                }
            }
        });
    }
}
