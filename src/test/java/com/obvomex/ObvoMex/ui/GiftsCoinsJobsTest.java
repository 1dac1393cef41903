package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Gifts, coins and VIP from the screens the app opens for them. */
public class GiftsCoinsJobsTest extends AppTestCase {

    @Test
    public void aGiftSentFromAProfileReachesTheServerAndTakesItsPriceInCoins() throws Exception {
        signIn("alice", "alice123");
        String bobId = backend.core().user("bob").get("_id").getAsString();
        GuestUser bob = GuestUser.PARSER.parse(null, new JSONObject().put("_id", bobId).put("username", "bob"), null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtras(bob.toBundle())).setup().get();
        profile.findViewById(R.id.btnGiveGift).performClick();
        // the gifts by price (Rose 10, Guitar Pick 25, Golden Mic 100) and alice's 500 coins
        waitUntil("the gifts", () -> visibleTexts(profile).containsAll(java.util.Arrays.asList("10", "100", "500")));
        GridView gifts = profile.findViewById(android.R.id.list);
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        waitUntil("the gift", () -> visibleTexts(profile).contains("Send gift to Bob"));
        ((EditText) profile.findViewById(R.id.etMessage)).setText("Thanks bob");
        profile.findViewById(R.id.btnSendGift).performClick();

        waitUntil("the coins taken", () -> backend.core().coins("alice") == 490);
        assertTrue(backend.journal().toString(), backend.journal().contains("POST /core/users/" + bobId
                + "/gift/5a1c0f1e2b3d4c5e6f7e0002 {\"message\":\"Thanks bob\"}"));
    }
}
