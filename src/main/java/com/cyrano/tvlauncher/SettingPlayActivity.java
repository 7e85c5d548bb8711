/*
 * Shows the stored voice_live_switch in a switch and writes 1 or 0 back on each change.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.tvduanhjk.top.R;

/**
 * The voice live control switch, stored as voice_live_switch (1 on, 0 off) for XiriLiveReceiver.
 */
public class SettingPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_play);
        Switch voiceSwitch = findViewById(R.id.voice_switch);
        // An unset value defaults to 1, so voice control counts as on until it is turned off.
        voiceSwitch.setChecked(PrefsUtils.getInt(this, "voice_live_switch", 1) == 1);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored at once on each toggle; there is no separate save step.
                PrefsUtils.putInt(SettingPlayActivity.this, "voice_live_switch", isChecked ? 1 : 0);
            }
        });
    }
}
