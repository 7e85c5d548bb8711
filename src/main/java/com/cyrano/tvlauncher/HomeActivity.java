/*
 * On create it requests the notice endpoint of the deciphered user API address. The answer's
 * notice text and category array are kept in fields that the pages read through the getters, and
 * its style and settings_page values go to preferences. Either the answer or an error then calls
 * showPages, which picks the first page's fragment by the stored style and always puts the
 * settings fragment second. onResume reloads the stored wallpaper each time the activity returns,
 * and setFocusFrame lets the settings page size and place the shared focus frame.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyrano.tvlauncher.adapter.FragmentTabAdapter;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.recommend.RecommendFragment;
import com.cyrano.tvlauncher.recommend.RecommendFragment2;
import com.cyrano.tvlauncher.recommend.RecommendFragment3;
import com.cyrano.tvlauncher.recommend.SettingsFragment;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.EventLogger;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.tvduanhjk.top.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's start: loads the notice and config, then shows the home page of the configured
 * style and the settings page in a pager, over the chosen wallpaper.
 */
public class HomeActivity extends FragmentActivity {
    /** Shared focus frame that the settings page moves over the focused icon. */
    public ImageView focusShadow;
    private ImageView wallpaperView;
    private ViewPager viewPager;
    /**
     * Null until a notice answer is parsed, and it stays null when the request fails, so readers
     * of getNotice must accept null.
     */
    private String notice;
    /**
     * The category array as JSON text, or null when the answer has none or the request failed.
     */
    private String categoryJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        wallpaperView = findViewById(R.id.home_wallpaper);
        viewPager = findViewById(R.id.home_pager);
        focusShadow = findViewById(R.id.home_focus_shadow);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The frame marks a settings icon; the home page shows none.
                if (position == 0) {
                    focusShadow.setVisibility(View.GONE);
                }
            }
        });
        // The pager has no adapter until this request ends, so the pages appear only after the
        // answer or the error.
        loadNotice();
    }

    /**
     * Keeps the notice and categories, stores the style and settings page, then builds the pages.
     * A failed request builds them too, from the stored style.
     */
    private void loadNotice() {
        // MyApplication stores the address ciphered, and it is deciphered on each use before the
        // notice query is appended.
        String url = CacheUtil.decrypt(PrefsUtils.getString(this, Constant.USER_API_URL, ""), Constant.CIPHER_KEY) + "/api.php?act=notice";
        AppImageLoaders.getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            notice = root.optString("notice");
                            JSONArray category = root.optJSONArray("category");
                            categoryJson = category != null ? category.toString() : null;
                            // A missing style stores 4, which showPages treats like any value
                            // other than 6 or 7; a missing settings_page stores 0.
                            PrefsUtils.putInt(HomeActivity.this, "Interface_Style", root.optInt("style", 4));
                            PrefsUtils.putInt(HomeActivity.this, "Settings_page", root.optInt("settings_page", 0));
                        } catch (JSONException e) {
                            // A malformed answer still falls through to showPages, which then uses
                            // whatever style was stored before.
                            EventLogger.e("HomeActivity", "Bad notice: " + e.getMessage());
                        }
                        // Outside the try, so the pages are built whatever the parse result.
                        showPages();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventLogger.e("HomeActivity", "Notice failed: " + error.getMessage());
                        showPages();
                    }
                }));
    }

    private void showPages() {
        // Example: style 6 gives RecommendFragment2, 7 gives RecommendFragment3, and 4 or any
        // other value gives RecommendFragment.
        int style = PrefsUtils.getInt(this, "Interface_Style", 4);
        List<Fragment> fragments = new ArrayList<Fragment>();
        if (style == 6) {
            fragments.add(new RecommendFragment2());
        } else if (style == 7) {
            fragments.add(new RecommendFragment3());
        } else {
            fragments.add(new RecommendFragment());
        }
        // Settings is always index 1, the page on which the page-change listener does not hide the
        // focus frame.
        fragments.add(new SettingsFragment());
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so a wallpaper chosen in SettingWallpaperActivity shows on return;
        // an empty value skips the request.
        String wallpaper = PrefsUtils.getString(this, "wallpaper", "");
        if (!TextUtils.isEmpty(wallpaper)) {
            // With 0 for the default and error images, Volley's listener sets neither, so the view
            // keeps its current picture while loading and on failure.
            AppImageLoaders.getImageLoader().get(wallpaper, ImageLoader.getImageListener(wallpaperView, 0, 0));
        }
    }

    public String getNotice() {
        return notice;
    }

    public String getCategoryJson() {
        return categoryJson;
    }

    /**
     * Sizes the focus frame and places its top-left corner at (x, y).
     */
    public void setFocusFrame(int width, int height, float x, float y) {
        // Edits the frame's existing layout params and sets them back so the new size is laid out.
        ViewGroup.LayoutParams params = focusShadow.getLayoutParams();
        params.width = width;
        params.height = height;
        focusShadow.setLayoutParams(params);
        // x and y are the view's position inside its parent, in pixels.
        focusShadow.setX(x);
        focusShadow.setY(y);
    }
}
