/*
 * Shows SettingsFragment in the content area. The fragment is added only on first creation,
 * because after a recreation the fragment manager restores it.
 */
package com.ralviria.locker;

import android.os.Bundle;

/**
 * Hosts SettingsFragment, opened from the main screen's menu.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
