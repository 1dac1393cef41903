/*
 * Drives in-app purchases through the Play Store's v3 billing service over its AIDL interface. The
 * host activity must be set before bind() is called. Once the service connects, every registered
 * listener gets onReady, and the SKU, purchase and consume requests become usable. The remote
 * calls for SKU details, owned purchases and consumption run on new threads, and their results are
 * posted to the main-thread handler for the listener registered under the request id. A purchase
 * finishes only when the host activity forwards its onActivityResult here. That result goes to the
 * most recently added listener, not to one looked up by id.
 */
package com.obvomex.ObvoMex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private static final int BILLING_API_VERSION = 3;

    /**
     * Request code passed to startIntentSenderForResult for the buy flow; onActivityResult ignores
     * any other code.
     */
    private static final int REQ_CODE = 200;

    /**
     * Shared by all instances so that listener callbacks from worker threads run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static final String PURCHASE_TYPE_IN_APP = "inapp";
    public static final String PURCHASE_TYPE_SUBSCRIPTION = "subs";


    /**
     * These values match the response codes returned by the v3 billing service, so codes from the
     * service can be compared with them directly.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Holds the last listener passed to addListener; onActivityResult reports purchases only to
     * this one.
     */
    private BillingListener billingListener;

    public void setHostActivity(Activity hostActivity){
        this.hostActivity = hostActivity;

    }

    private Activity hostActivity;
    /**
     * Maps each caller's request id to its listener. Asynchronous results look up the listener by
     * id when they arrive, so removing the id drops later results for it.
     */
    private HashMap<Integer,BillingListener> requestTokenBillingListener = new HashMap<Integer,BillingManager.BillingListener>();

    public BillingManager() {
    }

    /**
     * Interface to define callbacks for billing activities.
     */
    public static interface BillingListener {
        /**
         * Called when this class is bound with service. At this point requesting purchase items can be done.
         */
        public void onReady();

        /**
         * Called when sku details are loaded. At this point you can refresh your item list.
         * @param list
         */
        public void onSkuDetails(List<Sku> list);

        /**
         * Called when you query the list of your item.
         * @param list
         */
        public void onGetPurchases( HashMap<String,Sku> list);

        /**
         * Called when any error occur during purchase or purchase details flow.
         * @param responseCode refer one of above defined constants for more details.
         */
        public void onPurchaseError(int responseCode);

        public void onPurchase(Purchase purchase);

        public void onPurchaseConsumeError(int responseCode);
        public void onPurchaseConsumed( Purchase purchase);
    }

    /**
     * Call to add the listener. Make sure this should call in onCreate() method of activity.
     * @param requestId
     * @param listener
     */
    public void addListener(int requestId,BillingListener listener){
        // Re-adding the same id replaces the earlier listener, and the new one also becomes the
        // purchase-result listener.
        requestTokenBillingListener.put(requestId, listener);
        this.billingListener = listener;
    }

    /**
     * Call to remove listener. It should be called in onDestroy() method of Activity
     * @param requestId
     */
    public void removeListener(int requestId){
        requestTokenBillingListener.remove(requestId);
        // Clears the purchase-result listener even if listeners under other ids are still
        // registered.
        this.billingListener = null;
    }


    private IInAppBillingService mService;

    /**
     * Set and cleared by the connection callbacks. requestSkuDetails and requestPurchase return
     * early while it is false.
     */
    private boolean serviceBound;

    /**
     * hostActivity must be set first. The explicit package aims the bind at the Play Store app,
     * because Android 5.0 and later reject implicit service intents.
     */
    public void bind(){

        Log.e("Billing Manager", "onBind():" + String.valueOf(hostActivity.getClass()));
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        hostActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    public  void unbind() {
        // mService is non-null only between connect and disconnect, so this unbinds only a live
        // connection.
        if (mService != null) {
            if(hostActivity!=null){
                Log.e("Billing Manager", "onunbind():" + String.valueOf(hostActivity.getClass()));
                hostActivity.unbindService(mServiceConn);
            }
        }
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy. Listeners are told they are ready only after the
            // proxy exists, so their first requests can use it.
            mService = IInAppBillingService.Stub.asInterface(service);
            serviceBound = true;
            for(BillingListener listener : requestTokenBillingListener.values()){
                listener.onReady();
            }
        }

    };

    /**
     * Request for purchase details. Once request fullfilled {@link BillingListener#onGetPurchases(HashMap)} callback will be called.
     * @param requestId
     * @param type it's either {@link #PURCHASE_TYPE_IN_APP} or {@link #PURCHASE_TYPE_SUBSCRIPTION}.
     * @param continuationToken
     */
    public void requestGetPurchases(final int requestId, final String type, final String continuationToken){

        // The service call blocks, so it runs off the main thread. Each continuation page starts
        // another thread through the recursive call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Bundle ownedItems = mService.getPurchases(BILLING_API_VERSION,
                            AppDelegate.getInstance().getContext().getPackageName(), type, continuationToken);

                        if (ownedItems!=null && ownedItems.getInt("RESPONSE_CODE") == 0) {
                                ArrayList<String> arrayPurchasedItem = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                if (arrayPurchasedItem != null){
                                    // Pages build up in the shared list. For example, a first page
                                    // of 3 ids with token "t1" triggers another call with "t1". A
                                    // second page of 2 ids with no token then reports all 5.
                                    arrayInAppPurchaseItemList.addAll(arrayPurchasedItem);

                                        String read = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                                        if (read == null || read.equals("")) {
                                            sendGetPurchasesResultInCallback(requestId);
                                        } else {
                                            requestGetPurchases( requestId, type, read);

                                    }
                                }else{
                                    // A success with no item list still reports whatever earlier
                                    // pages collected. If nothing was collected, no callback is
                                    // made.
                                    if(arrayInAppPurchaseItemList.size() > 0){
                                        sendGetPurchasesResultInCallback(requestId);
                                    }
                                }
                        }else if(arrayInAppPurchaseItemList.size() > 0){
                            sendGetPurchasesResultInCallback(requestId);
                        }else if(arrayInAppPurchaseItemList.size() == 0 && ownedItems != null && ownedItems.getInt("RESPONSE_CODE")!= 0){
                            sendGetPurchasesResultInCallback(requestId);
                        }
                    }
                    catch (Exception e){
                        L.e(e);
                    }
            }
        }).start();
    }

    private void sendGetPurchasesResultInCallback(final int requestId) {
        // Only product ids are known here, so each Sku carries just its id, with no price, title
        // or description.
        final List<Sku> listSku = getSkuListFromProductIdList(arrayInAppPurchaseItemList);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(requestTokenBillingListener.containsKey(requestId)){

                    // The listener call is posted a second time, so it runs on a later main-thread
                    // turn than the id check above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Keyed by product id, so duplicate ids in the accumulated list
                            // collapse to one entry.
                            final HashMap<String,Sku> hashMap = new HashMap<String, Sku>();
                            for(Sku sku : listSku){
                                hashMap.put(sku.getSku(),sku);
                            }
                            requestTokenBillingListener.get(requestId).onGetPurchases(hashMap);
                        }
                    });

                }
            }
        });
    }


    private ArrayList<String> arrayInAppPurchaseItemList = new ArrayList<String>();

    /**
     * Request for sku details. Once request fullfilled {@link BillingListener#onSkuDetails(List)} callback will be called.
     * @param requestToken
     * @param itemIdList
     * @param type it's either {@link #PURCHASE_TYPE_IN_APP} or {@link #PURCHASE_TYPE_SUBSCRIPTION}.
     */
    public void requestSkuDetails( final int requestToken,  ArrayList<String> itemIdList, final String type) {
        if(!serviceBound){
            L.w("service is not bound yet.");
            return;
        }
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", itemIdList);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle skuDetails = mService.getSkuDetails(BILLING_API_VERSION,
                            AppDelegate.getInstance().getContext().getPackageName(), type, querySkus);
                    // Only code 0 counts as success; every other code yields an empty list, passed
                    // to the listener from this worker thread.
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        // Each DETAILS_LIST entry is a JSON string for one product.
                        final List<Sku> lisSku = getSkuListFromStringList(responseList);
                        if(requestTokenBillingListener.containsKey(requestToken)){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestTokenBillingListener.get(requestToken).onSkuDetails(lisSku);
                                }
                            });
                        }


                    }else{
                        requestTokenBillingListener.get(requestToken).onSkuDetails(new ArrayList<Sku>());
                    }

                } catch (RemoteException e) {
                    L.e(e);
                }

            }
        }).start();
    }

    public void requestPurchase(int requestToken, String itemID, String purchaseType) {
        if(!serviceBound){
            L.w("service is not bound yet.");
            return;
        }
        try
        {
            // Runs on the calling thread. The null argument is the developer payload, so none is
            // attached to the purchase.
            Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, hostActivity.getPackageName(),
                    itemID, purchaseType, null);
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if(responseCode == RESULT_SUCCESS){
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Starts the Play purchase UI from the host activity. The outcome comes back later
                // through onActivityResult with REQ_CODE.
                hostActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),REQ_CODE,new Intent(),Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }else{
                // Reports the service's reason to the caller's listener, for example 7
                // (RESULT_ITEM_ALREADY_OWNED) when the item is already owned.
                requestTokenBillingListener.get(requestToken).onPurchaseError(responseCode);
            }
        }
        catch (RemoteException e)
        {
            L.e(e);
        }
        catch (IntentSender.SendIntentException e)
        {
            L.e(e);
        }
        catch(Exception e){
            L.e(e);
        }
    }

    public void requestConsumePurchase( final int requestToken,final Purchase p) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    // Consumption is identified only by the purchase token, so p must carry the
                    // token that onActivityResult filled in.
                    int status = mService.consumePurchase(BILLING_API_VERSION, AppDelegate.getInstance().getContext().getPackageName(), p.getPurchaseToken());
                    if (requestTokenBillingListener.containsKey(requestToken)) {
                        final int response = status;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BillingListener lis = requestTokenBillingListener.get(requestToken);
                                // Only 0 counts as consumed. Any other status goes to
                                // onPurchaseConsumeError unchanged.
                                if (response == RESULT_SUCCESS) {
                                    lis.onPurchaseConsumed(p);
                                } else {
                                    lis.onPurchaseConsumeError(response);
                                }
                            }
                        });
                    }

                }catch(Exception e){
                    L.e(e);

                }

            }
        }).start();
    }

    /**
     * optString gives "" for missing fields. A malformed entry stops the loop, and the SKUs parsed
     * before it are still returned.
     */
    private List<Sku> getSkuListFromStringList( ArrayList<String> arrayInAppPurchaseItemList){
        List<Sku> skus = new ArrayList<Sku>();
        try{
            for (String thisResponse : arrayInAppPurchaseItemList){
                JSONObject jsonobject = new JSONObject(thisResponse);
                String productId = jsonobject
                        .optString("productId");
                String price = jsonobject.optString("price");

                String title = jsonobject.optString("title");
                final String description = jsonobject.optString("description");
                // Store titles carry the app name in parentheses; keep only the item name.
                if(!StringUtils.isBlank(title) && title.contains("(")){
                    // For example, "Gold Pack (MyApp)" becomes "Gold Pack ", keeping the trailing
                    // space.
                    title = title.substring(0,title.indexOf("("));
                }
                Sku sku = new Sku();
                sku.setSku(productId);
                sku.setPrice(price);
                sku.setTitle(title);
                sku.setDescription(description);
                skus.add(sku);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return skus;
    }

    private List<Sku> getSkuListFromProductIdList(ArrayList<String> arrayInAppPurchaseItemList){
        List<Sku> skus = new ArrayList<Sku>();
        try{
            for (String thisResponse : arrayInAppPurchaseItemList){
                Sku sku = new Sku();
                sku.setSku(thisResponse);
                skus.add(sku);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return skus;
    }


    /**
     * called, when the result from Google Play arrives
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE) {

            // Only resultCode decides success below. The extras are read before that check.
            int responseCodeIntent = data.getIntExtra("RESPONSE_CODE", 0);

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == android.app.Activity.RESULT_OK) {

                try{
                    JSONObject jo = new JSONObject(purchaseData);
                    // getString throws when a field is missing. The exception is then logged and
                    // no listener is called.
                    String sku = jo.getString("productId");
                    String token = jo.getString("purchaseToken");
                    // Only productId and purchaseToken are set; orderId stays null.
                    Purchase purchase = new Purchase();
                    purchase.setProductId(sku);
                    purchase.setPurchaseToken(token);
                    if(billingListener != null){
                        billingListener.onPurchase(purchase);
                    }

                }catch(JSONException e){
                    L.e(e);
                }

            }

        }
    }

    /**
     * Minimal purchase record, filled from the purchase result and passed back to
     * requestConsumePurchase.
     */
    public static class Purchase {
        private String orderId;
        private String productId;
        private String purchaseToken;

        public String getOrderId() {
            return orderId;
        }



        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String sku) {
            this.productId = sku;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public void setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }

    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * One product as shown to listeners. Only the id is set when it comes from the owned-purchases
     * query.
     */
    public static class Sku{
        private String sku;
        private String price;
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getSku() {
            return sku;
        }
        public String getPrice() {
            return price;
        }
        public void setSku(String sku) {
            this.sku = sku;
        }
        public void setPrice(String price) {
            this.price = price;
        }

    }
}
