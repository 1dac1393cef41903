package com.obvomex.ObvoMex;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Test;

import java.util.List;

/** The program as its users start it; the README's start command runs this and prints the main screen's texts. */
public class StartTest extends AppTestCase {

    @Test
    public void logInFromTheLauncherReachesTheHomeScreenWithTheSeededContent() {
        SplashActivity splash = openSplash();
        // The choices appear asynchronously, so the wait is for "Log in" before the whole list is
        // read.
        waitUntil("the splash choices", () -> visibleTexts(splash).contains("Log in"));
        List<String> choices = visibleTexts(splash);
        assertTrue(choices.toString(), choices.contains("Register") && choices.contains("Continue as a guest"));

        logIn(splash, "alice", "alice123");
        // The splash finishes only once the log-in has gone through. The started intents are read
        // after that.
        waitUntil("the log-in", splash::isFinishing);

        AppLauncherActivity launcher = followIntent(splash, AppLauncherActivity.class);
        // The launcher forwards on by itself, so home is reached by following the launcher's
        // intent.
        HomeActivity home = followIntent(launcher, HomeActivity.class);
        // alice's level and score and the client's home buttons, as the seed holds them, once the session is up
        waitUntil("the home screen", () -> visibleTexts(home).contains("GOLD") && visibleTexts(home).contains("1.2K")
                && visibleTexts(home).contains("Tickets"));
        System.out.println("Home screen: " + visibleTexts(home));
    }

    static void logIn(SplashActivity splash, String username, String password) {
        splash.findViewById(R.id.btnLogin).performClick();
        // The form replaces the choices, so its fields exist only once the click has been
        // processed.
        waitUntil("the log-in form", () -> splash.findViewById(R.id.etLoginUserNameOrEmail) != null);
        ((EditText) splash.findViewById(R.id.etLoginUserNameOrEmail)).setText(username);
        ((EditText) splash.findViewById(R.id.etLoginPassword)).setText(password);
        splash.findViewById(R.id.login).performClick();
    }
}
