/*
 * Runs the core jobs against the test backend and checks both what the app holds and what the
 * backend recorded. Each test starts an asynchronous call, then waits in waitUntil for a condition
 * that its callback fulfils. The atomic holders carry the result from the callback to the waiting
 * test. backend.journal() lists the requests it received, each beginning with its method and path.
 */
package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestDataService;
import com.obvomex.ObvoMex.utils.OnResultListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The core group: the start, the event-location rule, the OAuth token and the coin balance. */
public class CoreJobsTest extends AppTestCase {

    @Test
    public void theApplicationInitialisesTheAppWhoseSessionAsksForALogIn() {
        // The Application's start alone must have started RestDataService, created the database
        // and stored no user, so the session below can only ask for a log-in.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(RestDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getDatabasePath("example-db").exists());
        assertFalse(AppDelegate.getUserManager().hasUser());

        AtomicBoolean loginRequired = new AtomicBoolean();
        AppDelegate.SessionListener listener = new AppDelegate.SessionListener() {
            public void loginRequired() { loginRequired.set(true); }
            public void userBlocked(MainUser result) { }
            public void communityReady(Community result) { }
            public void userReady(MainUser mainUser) { }
            public void sessionReady() { }
            public void onApiError(Response result) { }
            public void onGCMTokenError(Exception err) { }
        };
        AppDelegate.getInstance().startSession(listener);
        waitUntil("the session to ask for a log-in", loginRequired::get);
        // Before asking for a log-in, the session must have fetched both the community and the
        // client.
        String calls = backend.journal().toString();
        assertTrue(calls, calls.contains("GET /core/community") && calls.contains("GET /client/client"));
    }

    @Test
    public void theEventLocationRangeIsInTheClientsUnit() {
        signIn("alice", "alice123");
        // the served client: a live event within 5 mi (8 km) of Austin
        assertTrue(inRange(0.06));
        assertFalse(inRange(0.08));

        // Editing the backend record does not reach the app until the client is fetched again, so
        // the test repeats the session's request and waits for the km unit in AppSession.
        backend.client().clientRecord().getAsJsonObject("live_animation_details").addProperty("distance_measurement", "km");
        // the client read again as the session reads it (AppDelegate's request and tag)
        ObvoMexOAuthManager.getAccessTokenAsync(token -> {
            APIRequest.Builder request = RequestBuilder.getBuilder();
            request.setPathIds(token.getAccessToken());
            AppDelegate.getObvoMexApiClient().request(RequestType.GetObvoMexClient, request.build(), "appdelegate_get_obvomex_client");
        });
        waitUntil("the client in km", () -> "km".equals(AppSession.getInstance().getObvoMexClient().getLiveAnimation().getDistance_measurement()));
        // The same 5 now counts in km: 0.03 degrees (about 3.3 km) is inside and 0.06 degrees
        // (about 6.7 km) is outside.
        assertTrue(inRange(0.03));
        assertFalse(inRange(0.06));
    }

    /** Whether a place this many degrees north of Austin is in the live event's range. */
    private static boolean inRange(double north) {
        Location here = new Location("");
        here.setLatitude(30.2672 + north);
        here.setLongitude(-97.7431);
        return AppDelegate.getInstance().isEventLocationInRange(here);
    }

    @Test
    public void theOAuthTokenIsKeptUntilItExpiresThenRenewed() throws Exception {
        // the manager's token outlives the Application between tests, as in one process: start without one
        Field kept = ObvoMexOAuthManager.class.getDeclaredField("accessToken");
        kept.setAccessible(true);
        kept.set(null, null);
        backend.client().setTokenLifetime(1);

        String first = token();
        // Before expiry the kept token comes back without a new token post, so the journal ends
        // with exactly two: the first and the renewed one.
        assertEquals(first, token());
        long issued = System.currentTimeMillis();
        waitUntil("the token to expire", () -> System.currentTimeMillis() > issued + 1100);
        String renewed = token();

        assertNotEquals(first, renewed);
        assertEquals(2, backend.journal().stream().filter(call -> call.startsWith("POST /client/oauth/token")).count());
    }

    /**
     * Stores the token from the callback and waits until it is set, which turns the asynchronous
     * getter into a blocking one.
     */
    private static String token() {
        AtomicReference<OAuthAccessToken> token = new AtomicReference<>();
        ObvoMexOAuthManager.getAccessTokenAsync(token::set);
        waitUntil("the token", () -> token.get() != null);
        return token.get().getAccessToken();
    }

    @Test
    public void theCoinBalanceChangesOnTheServer() {
        signIn("alice", "alice123");
        int start = backend.core().coins("alice");

        assertEquals(start + 5, CoinManager.getUserBalanceFromResponse(coins(l -> CoinManager.incrementUserBalanceAsync(10, 5, true, l))));
        assertEquals(start + 5, backend.core().coins("alice"));
        // Decrementing by the starting amount leaves 5 whatever the start was: with a start of 40,
        // 45 − 40 = 5, both in the main user and on the backend.
        coins(l -> CoinManager.decrementUserBalanceAsync(start, l));
        assertEquals(5, AppSession.getInstance().getMainUser().getCoinBalance());
        assertEquals(5, backend.core().coins("alice"));
    }

    /**
     * Hands the change a listener that stores its response, then waits for that response and
     * returns it.
     */
    private static Response coins(Consumer<OnResultListener<Response>> change) {
        AtomicReference<Response> result = new AtomicReference<>();
        change.accept(result::set);
        waitUntil("the coin balance", () -> result.get() != null);
        return result.get();
    }
}
