/*
 * Shows the mwellcom layout as a bare screen, doing nothing beyond the standard activity creation
 * before setting that content view.
 */
package com.cyrano.tvlauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.tvduanhjk.top.R;

public class MainActivity4 extends Activity {

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mwellcom);
    }
}
