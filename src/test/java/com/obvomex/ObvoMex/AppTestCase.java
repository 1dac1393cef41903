/*
 * Drives the app end to end in Robolectric against a backend started once per test class's
 * sandbox. Before each test the app is pointed at that backend's host and every activity it
 * creates is recorded. Tests then sign in or open the splash, build the activities that others
 * start with followIntent, run started services with runServices, and spin the main looper with
 * waitUntil until answers from network threads arrive. After each test the recorded screens and
 * services are closed, the backend is waited on until quiet and then reset, and the static fields
 * of the STATIC_STATE types are cleared, so the next test starts as a new install.
 */
package com.obvomex.ObvoMex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.activity.VideoAnimationActivity;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app as its users start it: the Application from the manifest, the stand-in backend on this machine
 * (started before the app reads its hosts), activities started from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so it is started once when the class loads in its sandbox and shared by every test
     * there; resetApp resets its state after each test instead of starting it again.
     */
    protected static final Backend backend = Backend.start();

    /**
     * Service instances keyed by component class name, so a second start of the same service
     * reaches the instance made by the first, as Android does; JUnit makes a new test object per
     * test, so each test begins with an empty map.
     */
    private final Map<String, Service> services = new HashMap<>();

    /**
     * Runs the services the app started (the REST handler, the live socket, the message sender, the uploads) as
     * Android would: each made once, then handed each start. Returns true, to be called in waitUntil's conditions.
     */
    protected boolean runServices() {
        Intent start;
        // Drains the shadow application's queue of started-service intents; each intent is taken
        // off the queue, so no start is handled twice across calls.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A final copy of the loop variable, which the lambda below captures.
            final Intent intent = start;
            if (intent.getComponent() == null) {
                continue; // Android starts no service from an implicit intent
            }
            // computeIfAbsent builds and creates the service only on its first start; every start,
            // first or later, then reaches onStartCommand with flags 0 and start id 1.
            services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
                try {
                    return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    // A component naming a class that does not exist fails the test instead of
                    // being skipped.
                    throw new AssertionError(e);
                }
            }).onStartCommand(intent, 0, 1);
        }
        return true;
    }

    /**
     * Activities created and not yet destroyed, in creation order; kept in step by the lifecycle
     * callbacks below and read by resetApp to close every screen a test opened, including those
     * built by followIntent.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Before
    public void trackActivities() {
        // a test class run with other graphics gets a sandbox of its own, with a backend of its own: the app of this
        // test talks to this sandbox's one
        System.setProperty(Backend.HOST_PROPERTY, backend.host());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
        });
    }

    @After
    public void resetApp() throws Exception {
        // the frames this test's screens asked for are drawn now, while its user is still signed in; then the
        // screens are closed, so that none draws in the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Iterates a copy, because destroy calls onActivityDestroyed, which removes the activity
        // from the list; iterating the list itself would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            try {
                ActivityController.of(activity).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already on its way out
            }
        }
        // Services are destroyed only after the screens that use them.
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // the calls still on their way are answered now, so that their answers wait on this test's main looper (which
        // is emptied when the test ends) instead of reaching the next test
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        // Ends once the backend has had no call in progress and no new journal entry for 500 ms,
        // or after 10 s at most. calls starts at -1, so the first pass always records the journal
        // size: with 12 entries and nothing busy, calls becomes 12, and if nothing changes the
        // loop stops about 500 ms later.
        for (int calls = -1; System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (backend.busy() > 0 || backend.journal().size() != calls) {
                calls = backend.journal().size();
                quietSince = System.currentTimeMillis();
            }
        }
        // Reset only once the backend is quiet, so a late call cannot change the state the next
        // test starts with.
        backend.reset();
        // the Application is made anew for each test (AppDelegate refuses a second initialize), and the next test
        // starts as a new install does
        for (Class<?> type : STATIC_STATE) {
            resetStatics(type);
        }
    }

    /**
     * Where the app keeps its session in static fields, which a new process starts empty: the app's singletons (the
     * client, community and user; the purchases; the preferences of the Application they were made with), the
     * OAuth token, and the flags that the screens and services leave for each other.
     */
    private static final Class<?>[] STATIC_STATE = {AppDelegate.class, AppSession.class, ObvoMexOAuthManager.class,
            InAppItemsBean.class, SharedPref.class, ObvomexPrefs.class, LikeAndCommentTracker.class,
            SelfPublishData.class, FeedActivity.class, SocketIOService.class, MessagesService.class,
            NewsFeedFragment.class, FeaturedFeedFragment.class, ForumActivity.class, DiscussionChatFragment.class,
            NewDiscussionFragment.class, VideoAnimationActivity.class, ReferralDetailActivity.class};

    /** Each static field of the type back to its first value: a final singleton as a new one is, the others empty. */
    private static void resetStatics(Class<?> type) throws Exception {
        // Only fields declared by the type itself; inherited statics are not touched.
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets the reflection read and write private fields.
            field.setAccessible(true);
            if (!Modifier.isFinal(field.getModifiers())) {
                // A one-element array of the field's type holds that type's default value: null
                // for a reference, 0 for a number, false for a boolean; an int counter is set back
                // to 0 this way.
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            } else if (field.getType() == type) {
                // The type needs a constructor taking no arguments; without one
                // NoSuchMethodException leaves resetApp and fails the test.
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object fresh = constructor.newInstance();
                for (Field member : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(member.getModifiers())) {
                        member.setAccessible(true);
                        // field.get(null) is the existing singleton; it takes the fresh object's
                        // value for each of its instance fields.
                        member.set(field.get(null), member.get(fresh));
                    }
                }
            }
        }
    }

    /**
     * Signs a seeded user in as the log-in form does (UserLogin, then the user kept by the UserManager) and starts
     * the session as the main screens do (community, OAuth token, client, user); returns once it is ready.
     */
    protected static MainUser signIn(String username, String password) {
        // Builds the same request the log-in form sends, with this device's UDID from the
        // UserManager and the device type the app reports.
        RequestBuilder.UserBuilder request = RequestBuilder.getUserBuilder();
        request.setUsername(username);
        request.setPassword(password);
        request.setDeviceId(AppDelegate.getUserManager().getUDID());
        request.setDeviceType("android");
        // Filled by the callback; waitUntil idles the main looper and checks it until the answer
        // is in.
        AtomicReference<Response> login = new AtomicReference<>();
        RestContext.loginUserAsync(request.build(), login::set);
        waitUntil("the log-in of " + username, () -> login.get() != null);
        assertTrue("log-in of " + username + " failed", login.get().isSuccess());
        // The cast comes only after the success check; a successful log-in answer is read as the
        // MainUser.
        MainUser user = (MainUser) login.get();
        // Kept in both places the app reads the user from, the UserManager and the session, before
        // the session is started.
        AppDelegate.getUserManager().setUser(user);
        AppSession.getInstance().setMainUser(user);

        AtomicBoolean ready = new AtomicBoolean();
        // AppDelegate holds its listener weakly: this one is kept until the session is ready
        AppDelegate.SessionListener listener = new AppDelegate.SessionListener() {
            public void loginRequired() { }
            public void userBlocked(MainUser result) { }
            public void communityReady(Community result) { }
            public void userReady(MainUser mainUser) { }
            public void sessionReady() { ready.set(true); }
            public void onApiError(Response result) { fail("session: " + result.getRestError()); }
            public void onGCMTokenError(Exception err) { }
        };
        AppDelegate.getInstance().startSession(listener);
        waitUntil("the session", ready::get);
        // Holds the listener strongly until after the wait, so a collection cannot clear
        // AppDelegate's weak reference before sessionReady is called.
        Reference.reachabilityFence(listener);
        // Read back from the session once it is ready.
        return AppSession.getInstance().getMainUser();
    }

    /**
     * Opens the app from its launcher as a new install does: the main screen starts the session (community, OAuth
     * token, client) and, with no one logged in, hands on to the splash; returns the splash.
     */
    protected static SplashActivity openSplash() {
        // setup runs the launcher through create, start and resume; the HomeActivity it starts is
        // then built from its intent.
        HomeActivity home = followIntent(Robolectric.buildActivity(AppLauncherActivity.class).setup().get(), HomeActivity.class);
        // Only peeks, so the splash's intent stays queued for followIntent; intents with no
        // component are taken off because followIntent needs a class name.
        waitUntil("the log-in asked for", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(home).getNextStartedActivity(); // a system screen (the location permission) goes first
            }
            return next != null && next.getComponent() != null;
        });
        return followIntent(home, SplashActivity.class);
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 60 s deadline; with the 20 ms sleep between polls that is at most about 3000 checks.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Runs every main-looper task due now, including answers that network threads posted,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError naming what was awaited.
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T followIntent(Activity from, Class<T> expected) {
        // Takes the intent off the queue, so a second call follows the next one; the intent must
        // name a component, or getComponent returns null and the lookup below throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            if (!expected.isAssignableFrom(target)) {
                fail("started " + target.getName() + ", expected " + expected.getName());
            }
            // setup takes the activity through create, start and resume with the intent; the
            // lifecycle callbacks then record it for closing after the test.
            return (T) Robolectric.buildActivity((Class<? extends Activity>) target, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views under the activity's window, in order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so texts under an INVISIBLE or GONE
        // parent are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are skipped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children in index order, so texts come depth first, parent before children.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
