/*
 * Offers coin packages for in-app purchase and credits the bought coins to the user's balance. A
 * static table, built when the class loads, maps each product SKU to a package item. Once the
 * billing manager reports ready, the fragment asks for SKU details, copies the prices into those
 * items and fills the list sorted by coin amount. After a purchase is consumed, CoinManager adds
 * the package's coins on a background thread and the balance is read again into the menu's action
 * view. Billing callbacks are keyed by a token from this fragment's hash code, registered in
 * onCreate and removed in onDestroy.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PurchaseCoinAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PurchaseCoinsFragment extends BaseFragment implements BillingManager.BillingListener,
        OnSubItemClickListener<PurchaseCoinsFragment.PurchaseCoinItem> {

    /**
     * One purchasable package. The static block creates every item with image resource 0 and an
     * empty price, which onSkuDetails fills in later.
     */
    public static class PurchaseCoinItem {
        private int imageResourceId;
        private String name;
        private int coinAmount;
        private String price;
        private String sku;

        public int getImageResourceId() {
            return imageResourceId;
        }

        public void setImageResourceId(int imageResourceId) {
            this.imageResourceId = imageResourceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCoinAmount() {
            return coinAmount;
        }

        public void setCoinAmount(int coinAmount) {
            this.coinAmount = coinAmount;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String value) {
            this.price = value;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public PurchaseCoinItem(int imageResourceId, String name, int coinAmount, String price, String sku) {
            this.imageResourceId = imageResourceId;
            this.name = name;
            this.coinAmount = coinAmount;
            this.price = price;
            this.sku = sku;
        }
    }

    /* constants */
    private static final String TEST_PRODUCT_SKU = "test_sku_500";

    /* variables */
    private static Dictionary<String,PurchaseCoinItem> skuPurchaseItems
            = new Hashtable<String,PurchaseCoinItem>();
    /**
     * Key under which this fragment registers with the billing manager and tags each of its
     * billing requests.
     */
    private int billingManagerRequestToken;

    /* UI */
    private ListView purchaseList;
    private PurchaseCoinAdapter mAdapter;

    private MenuItem coinsMenuItem;

    static {
        // Runs once when the class loads, so it needs the application context and reads the coin
        // name from the session at that moment, falling back to "Coins" without a client. For
        // example, the pair (SKU, "1250") becomes an item named "1250 Coins" with coinAmount 1250.
        // Putting a SKU string that is already present replaces the earlier item.
        Context context = AppDelegate.getInstance().getContext();
        List<Pair<String, String>> skuPairs = new ArrayList<>();
        skuPairs.add(new Pair<>(context.getString(R.string.IAP_COINS_500), "500"));
        skuPairs.add(new Pair<>(context.getString(R.string.IAP_COINS_1250), "1250"));
        skuPairs.add(new Pair<>(context.getString(R.string.IAP_COINS_2500), "2500"));
        skuPairs.add(new Pair<>(context.getString(R.string.IAP_COINS_5000), "5000"));
        skuPairs.add(new Pair<>(context.getString(R.string.IAP_COINS_10000), "10000"));

        String coinStr = "Coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coinStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        for(Pair<String, String> pair : skuPairs){
            skuPurchaseItems.put(pair.first, new PurchaseCoinItem(0, pair.second + " "
                    + coinStr, Integer.parseInt(pair.second), "",pair.first));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new PurchaseCoinAdapter(getActivity());
        mAdapter.setOnSubItemClickListener(this);
        billingManagerRequestToken = this.hashCode();
        getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
        // After binding, the billing manager's onReady callback starts the SKU details request.
        getBaseActivity().getBillingManager().bind();
    }

    /**
     * Copies the shared items into a list, sorts them by ascending coin amount and hands them to
     * the adapter on the UI thread.
     */
    private void populateCoinItems() {
        Enumeration<PurchaseCoinItem> coinsEnum = skuPurchaseItems.elements();
        final List<PurchaseCoinItem> coinItems = new ArrayList<>();
        while (coinsEnum.hasMoreElements()) {
            coinItems.add(coinsEnum.nextElement());
        }
        Collections.sort(coinItems, new Comparator<PurchaseCoinItem>() {
            @Override
            public int compare(PurchaseCoinItem lhs, PurchaseCoinItem rhs) {
                // Ascending by coin amount; for example, comparing 1250 with 500 returns 1, so 500
                // is listed first.
                return lhs.getCoinAmount() < rhs.getCoinAmount() ? -1 : (lhs.getCoinAmount() == rhs.getCoinAmount() ? 0 : 1);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addAll(coinItems);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view_static, container, false);
        purchaseList = (ListView) rootView.findViewById(android.R.id.list);
        purchaseList.setAdapter(mAdapter);



        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.purchase_coins_menu, menu);
        // Kept so onUserBalanceComplete can update the action view. If the balance arrives before
        // the menu exists, the null check skips the update.
        coinsMenuItem = menu.findItem(R.id.action_user_coins);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is fetched again on every start.
        requestUserBalance();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding, and any exception from unbind is only printed.
        getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
        try {
            getBaseActivity().getBillingManager().unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v, PurchaseCoinItem item, int position) {
        switch (v.getId()) {
            case R.id.btnBuy:
                // An item whose SKU equals TEST_PRODUCT_SKU gets its coins added directly, without
                // the billing flow.
                if (item.getSku().equals(TEST_PRODUCT_SKU)) {
                    requestIncrementCoins(item.getCoinAmount());
                } else {
                    getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, item.getSku(), "inapp");
                }
                break;
        }
    }

    // net requests region
    private void requestUserBalance() {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = CoinManager.getUserBalance();
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) onUserBalanceComplete(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Follows the same thread-and-post pattern as requestUserBalance. The false argument is passed
     * through to CoinManager unchanged.
     */
    private void requestIncrementCoins(final int amount) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = CoinManager.incrementUserBalance(amount, false);
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) onIncrementCoinsComplete(response);
                    }
                });
            }
        }).start();
    }
    // end of net requests region

    // end result region
    private void onUserBalanceComplete(Response response) {
        dismissProgressDialog();
        int coins = CoinManager.getUserBalanceFromResponse(response);
        // Any negative balance value is shown as 0.
        if (coins < 0)
            coins = 0;
        if (coinsMenuItem != null && coinsMenuItem.getActionView() != null) {

            // The coin icon is loaded only when the session has a client; otherwise the image view
            // keeps its current drawable.
            ImageView coinImageView = (ImageView) coinsMenuItem.getActionView().findViewById(R.id.imgCoin);
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), coinImageView);
            }

            TextView tvCoinCount = (TextView) coinsMenuItem.getActionView().findViewById(R.id.tvCoinCount);
            tvCoinCount.setText(StringUtils.formatRelativeNumber(coins));
        }
    }

    private void onIncrementCoinsComplete(Response response) {
        dismissProgressDialog();
        if (response.isSuccess()) {
            // A successful increment is followed by a fresh balance read, which updates the menu
            // count.
            requestUserBalance();
        } else {
            getBaseActivity().showResponseError(response);
        }
    }
    // End result region

    @Override
    protected CharSequence getTitle() {
        // Reads the coin name from the session each time, unlike item names, which are fixed when
        // the class loads.
        String coinStr = "Coins";
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coinStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        return getString(R.string.title_purchase_coins, coinStr);
    }

    @Override
    public void onReady() {
        // Requests details for every SKU in the shared table; the answer arrives in onSkuDetails.
        ArrayList<String> skus = new ArrayList<>();
        Enumeration<PurchaseCoinItem> items = skuPurchaseItems.elements();
        while (items.hasMoreElements()) {
            skus.add(items.nextElement().getSku());
        }
        getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken, skus, "inapp");
    }

    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        // Each purchase is consumed right away; the coins are credited only in onPurchaseConsumed.
        getBaseActivity().getBillingManager().requestConsumePurchase(billingManagerRequestToken, purchase);
    }

    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {
        // SKUs returned by billing that are not in the table are ignored.
        for (BillingManager.Sku sku : skus) {
            if (skuPurchaseItems.get(sku.getSku()) != null) {
                skuPurchaseItems.get(sku.getSku()).setPrice(sku.getPrice());
            }
        }
        populateCoinItems();
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
        getBaseActivity().dismissProgressDialog();
        // The coin amount comes from the static table, looked up by the consumed product id.
        PurchaseCoinItem purchasedItem = skuPurchaseItems.get(purchase.getProductId());
        requestIncrementCoins(purchasedItem.getCoinAmount());
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
        getBaseActivity().dismissProgressDialog();
        getBaseActivity().showWarningDialog("Error during purchase consume. Code: " + errorCode);
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skus) {
    }
}
