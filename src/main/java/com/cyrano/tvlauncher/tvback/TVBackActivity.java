/*
 * Drives a catch-up browser with three levels. One tvback request fills the station grid. A
 * station click fills the channel list, and a channel click fills the programme list and keeps
 * that channel in the channel field. A programme click calls play, which builds a tag from the
 * channel name, programme time and programme name and compares it with the tag held by
 * MyApplication. If they match, play only hides the menu. Otherwise it stores the new tag and
 * playingChannel, starts the URL and redraws the programme rows.
 */
package com.cyrano.tvlauncher.tvback;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.adapter.TVStationAdapter;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.application.MyApplication;
import com.cyrano.tvlauncher.domain.TVStationInfo;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.tvback.adapter.ChannelAdapter;
import com.cyrano.tvlauncher.tvback.adapter.ProgramAdapter;
import com.cyrano.tvlauncher.tvback.domain.ChannelInfo;
import com.cyrano.tvlauncher.tvback.domain.ProgramInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tvduanhjk.top.R;

import java.util.Arrays;
import java.util.List;

/**
 * Catch-up TV: stations, the station's channels and the channel's programmes. A click on a
 * programme replays it; a second click on the playing one shows the video full screen, and back
 * brings the menus again.
 */
public class TVBackActivity extends BaseActivity {
    /** Name of the channel whose programme is playing. */
    public static String playingChannel;

    private VideoView videoView;
    private View menu;
    private ListView channelList;
    private ListView programList;
    private List<TVStationInfo> stations;
    private ChannelInfo channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLiveAccess returns false, the activity closes before any layout, listener or
        // request is set up.
        if (!checkLiveAccess()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tv_back);
        videoView = findViewById(R.id.tvback_video);
        menu = findViewById(R.id.tvback_menu);
        channelList = findViewById(R.id.tvback_channels);
        programList = findViewById(R.id.tvback_programs);
        final GridView stationGrid = findViewById(R.id.tvback_stations);
        stationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid gets its adapter only in the tvback response, after stations is set, so
                // a click always finds the list filled.
                channelList.setAdapter(new ChannelAdapter(TVBackActivity.this, stations.get(position).getChannels()));
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel is kept because programme clicks index into its list, not into the
                // adapter.
                channel = (ChannelInfo) channelList.getItemAtPosition(position);
                programList.setAdapter(new ProgramAdapter(TVBackActivity.this, channel.getPrograms()));
            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in programList match channel.getPrograms() because the adapter was
                // built from that same list.
                play(channel.getPrograms().get(position));
            }
        });
        AppImageLoaders.getRequestQueue().add(new ApiRequest<JsonObject>("tvback", JsonObject.class,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The data member holds an array of stations. The error listener is null,
                        // so a failed request leaves the grid without items.
                        stations = Arrays.asList(new Gson().fromJson(response.get("data"), TVStationInfo[].class));
                        stationGrid.setAdapter(new TVStationAdapter(TVBackActivity.this, stations, AppImageLoaders.getImageLoader()));
                    }
                }, null));
    }

    private void play(ProgramInfo program) {
        MyApplication app = (MyApplication) getApplication();
        // The tag is a plain concatenation: channel A, time 20:00 and programme News give
        // A20:00News.
        String tag = channel.getChanneName() + program.getTime() + program.getProgramName();
        // A second click on the programme already playing hides the menu so the video fills the
        // screen; it does not restart playback.
        if (tag.equals(app.getPlayingProgram())) {
            menu.setVisibility(View.GONE);
            return;
        }
        playingChannel = channel.getChanneName();
        app.setPlayingProgram(tag);
        videoView.setVideoPath(program.getUrl());
        videoView.start();
        ((ProgramAdapter) programList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first brings back a hidden menu, and leaves the activity only when the menu is
        // already showing.
        if (menu.getVisibility() != View.VISIBLE) {
            menu.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }
}
