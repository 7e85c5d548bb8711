/*
 * Requests the wallpaper endpoint through the shared Volley queue, parses the answer's data array
 * with Gson into WallpaperInfo items and shows them in the grid. A click stores the base address
 * joined with the item's skin path under "wallpaper" and closes the screen, and HomeActivity's
 * onResume then loads that URL.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.cyrano.tvlauncher.adapter.WallpaperAdapter;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.domain.WallpaperInfo;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tvduanhjk.top.R;

import java.util.Arrays;
import java.util.List;

/**
 * The server's wallpapers; choosing one stores its URL, which HomeActivity shows behind its pages.
 */
public class SettingWallpaperActivity extends BaseActivity {
    /**
     * Null until the answer arrives; the grid has no adapter before then, so no click can read it
     * early.
     */
    private List<WallpaperInfo> wallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText("壁纸");
        final GridView grid = findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Constant.HEARD_URL is the base that MyApplication deciphers at start; the two
                // parts are joined with no separator added.
                PrefsUtils.putString(SettingWallpaperActivity.this, "wallpaper",
                        Constant.HEARD_URL + wallpapers.get(position).getSkinpath());
                Toast.makeText(SettingWallpaperActivity.this, "壁纸已设置", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        AppImageLoaders.getRequestQueue().add(new ApiRequest<JsonObject>("wallpaper", JsonObject.class,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Arrays.asList gives a fixed-size list backed by the parsed array.
                        wallpapers = Arrays.asList(new Gson().fromJson(response.get("data"), WallpaperInfo[].class));
                        grid.setAdapter(new WallpaperAdapter(SettingWallpaperActivity.this, wallpapers));
                    }
                }, null));
    }
}
