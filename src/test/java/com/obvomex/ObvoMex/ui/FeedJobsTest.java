/*
 * Exercises the feed and the screens it leads to against the test backend, each test starting from
 * alice signed in with location permission granted by signInAlice. Cards come from card, which
 * waits on cardWith: cardWith asks the adapter for a view of every item and searches it for a
 * TextView with the exact text, and when none matches it moves the selection to the last item so
 * more can load before the next check. Navigation follows the intents each screen starts with
 * followIntent, and results are read from the backend's coin balances, votes and call journal.
 * find and clickable turn a text into the view that takes the click, and dialogText reads the
 * latest showing dialog.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BarcodeScannerActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.VideoAnimationActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * The news feed and the content it opens (featured feeds, challenge, quiz, gallery and image, videos) and the web
 * view of the home screen, each from a signed-in start, as the user reaches it.
 */
public class FeedJobsTest extends AppTestCase {

    /**
     * Alice's user id, set before each test and used to read her stored vote.
     */
    private String aliceId;

    @Before
    public void signInAlice() {
        // a user who let the app know the location: no permission prompt comes between the screens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // signIn returns the signed-in user, whose id is kept.
        aliceId = signIn("alice", "alice123").getId();
    }

    @Test
    public void aPollVoteReachesTheServerAndTheCardShowsItsResults() {
        FeedActivity feed = openFeed();
        View poll = card(feed, "Which city should get a third night?");
        // The option's text view may take no clicks, so clickable climbs to the nearest ancestor
        // that does.
        clickable(find(poll, "Denver")).performClick();
        poll.findViewById(R.id.btnvote).performClick();

        // 6, 3 and 1 seeded votes: Denver's one more makes 4 of 11
        View results = card(feed, "The Results: Which city should get a third night?");
        // 4 / 11 is 0.364, shown rounded as 36%.
        assertNotNull(find(results, "36%"));
        // The vote stored under 109 for alice is 1092, the value the Denver choice sends.
        assertEquals("1092", backend.client().vote("109", aliceId));
    }

    @Test
    public void aRewardTakesItsCostOnceAndIsRefusedPastItsLimitPerUser() {
        FeedActivity feed = openFeed();
        int coins = backend.core().coins("alice");
        card(feed, "Backstage pass raffle ticket").findViewById(R.id.btnReward).performClick();
        // The reward button asks first; its Redeem text is then clicked directly.
        waitUntil("the redeem question", () -> dialogText("Redeem") != null);
        dialogText("Redeem").performClick();
        waitUntil("the redemption", () -> dialogText("Good luck in the raffle.") != null);
        // The cost of 100 is taken once.
        assertEquals(coins - 100, backend.core().coins("alice"));

        // one redemption per user: a second one is refused before anything reaches the server
        card(feed, "Backstage pass raffle ticket").findViewById(R.id.btnReward).performClick();
        waitUntil("the refusal", () -> dialogText("You have no redemptions left for this reward.") != null);
        assertEquals(coins - 100, backend.core().coins("alice"));
        // Exactly one redemption POST in the journal shows the second attempt never left the app.
        assertEquals(1, backend.journal().stream().filter(call -> call.startsWith("POST /client/client/redemptions")).count());
    }

    @Test
    public void theFilterOfSeveralCardTypesListsTheCardsOfEach() {
        FeedActivity feed = openFeed();
        // A poll card being there means the feed's items are loaded before the tabs are counted.
        card(feed, "Which city should get a third night?");
        // The test expects 5 filter tabs before it selects one.
        waitUntil("the filter tabs", () -> feed.getTabHostFragment().tabLayout.getTabCount() == 5);
        feed.getTabHostFragment().tabLayout.getTabAt(3).select(); // Photos: photo and photogallery cards
        card(feed, "Last night in Denver");
        card(feed, "Denver show gallery");
        // cardWith does not wait, so it checks right away that the poll card is gone under the
        // photos filter.
        assertNull(cardWith(feed, "Which city should get a third night?"));
    }

