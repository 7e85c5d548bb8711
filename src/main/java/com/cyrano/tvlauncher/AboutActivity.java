/*
 * Fills the about screen with the package's version name and the stored device id, which is
 * deciphered with the shared cipher key before it is shown.
 */
package com.cyrano.tvlauncher;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.tvduanhjk.top.R;

/**
 * App name, version and the device id.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version;
        try {
            // A missing package leaves the version empty, so the label shows only its prefix
            // instead of failing.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
        ((TextView) findViewById(R.id.about_device)).setText("设备号 "
                + CacheUtil.decrypt(PrefsUtils.getString(this, Constant.DEVICE_ID, ""), Constant.CIPHER_KEY));
    }
}
