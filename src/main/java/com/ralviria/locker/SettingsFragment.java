/*
 * Shows the settings screen from an XML preference resource and wires a click action to each keyed
 * preference. The version entry shows versionName and versionCode. The PIN and email entries open
 * their setup activities, rate opens the store page for this package, and feedback opens a mail
 * composer filled with device details. onResume refreshes the email summary from the shared
 * UserData, so an email changed in the other activity appears on return.
 */
package com.ralviria.locker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class SettingsFragment extends PreferenceFragment {

    MyApplication mApplication;

    /**
     * These keys must match the keys in the preference XML, because findPreference returns null
     * for an unknown key.
     */
    public static final String PREFERENCES_VERSION = "prefs_version";
    public static final String PREFERENCES_PIN_CHANGE = "prefs_pin_change";
    public static final String PREFERENCES_EMAIL_CHANGE = "prefs_email_change";
    public static final String PREFERENCES_RATE_US = "prefs_rate_us";
    public static final String PREFERENCES_FEEDBACK = "prefs_feedback";

    /**
     * Kept as a field so that onResume can update its summary without another lookup.
     */
    Preference mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setttings);

        init();
    }

    private void init() {
        Preference pVersion = findPreference(PREFERENCES_VERSION);
        try {
            Activity activity = getActivity();
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The summary reads "versionName - versionCode". If the package lookup fails, the
            // summary is left as the XML sets it.
            pVersion.setSummary(pinfo.versionName + " - " + pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mApplication = (MyApplication) getActivity().getApplication();

        findPreference(PREFERENCES_PIN_CHANGE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PinSetupActivity.class);
                startActivity(intent);
                // Returning false means the click is not reported as handled by this listener.
                return false;
            }
        });

        mEmail = findPreference(PREFERENCES_EMAIL_CHANGE);
        findPreference(PREFERENCES_EMAIL_CHANGE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EmailSetUpActivity.class);
                startActivity(intent);
                return false;
            }
        });

        findPreference(PREFERENCES_RATE_US).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FlurryAgent.logEvent("RATE_SETTINGS");
                launchStore();
                return false;
            }
        });

        findPreference(PREFERENCES_FEEDBACK).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendEmail();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This expects mUserData to be loaded already, by the splash or PIN screen, and runs on
        // every resume so that email edits show up.
        mEmail.setSummary(mApplication.mUserData.email);
    }

    private void launchStore() {
        // The store address is a string resource with this app's package name appended.
        String url = getString(R.string.store_link) + getActivity().getPackageName();
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app can handle the view intent, the user sees a toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    private void sendEmail() {
        String to = "support@mail.example";
        Uri uri = Uri.parse("mailto:" + to);

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps and sets the fixed
        // support recipient.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(uri);

        String version = "";
        Activity activity = getActivity();
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup fails, version stays empty and the subject is just the app
            // name followed by " : gp".
            version = " v:  " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + version + " : gp");
        // The body gives model/brand and release/SDK level on one line each, followed by a blank
        // line for the user's text.
        email.putExtra(Intent.EXTRA_TEXT, "Model: " + Build.MODEL + "/" + Build.BRAND + " \n" + "Android Version: " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "\n\n");

        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Could not launch email composer", Toast.LENGTH_SHORT).show();
        }
    }
}
