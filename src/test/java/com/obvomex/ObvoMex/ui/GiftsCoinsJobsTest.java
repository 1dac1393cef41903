/*
 * Robolectric tests of gifts, coin packs and VIP, each signed in as alice and starting from
 * ProfileActivity, which opens the screen that holds the flow. Each test then checks the server
 * through the backend's coin counts, user record or call journal. The VIP test installs its own
 * in-app billing service through the stub's test hook and removes it in a finally block, so the
 * other tests run without it. In that test the purchase result is delivered to the dialog activity
 * by hand, in place of the billing screen.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.IInAppBillingService;
import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Gifts, coins and VIP from the screens the app opens for them. */
public class GiftsCoinsJobsTest extends AppTestCase {

    @Test
    public void aGiftSentFromAProfileReachesTheServerAndTakesItsPriceInCoins() throws Exception {
        signIn("alice", "alice123");
        // Bob's server id is read from the backend's user record, so the profile opens for the
        // user the gift will reach.
        String bobId = backend.core().user("bob").get("_id").getAsString();
        // A GuestUser built from a JSON object with just the id and username is enough to make the
        // profile intent; the two nulls are passed for the parser's other arguments.
        GuestUser bob = GuestUser.PARSER.parse(null, new JSONObject().put("_id", bobId).put("username", "bob"), null);
        // The profile opens from bob's bundle as extras, so it shows bob and not the signed-in
        // user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtras(bob.toBundle())).setup().get();
        profile.findViewById(R.id.btnGiveGift).performClick();
        // the gifts by price (Rose 10, Guitar Pick 25, Golden Mic 100) and alice's 500 coins
        waitUntil("the gifts", () -> visibleTexts(profile).containsAll(Arrays.asList("10", "100", "500")));
        GridView gifts = profile.findViewById(android.R.id.list);
        // Position 0 of the grid is the first gift in price order, Rose at 10 coins.
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        // The send screen greets the recipient as "Bob".
        waitUntil("the gift", () -> visibleTexts(profile).contains("Send gift to Bob"));
        ((EditText) profile.findViewById(R.id.etMessage)).setText("Thanks bob");
        profile.findViewById(R.id.btnSendGift).performClick();

        // 500 coins less Rose's 10 leaves 490.
        waitUntil("the coins taken", () -> backend.core().coins("alice") == 490);
        // The gift goes in a POST to bob's gift endpoint with the gift's id, and the message is
        // its JSON body; the journal is printed if the assertion fails.
        assertTrue(backend.journal().toString(), backend.journal().contains("POST /core/users/" + bobId
                + "/gift/5a1c0f1e2b3d4c5e6f7e0002 {\"message\":\"Thanks bob\"}"));
    }

    @Test
    public void buyingCoinsWithoutPlayBillingShowsThePurchaseFailedAndAddsNoCoins() {
        signIn("alice", "alice123");
        // The "show_purchase_coin" action makes the profile open on the coin packs.
        ProfileActivity coins = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().setAction("show_purchase_coin")).setup().get();
        waitUntil("the coin packs", () -> visibleTexts(coins).contains("500 coins"));
        ListView packs = coins.findViewById(android.R.id.list);
        // Tapping the buy button of the first pack starts a purchase, which fails because this
        // test sets no billing service.
        packs.getChildAt(0).findViewById(R.id.btnBuy).performClick();

        // The failure is shown by a dialog fragment under the "ButtonDialogFragment" tag, which is
        // looked up once it exists.
        waitUntil("the warning", () -> coins.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);
        DialogFragment warning = (DialogFragment) coins.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        assertEquals("The purchase could not be completed.",
                ((TextView) warning.getDialog().findViewById(R.id.frg_dialog_msg)).getText().toString());
        // The balance stays at alice's 500 coins, so nothing was credited for the failed purchase.
        assertEquals(500, backend.core().coins("alice"));
    }

    @Test
    public void aVipPurchaseRecordsTheSubscriptionAndASecondOneRenewsIt() {
        signIn("alice", "alice123");
        // Play billing as a test sets it: it offers the monthly VIP and lets it be bought
        IInAppBillingService.Stub.setServiceForTests(new IInAppBillingService() {
            public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
                Bundle details = new Bundle();
                // The single SKU in DETAILS_LIST is the monthly VIP, and the offer text "VIP -
                // $4.99/month" is built from its price.
                details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"com.obvomex.vip.monthly\",\"price\":\"$4.99\",\"title\":\"VIP\"}")));
                return details;
            }

            public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                // BUY_INTENT holds a PendingIntent to an empty intent, since the purchase result
                // is delivered below by hand.
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return buy;
            }

            public Bundle getPurchases(int version, String pkg, String type, String token) {
                // An empty bundle reports no earlier purchases.
                return new Bundle();
            }

            public int consumePurchase(int version, String pkg, String token) {
                // 0 is the billing response code for success.
                return 0;
            }
        });
        // The finally block removes the stub even when an assertion fails, so later tests don't
        // get this billing service.
        try {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            // The VIP offer opens as a DialogActivity hosting BecomeVIPFragment, started from the
            // profile.
            new DialogActivity.Builder(profile).fragmentClass(BecomeVIPFragment.class).dimBackground(true)
                    .enableCloseButton(true).show();
            DialogActivity vip = followIntent(profile, DialogActivity.class);
            waitUntil("the VIP offer", () -> visibleTexts(vip).contains("VIP - $4.99/month"));
            for (String order : new String[] {"order-1", "order-2"}) {
                ((ListView) vip.findViewById(R.id.lvSkus)).getChildAt(0).findViewById(R.id.btnSkuSubscribe).performClick();
                // The purchase data is handed straight to the dialog activity as a successful
                // result for request code 200, with the order's token as the purchase token.
                shadowOf(vip).callOnActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                        "{\"productId\":\"com.obvomex.vip.monthly\",\"purchaseToken\":\"" + order + "\"}"));
                // Each round waits until the user record on the server holds that round's token,
                // so the second round proves the record was updated.
                waitUntil("the subscription " + order, () -> backend.core().user("alice").has("subscriptions")
                        && backend.core().user("alice").toString().contains(order));
                // A thank-you dialog follows each recorded purchase.
                waitUntil("the thanks for " + order, () -> ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing());
                // Dismissing it matters because the latest dialog stays the same object; the next
                // round's wait can pass only when a new dialog is showing.
                ShadowDialog.getLatestDialog().dismiss();
            }
            // Two purchases leave one subscription, so the second one renewed the entry rather
            // than adding another.
            assertEquals(1, backend.core().user("alice").getAsJsonArray("subscriptions").size());
        } finally {
            IInAppBillingService.Stub.setServiceForTests(null);
        }
    }
}
