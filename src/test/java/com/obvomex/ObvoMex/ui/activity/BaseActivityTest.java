/*
 * Checks behaviour the app's screens share through their base: the settings screen filling its
 * fragment from the server's device settings, the back button stepping from the splash log-in form
 * back to its choices before leaving, and a failed server call surfacing as a dialog. Each test
 * builds its activity under Robolectric and waits for the server's answer before asserting.
 */
package com.obvomex.ObvoMex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppTestCase;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.SettingsFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The base of the app's screens: the segue to a screen's fragment, the back button, server errors. */
public class BaseActivityTest extends AppTestCase {

    @Test
    public void settingsShowTheirFragmentWithTheDeviceSettingsOfTheServer() {
        signIn("alice", "alice123");
        // The stored setting is turned off before the screen opens, so an unchecked switch can
        // only come from the server, not a default.
        backend.core().user("alice").getAsJsonObject("device_settings").addProperty("notification_status_dms", false);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView build = settings.findViewById(R.id.tvBuilderNumber);
        // The build number filling in marks the settings as loaded.
        waitUntil("the device settings", () -> build.getText().length() > 0);
        assertEquals("1059", build.getText().toString());

        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.activity_base_container);
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);
        assertFalse(((Switch) settings.findViewById(R.id.switch_direct_messages)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_new_messages)).isChecked());
    }

    @Test
    public void backLeavesTheLogInFormForTheChoicesThenLeavesTheScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash choices", () -> visibleTexts(splash).contains("Log in"));
        splash.findViewById(R.id.btnLogin).performClick();
        waitUntil("the log-in form", () -> splash.findViewById(R.id.etLoginUserNameOrEmail) != null);

        splash.onBackPressed();
        waitUntil("the choices again", () -> splash.findViewById(R.id.etLoginUserNameOrEmail) == null
                && visibleTexts(splash).contains("Log in"));
        // After the first back the screen must still be open, since back only swapped the form for
        // the choices.
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedCallShowsTheServersMessageInADialog() {
        // no one has logged in on this device, so the server refuses its settings
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitUntil("the error dialog", () -> settings.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);

        // Messages are read from every ButtonDialogFragment, so the list's string equals the
        // expected one only when exactly one dialog shows that one message.
        List<String> shown = new ArrayList<>();
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof ButtonDialogFragment) {
                shown.add(((TextView) f.getView().findViewById(R.id.frg_dialog_msg)).getText().toString());
            }
        }
        assertEquals("[Unknown device: log in first]", shown.toString());
    }
}
