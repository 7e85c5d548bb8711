package com.cyrano.tvlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Plain activity without a title bar.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