    @Test
    public void theFeaturedFeedsShowTheCardsOfTheChosenFeed() {
        FeedActivity feed = openFeed();
        card(feed, "Studio session: the new single"); // the feed is up: the featured feeds came before its cards
        // The feeds button is on the custom action bar, not in the list's layout.
        feed.getCustomActionBar().findViewById(R.id.home_button_feeds).performClick();
        FeaturedFeedListActivity featured = followIntent(feed, FeaturedFeedListActivity.class);
        card(featured, "Studio session: the new single");

        // Tab 1 is the second featured feed; its cards replace the first feed's.
        featured.getTabHostFragment().tabLayout.getTabAt(1).select();
        card(featured, "Tour diaries, page 1");
        assertNull(cardWith(featured, "Studio session: the new single"));
        // Comics corner is still on screen under the second tab.
        assertTrue(visibleTexts(featured).contains("Comics corner"));
    }

    @Test
    public void aChallengeStepIsValidatedWithTheCodeTheScannerReturns() {
        FeedActivity feed = openFeed();
        card(feed, "Scavenger hunt: find the tour bus").findViewById(R.id.btnCallToAction).performClick();
        ChallengeDetailActivity challenge = followIntent(feed, ChallengeDetailActivity.class);
        card(challenge, "Scan the code on the tour bus").findViewById(R.id.btnAction).performClick();

        BarcodeScannerActivity scanner = followIntent(challenge, BarcodeScannerActivity.class);
        ((EditText) scanner.findViewById(R.id.barcode_scanner_code)).setText("BUS-QR-71");
        scanner.findViewById(R.id.barcode_scanner_done).performClick();
        // The scanner's result code and intent are handed to the challenge under the intent it
        // started for result.
        shadowOf(challenge).receiveResult(shadowOf(challenge).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The step's completed marker must become visible.
        waitUntil("the step completed", () -> card(challenge, "Scan the code on the tour bus")
                .findViewById(R.id.tvStepCompleted).getVisibility() == View.VISIBLE);
        // The validate call for step 713 carries the typed code as its value.
        assertTrue(backend.journal().stream().anyMatch(
                call -> call.startsWith("POST /client/challenge_steps/713/validate") && call.contains("value=BUS-QR-71")));
    }

    @Test
    public void aQuizCountsTheRightAnswersAndAwardsTheirCoins() {
        FeedActivity feed = openFeed();
        int coins = backend.core().coins("alice");
        card(feed, "How well do you know the band?").findViewById(R.id.btnStartQuiz).performClick();
        QuizFlowActivity quiz = followIntent(feed, QuizFlowActivity.class);

        // Each row is a question and the option clicked for it; the result says 2 of 3 are right,
        // so one of these answers is wrong.
        String[][] questionAndAnswer = {{"Which city did the band form in?", "Austin"},
                {"How many albums have they released?", "Three"}, {"Who plays the drums?", "Robin"}};
        for (String[] step : questionAndAnswer) {
            // Each question is waited on before answering, since the next one shows only after
            // btnNextQuiz.
            waitUntil(step[0], () -> visibleTexts(quiz).contains(step[0]));
            clickable(find(quiz.findViewById(R.id.quiz_option_layout), step[1])).performClick();
            quiz.findViewById(R.id.btnNextQuiz).performClick();
        }

        // Two right answers give 20 coins, 10 each, which must also reach the server.
        waitUntil("the quiz result", () -> visibleTexts(quiz).contains("and got 2 of 3 answers correct"));
        assertTrue(visibleTexts(quiz).contains("20 coins"));
        waitUntil("the coins on the server", () -> backend.core().coins("alice") == coins + 20);
    }

    @Test
    public void aGalleryPhotoOpensLargeAndItsLikeReachesTheServer() {
        FeedActivity feed = openFeed();
        card(feed, "Denver show gallery").findViewById(R.id.btnViewGallery).performClick();
        PhotoGalleryDetailActivity gallery = followIntent(feed, PhotoGalleryDetailActivity.class);
        // Clicking Photo 2's image opens it in the image viewer.
        card(gallery, "Photo 2").findViewById(R.id.list_image).performClick();

        ImageViewActivity image = followIntent(gallery, ImageViewActivity.class);
        assertTrue(visibleTexts(image).contains("Photo 2"));
        int coins = backend.core().coins("alice");
        image.findViewById(R.id.ivLike).performClick();
        // the community's own points for a like, then the client's like coins (10) made up by the app
        waitUntil("the like's coins", () -> backend.core().coins("alice") == coins + 10);
        assertTrue(visibleTexts(image).contains("1 like"));
        // The like's path holds a group id of word characters.
        assertTrue(backend.journal().stream().anyMatch(call -> call.matches("PUT /core/groups/\\w+/like")));
    }

    @Test
    public void aVideoCardPlaysItsStreamAndTheLiveAnimationsShowTheClientsOnes() {
        FeedActivity feed = openFeed();
        card(feed, "Studio session: the new single").findViewById(R.id.video_layout).performClick();
        // The player is started later, so the wait comes before followIntent.
        waitUntil("the player", () -> shadowOf(feed).peekNextStartedActivity() != null);
        AdvancedVideoPlayerActivity player = followIntent(feed, AdvancedVideoPlayerActivity.class);
        // the 360p stream of the Vimeo config the server gives
        assertEquals("http://" + backend.host() + "/s3/video/76979871_360.mp4",
                shadowOf((VideoView) player.findViewById(R.id.avp_video_view)).getVideoURIString());
        assertTrue(visibleTexts(player).contains("Studio session: the new single"));

        // The animation item is on the feed's options menu; its click starts
        // VideoAnimationActivity.
        shadowOf(feed).clickMenuItem(R.id.action_video_animation);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoAnimationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VideoAnimationActivity> animations =
                Robolectric.buildActivity(VideoAnimationActivity.class, started).setup();
        assertEquals("Fireworks",
                ((TextView) animations.get().findViewById(R.id.text_video_name)).getText().toString());
        // The first animation plays from the app's raw resource video_1.
        assertEquals("android.resource://com.obvomex.ObvoMex/" + R.raw.video_1,
                shadowOf((VideoView) animations.get().findViewById(R.id.video_fragment_video)).getVideoURIString());
        // leaving it: while it is in front the app shows no dialogs
        animations.pause();
    }

    @Test
    public void aVideoWhoseStreamCannotBeFetchedSaysSo() throws Exception {
        FeedActivity feed = openFeed();
        View video = card(feed, "Studio session: the new single").findViewById(R.id.video_layout);
        // Opening and closing a socket on port 0 yields a free port with nothing listening, so
        // pointing the backend host there makes requests to it fail.
        ServerSocket nobody = new ServerSocket(0);
        nobody.close();
        System.setProperty(Backend.HOST_PROPERTY, "localhost:" + nobody.getLocalPort()); // the network fails
        video.performClick();
        // The failure shows as a toast and no player is started.
        waitUntil("the warning", () -> feed.getString(R.string.video_not_available).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(feed).peekNextStartedActivity());
    }

    @Test
    public void theWebViewShowsTheContentOfTheHomeButton() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitUntil("the home buttons", () -> visibleTexts(home).contains("About"));
        GridView buttons = home.findViewById(R.id.grid_view_category);
        View about = null;
        // Each grid child is searched for About; the last child holding it is kept.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            about = find(buttons.getChildAt(i), "About") != null ? buttons.getChildAt(i) : about;
        }
        // A bare ACTION_UP at 0,0 is dispatched to the button; its touch handling opens the web
        // view.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        WebViewActivity web = followIntent(home, WebViewActivity.class);
        WebView page = web.findViewById(R.id.web_view_page);
        // The page is loaded as data with a base URL, and that data holds the About content.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The official fan community."));
        assertEquals("About", web.getSupportActionBar().getTitle());
    }

    private static FeedActivity openFeed() {
        // Each call builds a new feed activity.
        return Robolectric.buildActivity(FeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)).setup().get();
    }

    /** The list item (of the screen's list) showing the text, once it is there; the list is scrolled to load more. */
    private static View card(Activity activity, String text) {
        waitUntil(text, () -> cardWith(activity, text) != null);
        // cardWith runs again after the wait, so the returned view is a new one from the adapter,
        // not the one the condition found.
        return cardWith(activity, text);
    }

    private static View cardWith(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // No list or no adapter yet counts as not found.
        if (adapter == null) {
            return null;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter hand back a new view, not the row on screen;
            // clicks on it go through the listeners the adapter set.
            View item = adapter.getView(i, null, list);
            if (find(item, text) != null) {
                return item;
            }
        }
        // With the text missing, the list moves to its last item so more can load; with an empty
        // adapter this position is -1.
        list.setSelection(adapter.getCount() - 1);
        return null;
    }

    private static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed latest dialog gives null.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // The view must have an ancestor with a click listener, as the loop climbs parents until
        // one has it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
