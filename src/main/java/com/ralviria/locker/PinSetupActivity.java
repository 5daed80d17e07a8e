/*
 * Runs the PIN entry screen used both to set a first PIN and to change an existing one. Keypad
 * events build mEnteredPassword. Pressing done with at least four characters stores the first
 * entry, and the next entry must match it, while a mismatch shows a dialog and starts both entries
 * over. A confirmed PIN either goes to the email setup screen as an intent extra, when no PIN
 * existed, or is saved straight into the shared UserData.
 */
package com.ralviria.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class PinSetupActivity extends AppCompatActivity {

    MyApplication mApplication;
    TextView mPinIndicator;
    KeyPad mKeyPad;
    /**
     * Starts as an empty string so that length() and concatenation work before any key is pressed.
     */
    String mEnteredPassword = "";
    /**
     * Empty or null means the next accepted entry is the first one. A non-empty value means the
     * next entry is the confirmation.
     */
    String mFirstPassword;
    TextView mMessage;
    String mOldPassword;
    String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);

        init();
    }

    private void init() {
        mApplication = (MyApplication) getApplication();

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "HelveticaNeueLTStd-MdCn.otf");

        // Loads the user data here in case the application has not loaded it yet.
        if(mApplication.mUserData == null) {
            mApplication.loadUserData();
        }
        // An empty stored PIN marks first-time setup. This choice controls the prompt text and the
        // branch taken in savePin.
        mOldPassword = mApplication.mUserData.pin;

        mMessage = findViewById(R.id.message1);
        mMessage.setTypeface(typeface);

        TextView appName = findViewById(R.id.app_name);
        appName.setTypeface(typeface);

        if(!TextUtils.isEmpty(mOldPassword)) {
            mMessage.setText(R.string.enter_new_pin);
        }

        mPinIndicator = findViewById(R.id.pin_indicator);
        mKeyPad = findViewById(R.id.keypad);
        mKeyPad.setKeyPadListener(new KeyPad.KeypadListener() {
            @Override
            public void onKeyDown(int keyCode) {
                // This is the length before the current key is applied.
                int length = mEnteredPassword.length();
                // 100: done key
                if(keyCode==100) {
                    // A done press with fewer than four characters is ignored and leaves the
                    // indicator unchanged.
                    if (length >= 4) {
                        if (TextUtils.isEmpty(mFirstPassword)) {
                            mFirstPassword = mEnteredPassword;
                            mEnteredPassword = "";
                            mMessage.setText(R.string.confirm_pin);
                        } else {
                            if (TextUtils.equals(mEnteredPassword, mFirstPassword)) {
                                savePin();
                            } else {
                                ErrorDialog dialog = new ErrorDialog();
                                dialog.mMessage = getString(R.string.pin_mismatch);
                                dialog.mActivity = new WeakReference<PinSetupActivity>(PinSetupActivity.this);
                                dialog.show(getFragmentManager(), "");

                                if (!TextUtils.isEmpty(mOldPassword)) {
                                    mMessage.setText(R.string.enter_new_pin);
                                }
                                else {
                                    mMessage.setText(R.string.setup);
                                }
                                mEnteredPassword = "";
                                // Clearing the first entry to "" makes the next done press count
                                // as a first entry again.
                                mFirstPassword = "";
                            }
                        }
                        updatePinIndicator();
                    }
                }
                // 99: delete key
                else if(keyCode==99){
                    if(length>0) {
                        mEnteredPassword = mEnteredPassword.substring(0, length - 1);
                        updatePinIndicator();
                    }
                }
                else if(length<6) {
                    // Appends the decimal text of keyCode, e.g. "12" plus key 3 gives "123". Entry
                    // stops once the text reaches six characters.
                    mEnteredPassword += keyCode;
                    updatePinIndicator();
                }
            }
        });
    }

    /**
     * A first-time PIN is handed on through the "pwd" extra and is not saved here. A changed PIN
     * is written to the shared UserData and saved through Utils.
     */
    private void savePin() {
        if(TextUtils.isEmpty(mOldPassword)) {
            Intent intent = new Intent(this, EmailSetUpActivity.class);
            intent.putExtra("pwd", mFirstPassword);
            startActivity(intent);
            finish();
        }
        else {
            mApplication.mUserData.pin = mFirstPassword;
            Utils.saveData(mApplication.mUserData);

            Toast.makeText(this, getString(R.string.pin_change_success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds one star per entered character with single spaces between them, e.g. three characters
     * give "* * *" and an empty entry gives "".
     */
    private void updatePinIndicator() {
        String msg = "";
        int len = mEnteredPassword.length();
        for(int i = 0; i<len; i++) {
            msg += "*";
            if(i!=len-1) {
                msg += " ";
            }
        }
        mPinIndicator.setText(msg);
    }

    /**
     * The message and activity are plain fields that are not saved in arguments, so a dialog
     * recreated by the framework has a null activity and falls back to the default dialog.
     */
    public static class ErrorDialog extends DialogFragment {

        String mMessage;
        WeakReference<PinSetupActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            PinSetupActivity activity = mActivity == null ? null : mActivity.get();
            if(activity!=null) {
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(mMessage)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null);

                // Create the AlertDialog object and return it
                return builder.create();
            }

            return super.onCreateDialog(savedInstanceState);
        }
    }
}
