/*
 * Drives the account screens through their widgets under Robolectric, then checks the result on
 * screen, in the test backend's journal and records, and in the user manager. Most tests start at
 * the splash through openForm, fill fields with type, and press a submit view. signUp and register
 * chain those steps with the gender list and the date picker. Results are read from the latest
 * dialog's message view, from the first community POST in the journal, and from the stored user.
 * The redeem, age and log-out tests read ShadowDialog's latest dialog after each click, so they
 * depend on the order in which dialogs appear.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs: sign up (and the referral redeem dialog after it), log in with a wrong password, guest sign-in,
 * Facebook connect, settings (log out).
 */
public class AccountJobsTest extends AppTestCase {

    /**
     * Waits for the splash choices, marked by the text Register, before clicking, so the click
     * reaches a filled layout; a field of 0 means no form is expected, as for the guest choice.
     */
    private SplashActivity openForm(int choice, int field) {
        SplashActivity splash = openSplash();
        waitUntil("the splash choices", () -> visibleTexts(splash).contains("Register"));
        splash.findViewById(choice).performClick();
        if (field != 0) {
            waitUntil("the form", () -> splash.findViewById(field) != null);
        }
        return splash;
    }

    /**
     * Casts without a check: the id must name an EditText on the splash, or the test fails with a
     * ClassCastException.
     */
    private static void type(SplashActivity splash, int id, String text) {
        ((EditText) splash.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last (a ButtonDialogFragment), or null. */
    private static String dialogMessage() {
        // If no dialog has been shown, or the latest one has no frg_dialog_msg view (the date
        // picker, for one), the result is null, so equals checks in waiting conditions stay false
        // instead of throwing.
        TextView message = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.frg_dialog_msg);
        return message == null ? null : message.getText().toString();
    }

    /** Signs up from the form as a woman born on 17 May of the year, the password and email made from the name. */
    private SplashActivity signUp(String name, int year) {
        SplashActivity splash = openForm(R.id.btnRegister, R.id.etRegisterUsername);
        type(splash, R.id.etRegisterUsername, name);
        type(splash, R.id.etRegisterEmail, name + "@example.com");
        type(splash, R.id.etRegisterPassword, name + "1234");
        type(splash, R.id.etRegisterLocation, "Austin");
        splash.findViewById(R.id.btnGender).performClick();
        // Item 1 of the gender list is the choice that puts "gender":"female" in the request
        // checked by the first test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Months count from 0, so 4 is May; for 1990 the request carries birth_date 05/17/1990.
        register(splash, year, 4, 17);
        return splash;
    }

    /** Picks the birth date (month from 0) on the sign-up form and registers. */
    private static void register(SplashActivity splash, int year, int month, int day) {
        splash.findViewById(R.id.btnBirthdate).performClick();
        // The button's click makes the picker the latest dialog; updateDate sets the values its
        // positive button then reports to the form.
        DatePickerDialog birthdate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthdate.updateDate(year, month, day);
        birthdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback run before register is pressed, so the form submits the
        // picked date.
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.register).performClick();
    }

    /** The first post to the community API (the session's start, token and reads, comes before it). */
    private static String firstPost() {
        // Returns an empty string when no call matched, so assertion messages still print and the
        // startsWith checks fail instead of throwing.
        return backend.journal().stream().filter(call -> call.startsWith("POST /core/")).findFirst().orElse("");
    }

    @Test
    public void signUpMakesTheUserOnTheServerAndReachesTheMainScreen() {
        SplashActivity splash = signUp("erin", 1990);
        // The splash finishing marks a completed sign-up; the journal and the backend record are
        // read only after it.
        waitUntil("the sign-up", splash::isFinishing);

        // The prefix fixes the fields up to birth_date and their order; anything after birth_date
        // in the body is not checked.
        assertTrue(firstPost(), firstPost().startsWith("POST /core/users {\"username\":\"erin\","
                + "\"password\":\"erin1234\",\"email\":\"erin@example.com\",\"location\":\"Austin\",\"gender\":\"female\","
                + "\"birth_date\":\"05/17/1990\""));
        assertEquals("erin@example.com", backend.core().user("erin").get("email").getAsString());
        // The splash starts AppLauncherActivity, which in turn starts HomeActivity; each
        // followIntent is given the activity that started the next one.
        HomeActivity home = followIntent(followIntent(splash, AppLauncherActivity.class), HomeActivity.class);
        waitUntil("the home screen of erin", () -> visibleTexts(home).contains("BRONZE"));
        assertEquals("erin", AppDelegate.getUserManager().getUser().getUsername());
    }

