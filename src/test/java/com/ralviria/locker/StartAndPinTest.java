/*
 * Tests the app's start and unlock paths end to end under Robolectric. The start screen's
 * permission request leads either to first-run PIN setup or to a quit dialog. PIN setup asks for
 * the PIN twice before the email step, and the email step saves both values. A stored user is sent
 * to the lock screen instead. Rotations are done while a dialog shows, to check that each screen
 * still works afterwards.
 */
package com.ralviria.locker;

import static com.ralviria.locker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start, first-run PIN and email, and unlocking the app. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPinTest {

    @Test
    public void startRoutesToPinSetupOnFirstRunAndToLockScreenWithStoredPin() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Photo Video Locker", ((TextView) splash.findViewById(R.id.title_text)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Two grant results are passed, one for each entry in the recorded request.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(next(splash) instanceof PinSetupActivity);

        // With a user saved, a fresh launch goes to LockScreen, and the stored PIN travels to it
        // in the "pwd" extra.
        saveUser("me@mail.example", "1234");
        Activity lock = launch();
        assertTrue(lock instanceof LockScreen);
        assertEquals("1234", lock.getIntent().getStringExtra("pwd"));
    }

    /** Starts the app from SplashScreen and refuses it storage. */
    static Activity refusedStart() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Denying both permissions is what brings up the quit dialog that the callers check.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return splash;
    }

    @Test
    public void refusedStoragePermissionShowsQuitDialogWhoseOkClosesTheApp() {
        Activity splash = refusedStart();
        assertEquals(splash.getString(R.string.app_quit_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startPinAndLockScreensOutliveARotationWhileTheirDialogShows() {
        // Rotates the start screen while its quit dialog is open.
        rotate(refusedStart());

        Activity pinSetup = launch();
        enterPin(pinSetup, "1234");
        enterPin(pinSetup, "4321");
        // Rotation comes after the 1234/4321 mismatch, and the test keeps using the activity that
        // rotate returns. The two 2580 entries must then count as a fresh first entry and its
        // confirmation.
        pinSetup = rotate(pinSetup);
        enterPin(pinSetup, "2580");
        enterPin(pinSetup, "2580");
        assertTrue(next(pinSetup) instanceof EmailSetUpActivity);

        saveUser("me@mail.example", "1357");
        Activity lock = launch();
        enterPin(lock, "7531");
        // The lock screen is rotated after a wrong PIN and must still accept the right one.
        lock = rotate(lock);
        enterPin(lock, "1357");
        assertTrue(next(lock) instanceof LockedItemsListActivity);
    }

    @Test
    public void firstRunPinIsEnteredTwiceAndAMismatchStartsOver() {
        Activity pinSetup = launch();
        TextView message = pinSetup.findViewById(R.id.message1);
        // A three-digit entry is not taken, so the prompt stays on the setup message.
        enterPin(pinSetup, "123");
        assertEquals(pinSetup.getString(R.string.setup), message.getText().toString());

        enterPin(pinSetup, "1234");
        assertEquals(pinSetup.getString(R.string.confirm_pin), message.getText().toString());
        enterPin(pinSetup, "4321");
        // A mismatch shows a dialog and returns to the first prompt rather than asking for the
        // confirmation again.
        assertEquals(pinSetup.getString(R.string.pin_mismatch), dialogMessage());
        assertEquals(pinSetup.getString(R.string.setup), message.getText().toString());

        // The test expects the seven-digit entry to count as 987654. The six-digit entry is
        // accepted as its confirmation, and 987654 is what reaches the email screen.
        enterPin(pinSetup, "9876543");
        enterPin(pinSetup, "987654");
        Activity email = next(pinSetup);
        assertTrue(email instanceof EmailSetUpActivity);
        assertEquals("987654", email.getIntent().getStringExtra("pwd"));
    }

    @Test
    public void firstRunEmailRefusesEmptyAndMalformedThenSavesEmailAndPin() {
        Activity pinSetup = launch();
        enterPin(pinSetup, "2580");
        enterPin(pinSetup, "2580");
        Activity email = next(pinSetup);
        EditText text = email.findViewById(R.id.email_text);

        // Clicking with the field still empty gives the email_empty toast. A string without @
        // gives enter_valid_email.
        click(email, R.id.next);
        assertEquals(email.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        text.setText("not-an-email");
        click(email, R.id.next);
        assertEquals(email.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());

        text.setText("me@mail.example");
        click(email, R.id.next);
        assertTrue(next(email) instanceof LockedItemsListActivity);
        // The PIN is stored only at this step, together with the email.
        UserData saved = Utils.loadData();
        assertEquals("me@mail.example", saved.email);
        assertEquals("2580", saved.pin);
    }

    @Test
    public void lockScreenRefusesAWrongPinAndOpensTheMainScreenOnTheRightOne() {
        saveUser("me@mail.example", "1357");
        Activity lock = launch();
        enterPin(lock, "7531");
        assertEquals(lock.getString(R.string.pin_mismatch), dialogMessage());
        // After a wrong PIN the indicator is cleared to an empty string, ready for a new try.
        assertEquals("", ((TextView) lock.findViewById(R.id.pin_indicator)).getText().toString());

        enterPin(lock, "1357");
        assertTrue(next(lock) instanceof LockedItemsListActivity);
    }
}
