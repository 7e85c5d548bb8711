/*
 * Shows one video from the extras it is opened with, then fills in the answer of a details request
 * for nextlink. It keeps favourites and watch history in AlbumDao. The answer is stored in detail,
 * and its episodes become the episode grid. Favouriting and playing both build Album rows from
 * detail, so both wait for that answer. Playing looks up a resume time in the history, saves a
 * fresh history row and starts LivePlayerActivity.
 */
package com.cyrano.tvlauncher.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.vod.adapter.SelectionMenuAdapter;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.cyrano.tvlauncher.vod.domain.VideoDetailInfo;
import com.cyrano.tvlauncher.vod.domain.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

/**
 * Details of the video at extra nextlink: poster, texts, episodes and the favourite button.
 * Extra playIndex is the episode highlighted first. Choosing an episode, behind the home pages'
 * VIP check, records it in the history and plays it from where its history entry left it.
 */
public class VideoDetailsActivity extends BaseActivity {
    /** Episode chosen, highlighted by SelectionMenuAdapter (menu type 0). */
    public static int videoIndex;
    public static int selectionType1Index;
    public static int selectionType2Index;
    public static int selectionType3Index;
    public static int selectionType4Index;
    public static int selectionType5Index;
    public static int selectionType6Index;
    public static int selectionType7Index;

    private AlbumDao albumDao;
    private String nextlink;
    private VideoDetailInfo detail;
    private SelectionMenuAdapter<VideoInfo> episodeAdapter;
    private TextView titleView;
    private TextView infoView;
    private ImageView posterView;
    private Button collectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        albumDao = new AlbumDao(this);
        Intent intent = getIntent();
        nextlink = intent.getStringExtra("nextlink");
        // Set again from each opening Intent; without a playIndex extra it is 0, the first
        // episode.
        videoIndex = intent.getIntExtra("playIndex", 0);
        titleView = findViewById(R.id.details_title);
        infoView = findViewById(R.id.details_info);
        posterView = findViewById(R.id.details_poster);
        collectButton = findViewById(R.id.details_collect);
        titleView.setText(intent.getStringExtra("vodname"));
        // Either extra may be absent, since SearchActivity sends no vodtype; info prints an absent
        // value as empty.
        infoView.setText(info(intent.getStringExtra("vodtype"), intent.getStringExtra("vodstate")));
        if (intent.getStringExtra("albumPic") != null) {
            ImageLoader.getInstance().displayImage(intent.getStringExtra("albumPic"), posterView);
        }
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        GridView episodes = findViewById(R.id.details_episodes);
        episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        AppImageLoaders.getRequestQueue().add(new ApiRequest<VideoDetailInfo>("vod", VideoDetailInfo.class,
                new Response.Listener<VideoDetailInfo>() {
                    @Override
                    public void onResponse(VideoDetailInfo info) {
                        // Without an answer or its episodes, detail stays null. The header keeps
                        // the extras, no episode adapter is set, and the favourite button does
                        // nothing.
                        if (info == null || info.getEpisodes() == null) {
                            return;
                        }
                        detail = info;
                        titleView.setText(info.getTitle());
                        infoView.setText(info(info.getType(), info.getState()));
                        ((TextView) findViewById(R.id.details_intro)).setText(info.getIntro());
                        ImageLoader.getInstance().displayImage(info.getPic(), posterView);
                        episodeAdapter = new SelectionMenuAdapter<VideoInfo>(VideoDetailsActivity.this, info.getEpisodes(), 0, true);
                        ((GridView) findViewById(R.id.details_episodes)).setAdapter(episodeAdapter);
                        // The button label is first set here, from whether a type-1 row for
                        // nextlink exists.
                        collectButton.setText(isFavourite() ? "取消收藏" : "收藏");
                    }
                }, null, "ac", "detail", "ids", nextlink));
    }

    private static String info(String type, String state) {
        // Joins type and state with two spaces and prints null as empty, so info("MOVIE", null)
        // gives "MOVIE  ".
        return (type == null ? "" : type) + "  " + (state == null ? "" : state);
    }

    private Album album(int type, int index, int time) {
        return new Album(detail.getTitle(), detail.getPic(), detail.getState(), detail.getType(),
                nextlink, index, time, type);
    }

    private boolean isFavourite() {
        // Scans every favourite row, newest first, for one with this link. AlbumDao.save keeps at
        // most one row per link and type.
        for (Album album : albumDao.queryByType(1)) {
            if (nextlink.equals(album.getNextLink())) {
                return true;
            }
        }
        return false;
    }

    private void toggleFavourite() {
        // Before the details answer there is nothing to build a row from, so a click does nothing.
        if (detail == null) {
            return;
        }
        if (isFavourite()) {
            albumDao.delete(nextlink, 1);
        } else {
            // The favourite keeps the episode now highlighted and a watch time of 0.
            albumDao.save(album(1, videoIndex, 0));
        }
        collectButton.setText(isFavourite() ? "取消收藏" : "收藏");
    }

    private void play(int position) {
        // checkVipAccess comes from BaseActivity. When it refuses, nothing is recorded or started.
        if (!checkVipAccess()) {
            return;
        }
        int resumeAt = 0;
        // Resumes only when this link's history row is for the same episode. A row at episode 1
        // with 600000 ms gives 600000 for position 1 and 0 for position 2.
        for (Album album : albumDao.queryByType(2)) {
            if (nextlink.equals(album.getNextLink()) && album.getPlayIndex() == position) {
                resumeAt = album.getCollectionTime();
            }
        }
        videoIndex = position;
        episodeAdapter.notifyDataSetChanged();
        // Saving replaces this link's old history row, so the chosen episode and its resume time
        // become the newest entry.
        albumDao.save(album(2, position, resumeAt));
        // The episode list goes to the player through this static field; only nextlink and the
        // resume time travel in the Intent.
        LivePlayerActivity.vodEpisodes = detail.getEpisodes();
        Intent intent = new Intent(this, LivePlayerActivity.class);
        intent.putExtra("nextlink", nextlink);
        intent.putExtra("collectionTime", resumeAt);
        startActivity(intent);
    }
}
