/*
 * Walks from the launcher through the splash, sign-up and log-in forms to the home screen and the
 * feed on a 360 by 740 dp phone, with native graphics so views get real sizes and positions. On
 * each screen, assertUsable runs check over the view tree, narrowing the bounds each child must
 * fit in where a list, scroll view or pager clips it, and for controls asks reached which view a
 * touch at the control's middle would hit. tap sends a down and up pair through the decor view, so
 * every touch goes through the same dispatch the checks assume.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screens on a phone of 360 by 740 dp, reached by touch from the start: each text and control that they
 * show has a size, lies on the screen and, if it is a control, is the one that a touch on it reaches.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends AppTestCase {

    @Test
    public void theFirstScreensShowEachControlOnThePhoneAndATouchReachesIt() {
        // The splash as a new install reaches it, with the session started and no one logged in.
        SplashActivity splash = openSplash();
        waitUntil("the splash choices", () -> visibleTexts(splash).contains("Continue as a guest"));
        assertUsable(splash);

        tap(splash, splash.findViewById(R.id.btnRegister));
        waitUntil("the sign-up form", () -> splash.findViewById(R.id.etRegisterUsername) != null);
        assertUsable(splash);
        // Back leaves the sign-up form for the splash's choices.
        splash.onBackPressed();
        waitUntil("the splash again", () -> splash.findViewById(R.id.btnLogin).isShown());

        tap(splash, splash.findViewById(R.id.btnLogin));
        waitUntil("the log-in form", () -> splash.findViewById(R.id.etLoginUserNameOrEmail) != null);
        assertUsable(splash);
        ((EditText) splash.findViewById(R.id.etLoginUserNameOrEmail)).setText("alice");
        ((EditText) splash.findViewById(R.id.etLoginPassword)).setText("alice123");
        tap(splash, splash.findViewById(R.id.login));
        // A successful log-in finishes the splash.
        waitUntil("the log-in", splash::isFinishing);

        // The splash starts the launcher, which in turn starts the home screen.
        HomeActivity home = followIntent(followIntent(splash, AppLauncherActivity.class), HomeActivity.class);
        // Both texts mark the home screen's loaded content.
        waitUntil("the home screen", () -> visibleTexts(home).contains("Tickets") && visibleTexts(home).contains("1.2K"));
        assertUsable(home);
        tap(home, PeopleJobsTest.find(home.getWindow().getDecorView(), TextView.class, "Tickets"));
        // Tapping Tickets opens a web view screen.
        followIntent(home, WebViewActivity.class);

        tap(home, home.findViewById(R.id.search));
        PeopleJobsTest.find(home.getWindow().getDecorView(), SearchView.class, null).setQuery("tour", true);
        // Submitting the search opens the feed with its results.
        FeedActivity feed = followIntent(home, FeedActivity.class);
        // The feed is loaded once its loader is no longer visible.
        waitUntil("the feed", () -> feed.findViewById(R.id.loaderview).getVisibility() != View.VISIBLE);
        assertUsable(feed);
    }

    /** Fails on a text or control that is 0 px, off the screen, or that a touch on its middle does not reach. */
    private static void assertUsable(Activity activity) {
        // An always-true condition runs one main-looper idle, so pending layout and posted work
        // finish before anything is measured.
        waitUntil("the screen", () -> true);
        View root = activity.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        // The top bound is the whole window, and views are checked as fixed.
        check(root, root, new Rect(0, 0, root.getWidth(), root.getHeight()), FIXED, faults);
        assertTrue(activity.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
    }

    /**
     * Ordered so that Math.max in check keeps IN_PAGER for a list inside a pager.
     */
    private static final int FIXED = 0, IN_LIST = 1, IN_PAGER = 2;

    /**
     * Checks the view and those in it against what shows of the screen or of the list that holds them: a list scrolls
     * up and down, so only its sides bound what is in it; a pager or tab strip scrolls sideways.
     */
    private static void check(View root, View view, Rect shown, int holder, List<String> faults) {
        // A WebView's subtree is not checked.
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) {
            return;
        }
        Rect place = place(view);
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        // Texts, click targets and edit fields are checked; inside a list or pager only those
        // overlapping what shows of it, so rows scrolled out of sight are passed over.
        if ((text || view.hasOnClickListeners() || view instanceof EditText) && (holder == FIXED || Rect.intersects(shown, place))) {
            String name = describe(view);
            if (place.isEmpty()) {
                faults.add(name + " is 0 px");
            } else if (holder == FIXED && !shown.contains(place)
                    || holder == IN_LIST && (place.left < shown.left || place.right > shown.right)) {
                faults.add(name + " is off the screen at " + place);
            } else if (view.hasOnClickListeners() && shown.contains(place.centerX(), place.centerY())) {
                View reached = reached(root, place.centerX(), place.centerY());
                // A hit on a view inside the control, or on a clickable view holding it, still
                // counts as reaching the control.
                if (reached != null && !isWithin(reached, view) && !isWithin(view, reached)) {
                    faults.add(name + " is covered by " + describe(reached));
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean pages = view instanceof HorizontalScrollView || view instanceof ViewPager;
            boolean scrolls = view instanceof AbsListView || view instanceof ScrollView;
            // A list inside a pager stays IN_PAGER; one inside a fixed view becomes IN_LIST.
            int inside = pages ? IN_PAGER : scrolls ? Math.max(holder, IN_LIST) : holder;
            Rect within = new Rect(shown);
            if (pages || scrolls) {
                // Children of a scroller are bounded by what shows of it: with shown
                // (0,0,720,1480) and a list at (0,200,720,1300), its rows are checked within
                // (0,200,720,1300).
                within.intersect(place);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), within, inside, faults);
            }
        }
    }

    /** The view that a touch at (x, y) goes to: the topmost clickable one, as ViewGroup hands touches on. */
    private static View reached(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !place(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Last child first, since the last drawn lies on top.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = reached(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // With no child hit, the view itself answers if clickable; otherwise null, letting a
        // clickable parent take the touch.
        return view.isClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        // Walks up the parents until the chain leaves the views, so the window's root is the last
        // checked.
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        // Window coordinates, the same space the touches in tap and the window bounds use.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String describe(View view) {
        // A resource entry name where the view has an id, otherwise its class name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        return view instanceof TextView ? id + " \"" + ((TextView) view).getText() + "\"" : id;
    }

    /** A finger's tap on the middle of the view, through the window as Android hands it on. */
    private static void tap(Activity activity, View view) {
        Rect place = place(view);
        long now = SystemClock.uptimeMillis();
        // Both events share the same time, as a quick tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, place.centerX(), place.centerY(), 0));
        }
        // Runs the main looper once, so the work the tap posted is done before the caller goes on.
        waitUntil("the tap", () -> true);
    }
}