    @Test
    public void theRedeemDialogAfterASignUpRefusesAnEmptyNameAndGivesTheNewUserAndTheInviterTheirCoins() {
        SplashActivity splash = signUp("frank", 1985);
        waitUntil("the sign-up", splash::isFinishing);
        HomeActivity home = followIntent(followIntent(splash, AppLauncherActivity.class), HomeActivity.class);
        // The redeem dialog is a DialogFragment found by its tag on the framework fragment
        // manager; it may appear after the home screen is up, hence the wait.
        waitUntil("the redeem dialog", () -> home.getFragmentManager().findFragmentByTag("referral_program_redeem") != null);
        Dialog redeem = ((DialogFragment) home.getFragmentManager().findFragmentByTag("referral_program_redeem")).getDialog();
        assertTrue(SharedPref.getInstance(home).isReferralProgramLaunched());

        // Submitting with the name empty sends no redemption but asks whether to skip; the
        // negative button keeps the redeem dialog open for the next try.
        redeem.findViewById(R.id.d_referral_button_submit_layout).performClick();
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to skip this?", shadowOf(skip).getMessage().toString());
        skip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The balances are read after the empty attempt, so the +100 checks count only the named
        // redemption; the inviter is typed as Bob while the account is bob.
        int frank = backend.core().coins("frank");
        int bob = backend.core().coins("bob");
        ((EditText) redeem.findViewById(R.id.d_referral_edit_user_name)).setText("Bob");
        redeem.findViewById(R.id.d_referral_button_submit_layout).performClick();
        waitUntil("the referral coins", () -> !redeem.isShowing());
        assertEquals(frank + 100, backend.core().coins("frank"));
        assertEquals(bob + 100, backend.core().coins("bob"));
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServersRefusal() {
        SplashActivity splash = openForm(R.id.btnLogin, R.id.etLoginUserNameOrEmail);
        type(splash, R.id.etLoginUserNameOrEmail, "alice");
        // the app goes to the background and comes back: the form is still there with what was typed
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(splash);
        instrumentation.callActivityOnStop(splash);
        instrumentation.callActivityOnRestart(splash);
        instrumentation.callActivityOnStart(splash);
        instrumentation.callActivityOnResume(splash);
        // Idling runs the lifecycle work posted to the main looper before the field is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", ((EditText) splash.findViewById(R.id.etLoginUserNameOrEmail)).getText().toString());
        type(splash, R.id.etLoginPassword, "wrong");
        splash.findViewById(R.id.login).performClick();
        // The journal check below confirms the login request went out before this refusal was
        // shown.
        waitUntil("the server's refusal", () -> "Wrong username or password.".equals(dialogMessage()));

        assertTrue(backend.journal().toString(), backend.journal().toString().contains("POST /core/users/login"));
        // After the refusal the splash stays up and no user is stored.
        assertFalse(splash.isFinishing());
        assertFalse(AppDelegate.getUserManager().hasUser());
    }

    @Test
    public void guestSignInMakesAGuestUserAndReachesTheMainScreen() {
        // Guest sign-in has no form, so openForm only clicks and waits for nothing else.
        SplashActivity splash = openForm(R.id.tvGuestSignIn, 0);
        waitUntil("the guest sign-in", splash::isFinishing);

        // The guest's name is made by the app, so it is read back and used to build the expected
        // request prefix.
        String name = AppDelegate.getUserManager().getUser().getUsername();
        assertTrue(name, AppDelegate.getUserManager().getUser().isGuest());
        assertTrue(firstPost(), firstPost().startsWith("POST /core/users {\"username\":\"" + name));
        followIntent(splash, AppLauncherActivity.class);
    }

    @Test
    public void signUpUnderTheClientsMinimumAgeIsRefusedAndSendsNothing() {
        SplashActivity splash = signUp("tim", 2019);
        // the client's minimum age (13), loaded before the form
        waitUntil("the refusal", () -> "You must be 13 years or older to sign up\r".equals(dialogMessage()));
        // 13 years old tomorrow: the day and month count, not only the year
        Dialog refusal = ShadowDialog.getLatestDialog();
        // For a run on 10 March this gives 11 March thirteen years earlier: the years differ by
        // 13, yet the birthday is a day away, so a refusal must still come.
        LocalDate birth = LocalDate.now().plusDays(1).minusYears(13);
        // getMonthValue counts from 1 while register takes months from 0, hence the minus one.
        register(splash, birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        // Comparing with the first refusal's dialog object makes sure a new dialog was shown, not
        // the old one still matching.
        waitUntil("the second refusal", () -> ShadowDialog.getLatestDialog() != refusal
                && "You must be 13 years or older to sign up\r".equals(dialogMessage()));
        // No POST /core/users for either date shows the age check runs in the app before any
        // request.
        assertFalse(backend.journal().toString(), backend.journal().toString().contains("POST /core/users"));
    }

    @Test
    public void facebookConnectCancelledTurnsTheSettingsSwitchBackOff() {
        signIn("alice", "alice123");
        // The settings screen is built straight from its class once alice is signed in, not
        // reached by navigation.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch facebook = settings.findViewById(R.id.switch_facebook);
        facebook.setChecked(true);
        // Checking the switch starts the Facebook log-in; it ends cancelled here, and the screen
        // answers by turning the switch off again.
        waitUntil("the cancelled Facebook log-in", () -> !facebook.isChecked());
        assertFalse(AppDelegate.getUserManager().isFacebookConnected());
    }

    @Test
    public void logOutFromSettingsClearsTheUserAndReturnsToTheSplash() {
        signIn("alice", "alice123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logoutLayout).performClick();
        // The question shows in a ButtonDialogFragment; the click after it takes child 0 of that
        // dialog's button row, the button that confirms.
        waitUntil("the log-out question", () -> "Do you want to log out?".equals(dialogMessage()));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.frg_dialog_buttons_content)).getChildAt(0).performClick();

        assertFalse(AppDelegate.getUserManager().hasUser());
        assertEquals(null, AppSession.getInstance().getMainUser());
        // Log-out ends with the settings screen starting the splash, which then offers Log in.
        SplashActivity splash = followIntent(settings, SplashActivity.class);
        waitUntil("the splash choices", () -> visibleTexts(splash).contains("Log in"));
    }
}
