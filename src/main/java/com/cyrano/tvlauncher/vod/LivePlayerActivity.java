/*
 * Runs one player in one of two modes, chosen by whether the nextlink extra is present. In vod
 * mode it plays the static vodEpisodes list set before launch, starting at
 * VideoDetailsActivity.videoIndex and seeking to the collectionTime extra. onStop then writes the
 * episode and position back into matching albums. In live mode it requests the live list, then
 * plays the channel named by play_channel_name. Both modes share play, the menu list and the key
 * handler that shows or hides the menu.
 */
package com.cyrano.tvlauncher.vod;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.vod.adapter.ControlMenuAdapter;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.cyrano.tvlauncher.vod.domain.VideoInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tvduanhjk.top.R;

import java.util.Arrays;
import java.util.List;

/**
 * Player with a menu list. With extra nextlink it plays the episodes VideoDetailsActivity handed
 * over (vod mode) and keeps the watched position in the history; otherwise it plays the live
 * channels, behind the home pages' live check, starting with the one named by extra
 * play_channel_name.
 */
public class LivePlayerActivity extends BaseActivity {
    /** Live channel playing, highlighted by ControlMenuAdapter (menu type 0). */
    public static int videoIndex;
    /** Episode playing in vod mode. */
    public static int vodVideoIndex;
    public static int menuType1Index;
    public static int menuType2Index;
    public static int menuType3Index;
    public static int menuType4Index;
    public static int menuType5Index;
    public static int selectionType1Index;
    public static int selectionType5Index;
    public static int selectionType6Index;
    /** Episodes of the video that VideoDetailsActivity plays. */
    static List<VideoInfo> vodEpisodes;

    private VideoView videoView;
    private ListView menuList;
    private List<VideoInfo> items;
    /**
     * Non-null means vod mode; it is also the value that onStop matches against album links.
     */
    private String nextlink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextlink = getIntent().getStringExtra("nextlink");
        // Only live mode needs the live check; vod playback skips it.
        if (nextlink == null && !checkLiveAccess()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.player_video);
        menuList = findViewById(R.id.player_menu);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        if (nextlink != null) {
            // vodEpisodes must be set before the activity starts in vod mode, because play indexes
            // into it at once.
            items = vodEpisodes;
            menuList.setAdapter(new ControlMenuAdapter<VideoInfo>(this, items, 0, false, true, false));
            play(VideoDetailsActivity.videoIndex);
            // The seek follows the start; without the extra, the episode starts at 0.
            videoView.seekTo(getIntent().getIntExtra("collectionTime", 0));
            return;
        }
        AppImageLoaders.getRequestQueue().add(new ApiRequest<JsonObject>("live", JsonObject.class,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The error listener is null, so a failed request leaves the menu empty
                        // and nothing plays.
                        items = Arrays.asList(new Gson().fromJson(response.get("data"), VideoInfo[].class));
                        menuList.setAdapter(new ControlMenuAdapter<VideoInfo>(LivePlayerActivity.this, items, 0, true, false, false));
                        String name = getIntent().getStringExtra("play_channel_name");
                        int index = 0;
                        for (int i = 0; i < items.size(); i++) {
                            // Matching ignores case, and each match overwrites index, so the last
                            // channel with that title wins. With no match or no name, the first
                            // channel plays.
                            if (items.get(i).title.equalsIgnoreCase(name)) {
                                index = i;
                            }
                        }
                        play(index);
                    }
                }, null));
    }

    private void play(int position) {
        // Each mode keeps its own index, so vod playback leaves the live index untouched.
        if (nextlink != null) {
            vodVideoIndex = position;
        } else {
            videoIndex = position;
        }
        videoView.setVideoPath(items.get(position).url);
        videoView.start();
        ((BaseAdapter) menuList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The menu key, or OK while the list is hidden, shows or hides the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys; every other key, back included, keeps its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In vod mode, stores the episode and the milliseconds watched in its history entry.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Live mode keeps no history.
        if (nextlink == null) {
            return;
        }
        AlbumDao albumDao = new AlbumDao(this);
        // Every album of type 2 whose next link equals this video's is updated, so duplicate
        // entries all get the same episode and position.
        for (Album album : albumDao.queryByType(2)) {
            if (nextlink.equals(album.getNextLink())) {
                album.setPlayIndex(vodVideoIndex);
                // The position is in milliseconds, the same unit as the collectionTime extra that
                // onCreate seeks to.
                album.setCollectionTime(videoView.getCurrentPosition());
                albumDao.save(album);
            }
        }
    }
}
