/*
 * Provides shared activity helpers: an alert-style dialog fragment, a reusable progress dialog,
 * and finishing on the home/up button. mPaused is set on pause or state save and cleared on
 * resume. The dialog helpers check it so that no fragment is shown while the activity cannot take
 * fragment transactions.
 */
package com.ralviria.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    public static class ErrorDialog extends DialogFragment {

        /**
         * A weak reference, so the dialog does not keep a finished activity alive.
         */
        WeakReference<BaseActivity> mActivity;

        String mMessage, mTitle, mPosText, mNegText;
        DialogInterface.OnClickListener mClickListener = null;
        DialogInterface.OnClickListener mNegClickListener = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                // With no positive label given, the button falls back to the platform's "OK"
                // string.
                if (TextUtils.isEmpty(mPosText)) {
                    mPosText = getString(android.R.string.ok);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(mMessage)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(mPosText, mClickListener);
                if (!TextUtils.isEmpty(mTitle)) {
                    builder.setTitle(mTitle);
                }

                if (!TextUtils.isEmpty(mNegText)) {
                    builder.setNegativeButton(mNegText, mNegClickListener);
                }
                return builder.create();
            }

            // Reached when the reference is missing or cleared, for example after the system
            // recreates the fragment with its fields back at defaults. A plain default dialog is
            // returned then.
            return super.onCreateDialog(savedInstanceState);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showError(String message, DialogInterface.OnClickListener clickListener) {
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.mMessage = message;
        errorDialog.mActivity = new WeakReference<>(this);
        errorDialog.mClickListener = clickListener;
        // While paused, the dialog is dropped rather than queued, so a message raised in the
        // background is never shown.
        if (!mPaused) {
            errorDialog.show(getFragmentManager(), "");
        }
    }

    public void showError(String message, String posText, DialogInterface.OnClickListener clickListener) {
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.mMessage = message;
        errorDialog.mPosText = posText;
        errorDialog.mActivity = new WeakReference<>(this);
        errorDialog.mClickListener = clickListener;
        if (!mPaused) {
            errorDialog.show(getFragmentManager(), "");
        }
    }

    public void showError(String title, String message, String posText, DialogInterface.OnClickListener posClickListener, String negText, DialogInterface.OnClickListener negClickListener) {

        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.mMessage = message;
        errorDialog.mTitle = title;
        errorDialog.mActivity = new WeakReference<>(this);
        errorDialog.mClickListener = posClickListener;
        errorDialog.mPosText = posText;
        errorDialog.mNegText = negText;
        errorDialog.mNegClickListener = negClickListener;
        if (!mPaused) {
            errorDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Written only by the lifecycle callbacks below and read by the showError overloads.
     */
    public boolean mPaused = false;

    @Override
    protected void onPause() {
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // A state save also counts as paused, because showing a fragment after the state is saved
        // fails.
        mPaused = true;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onResume() {
        mPaused = false;
        super.onResume();
    }

    ProgressDialog mProgressDialog;
    boolean mCancelable = true;

    public void showProgress(String message) {
        showProgress(message, false);
    }

    /**
     * A single ProgressDialog is created lazily and reused, so a second call while it is showing
     * only updates the message and the cancelable flag.
     */
    public void showProgress(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * The dialog is only dismissed and not cleared, so the next showProgress reuses it.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


}
