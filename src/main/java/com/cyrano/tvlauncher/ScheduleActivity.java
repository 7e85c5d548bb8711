/*
 * Shows a weekly schedule screen with a list of seven days and a four-column grid of videos for
 * the chosen day. onCreate builds the views, wires day taps to loadSchedule, then selects and
 * loads today. loadSchedule updates the titles, shows the progress bar and posts a Volley POST
 * whose callbacks swap the grid's data or report failure. The views and vodList are fields shared
 * between these steps and the request callbacks.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrano.tvlauncher.adapter.ScheduleDayAdapter;
import com.cyrano.tvlauncher.adapter.VideoListAdapter;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.GsonRequest;
import com.cyrano.tvlauncher.utils.AesUtil;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.EventLogger;
import com.cyrano.tvlauncher.utils.Md5Encoder;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.utils.TimeUtil;
import com.cyrano.tvlauncher.utils.ToastUtils;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.cyrano.tvlauncher.vod.domain.VodTypeInfo;
import com.tvduanhjk.top.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends BaseActivity {

    private RecyclerView dayList;
    private RecyclerView contentList;
    private TextView titleView;
    private TextView subtitleView;
    private ProgressBar loadingBar;
    
    private ScheduleDayAdapter dayAdapter;
    private VideoListAdapter contentAdapter;
    
    /**
     * Index 0 is Monday through 6 for Sunday; the same index chooses the title here and the level
     * sent to the server, so the order must match the day adapter's positions.
     */
    private List<String> weekdayNames = Arrays.asList(
        "周一", "周二", "周三", "周四", "周五", "周六", "周日"
    );
    
    /**
     * Passed alongside the Chinese labels to the day adapter, so both lists need the same length
     * and order.
     */
    private List<String> weekdayNamesEn = Arrays.asList(
        "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"
    );
    
    /**
     * Holds the list the grid currently shows; each successful response replaces the reference
     * rather than filling this list in place.
     */
    private List<VodDataInfo> vodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        
        // initViews has to run first because initListeners registers on dayAdapter, which
        // initViews creates.
        initViews();
        initListeners();
        
        // Get current day of week
        Calendar calendar = Calendar.getInstance();
        // Calendar counts Sunday as 1 through Saturday as 7, so Wednesday gives (4 + 5) % 7 = 2
        // and Sunday gives (1 + 5) % 7 = 6.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Convert to 0-6 where 0=Monday, 6=Sunday
        int dayIndex = (currentDay + 5) % 7;
        
        if (dayAdapter != null) {
            dayAdapter.selectDay(dayIndex);
            dayList.scrollToPosition(dayIndex);
        }
        
        // Load data for initial day
        loadSchedule(dayIndex);
    }

    protected void initViews() {
        dayList = findViewById(R.id.rv_schedule_days);
        contentList = findViewById(R.id.rv_schedule_content);
        titleView = findViewById(R.id.tv_schedule_title);
        subtitleView = findViewById(R.id.tv_schedule_subtitle);
        loadingBar = findViewById(R.id.pb_loading);
        
        // Setup day list
        dayList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's positions 0-6 come back through onDaySelected and are used directly as the
        // day index.
        dayAdapter = new ScheduleDayAdapter(this, weekdayNames, weekdayNamesEn);
        dayList.setAdapter(dayAdapter);
        
        // Setup content list - 4 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        contentList.setLayoutManager(gridLayoutManager);
        // Starts with the empty vodList; later data reaches the adapter only through setVideos.
        contentAdapter = new VideoListAdapter(this, vodList);
        contentList.setAdapter(contentAdapter);
    }

    protected void initListeners() {
        dayAdapter.setOnDaySelectedListener(new ScheduleDayAdapter.OnDaySelectedListener() {
            @Override
            public void onDaySelected(int position) {
                // The position must stay within 0-6, or weekdayNames.get in loadSchedule throws.
                loadSchedule(position);
            }
        });
    }
    
    private void loadSchedule(int dayIndex) {
        // Update title based on selected day
        titleView.setText(weekdayNames.get(dayIndex) + "推荐");
        subtitleView.setText("今日精选佳片，精彩不容错过");
        
        // Show loading
        loadingBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the grid's layout space while loading, whereas the progress bar is later
        // set to GONE.
        contentList.setVisibility(View.INVISIBLE);
        
        // Level 10 = Monday, 11 = Tuesday, ..., 16 = Sunday
        final int level = 10 + dayIndex;
        
        // The domain and the path segment are stored encrypted in preferences and decrypted with
        // the same key on every call.
        String apiDomain = CacheUtil.decrypt(PrefsUtils.getString(this, Constant.BASE_URL, ""), Constant.CIPHER_KEY);
        String interf = CacheUtil.decrypt(PrefsUtils.getString(this, Constant.DEVICE_ID, ""), Constant.CIPHER_KEY);
        final String url = apiDomain + "/api.php/" + interf + "/vod";
        
        EventLogger.d("ScheduleActivity", "Requesting: " + url + " with level=" + level);
        
        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        GsonRequest gsonRequest = new GsonRequest<VodTypeInfo>(Request.Method.POST, url, VodTypeInfo.class,
                new Response.Listener<VodTypeInfo>() {
                    @Override
                    public void onResponse(VodTypeInfo vodTypeInfo) {
                        // The progress bar and grid are restored before the null checks, so a null
                        // response still ends the loading state.
                        loadingBar.setVisibility(View.GONE);
                        contentList.setVisibility(View.VISIBLE);
                        
                        // When the response or its data is null, the grid keeps its previous list
                        // and the subtitle keeps the generic text set above.
                        if (vodTypeInfo != null) {
                            List<VodDataInfo> data = vodTypeInfo.getData();
                            if (data != null) {
                                vodList = data;
                                contentAdapter.setVideos(vodList);
                                
                                // For example, 8 returned items show "今日精选8部佳片，精彩不容错过".
                                subtitleView.setText("今日精选" + vodList.size() + "部佳片，精彩不容错过");
                                
                                // An empty list still clears the grid before the toast is shown.
                                if (vodList.isEmpty()) {
                                    Toast.makeText(ScheduleActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingBar.setVisibility(View.GONE);
                        // The grid is shown again with whatever list it held before the request.
                        contentList.setVisibility(View.VISIBLE);
                        EventLogger.e("ScheduleActivity", "Error loading data: " + volleyError.getMessage());
                        Toast.makeText(ScheduleActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read and decrypted afresh for each request.
                headers.put("Authorization", CacheUtil.decrypt(PrefsUtils.getString(ScheduleActivity.this, Constant.TOKEN, ""), Constant.CIPHER_KEY));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so time and key reflect when the
                // request runs, not when loadSchedule was called.
                Map<String, String> params = new HashMap<>();
                try {
                    // If encryption throws, the stack trace is printed and the request is sent
                    // without a data field.
                    params.put("data", AesUtil.encrypt(Md5Encoder.encode(Constant.REQUEST_SECRET), Md5Encoder.encode(Constant.CIPHER_KEY),Constant.REQUEST_SECRET));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT wraps lines and adds a trailing newline to the encoded value.
                params.put("sign", Base64.encodeToString(ToastUtils.sign(Constant.REQUEST_SECRET).getBytes(), Base64.DEFAULT));
                params.put("time", TimeUtil.getTimestamp());
                // Each getTimestamp call reads the clock separately, so time and key can come from
                // different readings.
                params.put("key", CacheUtil.encrypt(TimeUtil.getTimestamp(),TimeUtil.getTimestamp()));
                params.put("ac", "list");
                // level is the final copy captured from this call, so each queued request carries
                // its own day.
                params.put("level", String.valueOf(level));
                return params;
            }
        };
        // Earlier requests are not cancelled, so when days are switched quickly the response that
        // arrives last decides what the grid shows.
        AppImageLoaders.getRequestQueue().add(gsonRequest);
    }
}
