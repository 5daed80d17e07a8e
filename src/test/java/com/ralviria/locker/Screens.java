package com.ralviria.locker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import devicestubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: starts it from its launcher activity and follows the screens
 * that it starts.
 */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from SplashScreen with storage allowed and returns the screen it opens. */
    static Activity launch() {
        // FileProvider keeps each authority's folders in a static cache, which outlives a test's data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** Waits for the next screen that the activity starts, and starts it. */
    static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        // The system's permission request names no component of the app: it is passed over.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        return start(intent[0]);
    }

    static Activity start(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the device: the activity is made anew from its saved state, as a rotation does. */
    static Activity rotate(Activity activity) {
        ActivityController<? extends Activity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity.recreate();
        idle();
        return controller.get();
    }

    /** Delivers the result of the screen that the activity started for a result. */
    static void returnResult(Activity to, Activity from) {
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Types the digits on the screen's keypad, then done. */
    static void enterPin(Activity activity, String pin) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        for (char digit : pin.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
        activity.findViewById(R.id.done).performClick();
        idle();
    }

    static AlertDialog dialog() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void saveUser(String email, String pin) {
        UserData data = new UserData();
        data.email = email;
        data.pin = pin;
        Utils.saveData(data);
    }

    /** A photo or video in the gallery, at a path under external storage. */
    static File media(String folder, String name, long time) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("media " + name).getBytes());
        }
        file.setLastModified(time);
        return file;
    }

    /** Unlocks the app with a stored PIN and returns the main screen. */
    static Activity mainScreen() {
        saveUser("me@mail.example", "1234");
        Activity lock = launch();
        enterPin(lock, "1234");
        return next(lock);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
