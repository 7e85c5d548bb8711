/*
 * Asks the package manager for every activity that answers the launcher's main intent, wraps the
 * icon, label and package name of each in AppInfo, and shows them in the shared grid layout. A
 * click asks the package manager for that package's launch intent and starts it.
 */
package com.cyrano.tvlauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrano.tvlauncher.adapter.AppAlbumAdapter;
import com.cyrano.tvlauncher.dao.bean.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that can be launched; a click launches one.
 */
public class OtherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText("其他应用");
        final PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<AppInfo> apps = new ArrayList<AppInfo>();
        // A package with several launcher activities appears once for each of them.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            apps.add(new AppInfo(info.loadIcon(pm), info.loadLabel(pm).toString(), info.activityInfo.packageName));
        }
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new AppAlbumAdapter<AppInfo>(this, apps, ImageLoader.getInstance(), true));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is built once in onCreate, so it does not follow installs or removals
                // while the screen is open.
                startActivity(pm.getLaunchIntentForPackage(apps.get(position).getApppack()));
            }
        });
    }
}
