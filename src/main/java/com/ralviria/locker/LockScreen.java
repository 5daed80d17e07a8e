package com.ralviria.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LockScreen extends AppCompatActivity {

    TextView mPinIndicator;
    KeyPad mKeyPad;
    String mPassword;
    String mEnteredPassword = "";

    MyApplication mApplication;

    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        init();
    }

    private void init() {
        mApplication = (MyApplication) getApplication();
        Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "HelveticaNeueLTStd-MdCn.otf");
        TextView helpText = findViewById(R.id.app_name);
        helpText.setTypeface(typeFace);
        helpText = findViewById(R.id.message1);
        helpText.setTypeface(typeFace);

        mPassword = getIntent().getStringExtra("pwd");

        TextView forgotPassword = findViewById(R.id.forgot_pwd);
        forgotPassword.setText(Html.fromHtml("<u>" + getString(R.string.forgot_password) + "</u>"));
        forgotPassword.setTypeface(typeFace);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send Pin by email
                String message = String.format(getString(R.string.alert_send_pin), mApplication.mUserData.email);
                ConfirmSendPIN confirmSendPIN = new ConfirmSendPIN();
                confirmSendPIN.mMessage = message;
                confirmSendPIN.mActivity = new WeakReference<>(LockScreen.this);
                confirmSendPIN.show(getFragmentManager(), "");

            }
        });

        mPinIndicator = findViewById(R.id.pin_indicator);
        mKeyPad = findViewById(R.id.keypad);
        mKeyPad.setKeyPadListener(new KeyPad.KeypadListener() {
            @Override
            public void onKeyDown(int keyPressed) {
                int pinLength = mEnteredPassword.length();
                if (keyPressed == 100) {
                    if (pinLength >= 4) {
                        // check if entered pass word matches
                        if (TextUtils.equals(mEnteredPassword, mPassword)) {
                            // Take user to Main activity
                            openLockedItems();
                        } else {
                            // clear existing password and show error dialog
                            mEnteredPassword = "";
                            ErrorDialog errorDialog = new ErrorDialog();
                            errorDialog.mMessage = getString(R.string.pin_mismatch);
                            errorDialog.mActivity = new WeakReference<>(LockScreen.this);
                            errorDialog.show(getFragmentManager(), "");
                        }
                        updatePinIndicator();
                    }
                } else if (keyPressed == 99) {
                    if (pinLength > 0) {
                        mEnteredPassword = mEnteredPassword.substring(0, pinLength - 1);
                        updatePinIndicator();
                    }
                } else if (pinLength < 6) {
                    mEnteredPassword += keyPressed;
                    updatePinIndicator();
                }
            }

        });
    }

    private void openLockedItems() {
        Intent intent = new Intent(LockScreen.this, LockedItemsListActivity.class);
        intent.putExtra("pwd", mPassword);
        startActivity(intent);
        finish();
    }

    private void sendPin() {
        String url = "https://www.pinmailer.example/webserver/pvl_pinmailer.php?" +
                "command=forgotPassword&email=%s&key=%s";
        url = String.format(url,
                encodeParam(String.valueOf(mApplication.mUserData.email)),
                encodeParam(String.valueOf(mApplication.mUserData.pin)));
        PINSendingTask task = new PINSendingTask();
        task.execute(url);
    }

    // URL-encodes a query parameter value
    private String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void updatePinIndicator() {
        String pinIndicator = "";
        int pinLength = mEnteredPassword.length();
        for (int i = 0; i < pinLength; i++) {
            pinIndicator += "*";
            if (i != pinLength - 1)
                pinIndicator += " ";
        }
        mPinIndicator.setText(pinIndicator);
    }

    class PINSendingTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(LockScreen.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String result = "";
            try {
                HttpURLConnection conn;
                URL newURL = new URL(url);
                conn = (HttpURLConnection) newURL.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String read;
                    while ((read = reader.readLine()) != null) {
                        result += read;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.mActivity = new WeakReference<>(LockScreen.this);
            if ("SUCCESS".equals(result)) {
                errorDialog.mMessage = String.format(getString(R.string.send_pin_success), mApplication.mUserData.email);
            } else {
                errorDialog.mMessage = String.format(getString(R.string.send_pin_failed), mApplication.mUserData.email);
            }
            errorDialog.show(getFragmentManager(), "");

            super.onPostExecute(result);
        }
    }

    public static class ErrorDialog extends DialogFragment {
        String mMessage;
        WeakReference<LockScreen> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LockScreen activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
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

    public static class ConfirmSendPIN extends DialogFragment {
        String mMessage;
        WeakReference<LockScreen> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LockScreen activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(mMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.get().sendPin();
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }

}
