/*
 * Runs the launch screen, which makes sure both storage permissions are held before continuing. If
 * they are already granted, the user data loads on a background thread. Otherwise the request
 * result decides whether to load and continue or to show a quitting dialog. After loading, a
 * one-second Timer task switches to the main thread and opens either PIN setup or the lock screen.
 * onDestroy cancels and clears the timer, so no navigation is scheduled once the activity is gone.
 */
package com.ralviria.locker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    MyApplication myApplication;
    Timer mTimer;
    /**
     * This request code is matched in onRequestPermissionsResult. It covers both storage
     * permissions, not only the write permission.
     */
    private static final int PERMISSION_WRITE_STORAGE = 1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void init() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "HelveticaNeueLTStd-MdCn.otf");

        TextView title = findViewById(R.id.title_text);
        title.setTypeface(typeface);

        TextView slogan = findViewById(R.id.slogan);
        slogan.setTypeface(typeface);

        mTimer = new Timer();
        myApplication = (MyApplication) getApplication();

        // A true result means a request dialog was shown, so the flow continues in
        // onRequestPermissionsResult instead of here.
        if(!requestPermission()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    myApplication.loadUserData();
                    startTimer();
                }
            }).start();
        }
    }

    private void startTimer() {
        // The null check stops scheduling after onDestroy has cleared the timer.
        if(mTimer!=null) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so navigation is posted to the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveAhead();
                        }
                    });
                }
            }, 1000);
        }
    }

    private void moveAhead() {
        Intent intent;
        // Missing user data or an empty PIN sends the user to set up a PIN. Otherwise the stored
        // PIN is passed to LockScreen through the "pwd" extra.
        if (myApplication.mUserData == null || TextUtils.isEmpty(myApplication.mUserData.pin)) {
            intent = new Intent(this, PinSetupActivity.class);
        } else {
            intent = new Intent(this, LockScreen.class);
            intent.putExtra("pwd", myApplication.mUserData.pin);
        }
        startActivity(intent);

        // Finishing the splash keeps back navigation from returning to it.
        finish();

    }

    private boolean requestPermission() {

            boolean requestSent = false;

            // Both permissions are requested together if either one is missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permission, PERMISSION_WRITE_STORAGE);
                requestSent = true;
            }

            return requestSent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission granted: load the user data and continue

                    myApplication.loadUserData();
                    // Unlike in init, the user data above is loaded on the main thread before the
                    // timer starts.
                    startTimer();

                } else {

                    // On denial, the dialog's positive button finishes the activity, so the app
                    // goes no further.
                    showError(getString(R.string.app_quit_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                }
                return;
            }
        }
    }

    public void showError(String msg, DialogInterface.OnClickListener listener) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = msg;
        dialog.mActivity = new WeakReference<>(this);
        dialog.mClickListener = listener;
        dialog.show(this.getFragmentManager(), "");
    }

    /**
     * The positive button text defaults to OK when it is empty. A negative button is added only
     * when mNegText is set. The listeners are plain fields, so a recreated dialog loses them.
     */
    public static class ErrorDialog extends DialogFragment {

        String mMessage;
        String mPosText;
        String mNegText;
        DialogInterface.OnClickListener mClickListener = null;
        DialogInterface.OnClickListener mNegClickListener = null;
        WeakReference<SplashScreen> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            SplashScreen activity = mActivity == null ? null : mActivity.get();
            if(activity!=null) {
                // Use the Builder class for convenient dialog construction

                if(TextUtils.isEmpty(mPosText)) {
                    mPosText = getString(android.R.string.ok);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(mMessage)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(mPosText, mClickListener);
                if(!TextUtils.isEmpty(mNegText)) {
                    builder.setNegativeButton(mNegText, mNegClickListener);
                }
                // Create the AlertDialog object and return it
                return builder.create();
            }

            return super.onCreateDialog(savedInstanceState);
        }
    }
}
