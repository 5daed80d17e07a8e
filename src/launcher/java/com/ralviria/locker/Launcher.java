/*
 * Walks the app's screens under Robolectric, starting from the package's launcher intent and
 * taking one activity at a time. Native graphics mode lets each view really draw into a bitmap.
 * start turns each intent into an Activity class, then builds and sets it up. If that activity
 * asked for permissions, start grants them and calls onRequestPermissionsResult as if Allow had
 * been tapped. It then runs the main looper until the activity starts another of the app's
 * screens. The walk ends at the first activity that starts nothing within the wait; print then
 * records its texts, any open dialog and a numbered PNG.
 */
package com.ralviria.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import devicestubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README: the start command). It does the
 * host's part: creates MyApplication and the manifest's launcher activity, answers the storage
 * permission request as a user tapping Allow, starts each activity that the app starts, and prints
 * each screen it reaches (its texts; a PNG of it in target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Counts the pictures written in this run, so file names are numbered 1, 2, 3 and so on in the
     * order the screens were reached.
     */
    private int mScreens;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Registered under the "media" authority before any activity exists, so that queries the
        // app makes during setup reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Null if the package has no launcher activity; the loop then never runs and nothing is
        // printed.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        while (intent != null) {
            // asSubclass throws ClassCastException if the named component is not an Activity,
            // which stops the walk there.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // Null when the activity requested no permission while being set up.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                // Printed before the grant, so the picture shows the screen while it is still
                // waiting on the request.
                print(activity);
                // The grant comes before the callback, so any permission check made inside
                // onRequestPermissionsResult sees the permissions as held.
                shadowOf(application).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED for each requested permission, so the results array
                // matches the permissions array in length.
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                System.out.println("(storage permission: Allow)");
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            intent = null;
            // Up to 30 tries 100 ms apart, about three seconds in all, for background work to post
            // the start of the next screen.
            for (int i = 0; i < 30 && intent == null; i++) {
                // Runs the main-thread work posted so far, such as task results, before checking
                // for a started activity.
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadow.getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    // Not one of the app's screens, such as the system's permission request.
                    intent = null;
                }
                if (intent == null) {
                    Thread.sleep(100);
                }
            }
            // Only the last screen is printed here; screens passed through on the way are printed
            // only if they asked for a permission.
            if (intent == null) {
                print(activity);
            }
        }
    }

    private void print(Activity activity) throws Exception {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        File folder = new File("target/screens");
        folder.mkdirs();
        // The third screen printed, of class X, is saved as 3-X.png.
        File png = new File(folder, (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png");
        // Uses the decor's laid-out size; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getAbsolutePath() + ")");
    }

    private void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
