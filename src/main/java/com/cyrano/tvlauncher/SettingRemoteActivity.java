/*
 * Shows a fixed layout and has no logic beyond BaseActivity's title-less window.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;

import com.tvduanhjk.top.R;

/**
 * Help on the remote control's keys.
 */
public class SettingRemoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_remote);
    }
}
