/*
 * Drives the settings and help screens the way a user does, starting from the main screen's menu,
 * under Robolectric with the helpers imported from Screens. The settings test reuses one
 * preference fragment for four taps in a row. PIN and email changes are checked through
 * Utils.loadData. Rating is checked through the started intent and the FlurryAgent log lines, and
 * feedback through its started intent.
 */
package com.ralviria.locker;

import static com.ralviria.locker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The settings entries and help, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    /**
     * Calls the preference's click listener directly instead of clicking a view. An unknown key or
     * a preference without a listener ends in a NullPointerException, which fails the test.
     */
    static void tap(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void settingsShowTheVersionAndChangePinChangeEmailRateAndFeedback() {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = next(main);
        // The settings screen hosts its fragment in android.R.id.content. The cast fails if
        // anything other than a PreferenceFragment sits there.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("1.0 - 1", fragment.findPreference(SettingsFragment.PREFERENCES_VERSION).getSummary().toString());

        // Entering the same PIN twice saves it. The screen then finishes itself, so the settings
        // fragment is still usable for the next tap.
        tap(fragment, SettingsFragment.PREFERENCES_PIN_CHANGE);
        Activity pinSetup = next(settings);
        assertEquals(pinSetup.getString(R.string.enter_new_pin), ((TextView) pinSetup.findViewById(R.id.message1)).getText().toString());
        enterPin(pinSetup, "4444");
        enterPin(pinSetup, "4444");
        assertEquals(pinSetup.getString(R.string.pin_change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(pinSetup.isFinishing());
        assertEquals("4444", Utils.loadData().pin);

        tap(fragment, SettingsFragment.PREFERENCES_EMAIL_CHANGE);
        Activity email = next(settings);
        assertEquals(email.getString(R.string.done), ((TextView) email.findViewById(R.id.next)).getText().toString());
        ((EditText) email.findViewById(R.id.email_text)).setText("new@mail.example");
        click(email, R.id.next);
        assertEquals(email.getString(R.string.email_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new@mail.example", Utils.loadData().email);
        // The PIN is checked again to show that an email change does not overwrite it.
        assertEquals("4444", Utils.loadData().pin);

        tap(fragment, SettingsFragment.PREFERENCES_RATE_US);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralviria.locker", store.getDataString());
        // FlurryAgent.logEvent writes each event with Log.i under the tag FlurryAgent, so
        // ShadowLog shows whether the rate tap reported RATE_SETTINGS.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains("RATE_SETTINGS")));

        tap(fragment, SettingsFragment.PREFERENCES_FEEDBACK);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:support@mail.example", feedback.getDataString());
    }

    @Test
    public void helpShowsTheHelpTextAndTheUpArrowCloses() {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_help);
        Activity help = next(main);
        assertTrue(((TextView) help.findViewById(R.id.help_content)).getText().toString().contains("Forgot PIN?"));
        // The home item is the action bar's up arrow.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
