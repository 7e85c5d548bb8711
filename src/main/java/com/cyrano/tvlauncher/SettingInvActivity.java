/*
 * Starts the system wireless settings screen and finishes at once, so Back from those settings
 * skips this empty activity.
 */
package com.cyrano.tvlauncher;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system's network settings.
 */
public class SettingInvActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        finish();
    }
}
