/*
 * Downloads the live channel XML from the tvlive address and writes it to tvlive.xml in the app's
 * files directory. It then parses that file whether the download succeeded or failed, so a list
 * saved by an earlier launch still plays offline. The parsed Playlist feeds three menus: classes,
 * the chosen class's channels, and the chosen channel's numbered links. A fourth menu lists the
 * favourites read from CollectStore. Each choice records its menu position in a static field and
 * calls notifyDataSetChanged so the rows redraw.
 */
package com.cyrano.tvlauncher.tvlive;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.dao.bean.TVSCollect;
import com.cyrano.tvlauncher.db.CollectStore;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.tvlive.adapter.FourLinkAdapter;
import com.cyrano.tvlauncher.tvlive.adapter.MenuItemAdapter;
import com.cyrano.tvlauncher.tvlive.playlist.MediaItem;
import com.cyrano.tvlauncher.tvlive.playlist.Playlist;
import com.cyrano.tvlauncher.tvlive.playlist.PlaylistParser;
import com.cyrano.tvlauncher.utils.EventLogger;
import com.tvduanhjk.top.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Live TV from the server's channel XML, kept in a file so the last list still plays offline.
 * Menus: classes, the class's numbered channels, the channel's links, and favourite channels
 * (a long click on a channel adds it).
 */
public class TVLivePlayer extends BaseActivity {
    /**
     * Current positions in the class, channel, link and favourite menus, in that order. They are
     * static, so they keep their last values on the next launch within the same process.
     */
    public static int firstMenuPosition;
    public static int secondMenuPosition;
    public static int thirdMenuPosition;
    public static int fourthMenuPosition;

    private ListView classList;
    private ListView channelList;
    private ListView linkList;
    private ListView collectList;
    private VideoView videoView;
    /**
     * The parsed list. It is null until the first showPlaylist, and the menus that lead to reading
     * it have no items before that.
     */
    private Playlist playlist;
    /**
     * Channels of the chosen class; channel clicks and long clicks index into this list.
     */
    private ArrayList<MediaItem> channels;
    /**
     * The channel whose links the link menu shows; play reads its children.
     */
    private MediaItem channel;
    /**
     * Favourites as last read from CollectStore, in the same order as the favourite menu.
     */
    private List<TVSCollect> collects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkLiveAccess()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tv_live);
        classList = findViewById(R.id.tvlive_classes);
        channelList = findViewById(R.id.tvlive_channels);
        linkList = findViewById(R.id.tvlive_links);
        collectList = findViewById(R.id.tvlive_collects);
        videoView = findViewById(R.id.tvlive_video);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showClass(position);
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                secondMenuPosition = position;
                showChannel(channels.get(position));
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the channel as a favourite. Returning true consumes the long click, so the
                // plain click listener does not also fire.
                collect(channels.get(position));
                return true;
            }
        });
        linkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fourthMenuPosition = position;
                // A favourite stores the channel's running number rather than a menu position, so
                // it is looked up in the current playlist.
                playCollect(collects.get(position).getTvindex());
            }
        });
        AppImageLoaders.getRequestQueue().add(new StringRequest(Request.Method.GET, ApiRequest.url("tvlive"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The download replaces the saved copy before parsing, so the parse
                            // below reads the response just received.
                            FileOutputStream out = new FileOutputStream(playlistFile());
                            out.write(response.getBytes("UTF-8"));
                            out.close();
                        } catch (IOException e) {
                            // A failed write is only logged; showPlaylist then parses whatever the
                            // file holds.
                            EventLogger.e("TVLivePlayer", "Cannot keep the channel list: " + e.getMessage());
                        }
                        showPlaylist();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, the copy saved by an earlier launch is shown, if
                        // there is one.
                        showPlaylist();
                    }
                }));
    }

    private File playlistFile() {
        return new File(getFilesDir(), "tvlive.xml");
    }

    private void showPlaylist() {
        playlist = new PlaylistParser().parse(playlistFile());
        // A null or empty playlist leaves every menu without an adapter, so nothing plays and no
        // favourites are loaded.
        if (playlist == null || playlist.getClasses().isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (MediaItem item : playlist.getClasses()) {
            names.add(item.getChannelClass());
        }
        classList.setAdapter(new MenuItemAdapter<String>(this, names, 0, true));
        // Opens the first class so its channels show at once.
        showClass(0);
        showCollects();
    }

    private void showClass(int position) {
        firstMenuPosition = position;
        ((BaseAdapter) classList.getAdapter()).notifyDataSetChanged();
        // The channel menu is rebuilt, but secondMenuPosition keeps its old value until a channel
        // is clicked.
        channels = playlist.getClasses().get(position).getChildren();
        channelList.setAdapter(new FourLinkAdapter(channels, this));
    }

    private void showChannel(MediaItem item) {
        channel = item;
        List<String> links = new ArrayList<String>();
        for (int i = 0; i < item.getChildren().size(); i++) {
            // Links are named by their 1-based order, so a channel with three children gets 线路1,
            // 线路2 and 线路3.
            links.add("线路" + (i + 1));
        }
        linkList.setAdapter(new MenuItemAdapter<String>(this, links, 2, true));
        // Choosing a channel starts its first link at once.
        play(0);
    }

    private void play(int position) {
        thirdMenuPosition = position;
        ((BaseAdapter) linkList.getAdapter()).notifyDataSetChanged();
        // A channel with no children leaves the link menu empty and starts nothing, though
        // thirdMenuPosition is still set to 0.
        if (position < channel.getChildren().size()) {
            videoView.setVideoPath(channel.getChildren().get(position).getLink());
            videoView.start();
        }
    }

    /**
     * Saves the channel as a favourite, or updates the favourite of the same number.
     */
    private void collect(MediaItem item) {
        CollectStore store = CollectStore.getInstance(this);
        TVSCollect collect = new TVSCollect();
        collect.setTvindex(item.getIndex());
        collect.setName(item.getChannelName());
        boolean saved = false;
        for (TVSCollect old : store.findAll()) {
            // Checks every stored favourite without stopping early. saved ends true if any
            // favourite has this running number: with stored numbers 3 and 8, item 8 gives true.
            saved |= old.getTvindex() == item.getIndex();
        }
        if (saved) {
            // Updating by number keeps one entry per running number and refreshes its name from
            // the current list.
            store.updateByIndex(item.getIndex(), collect);
        } else {
            store.save(collect);
        }
        Toast.makeText(this, "已收藏 " + item.getChannelName(), Toast.LENGTH_SHORT).show();
        // Reloads the favourite menu so the entry shows, and resets collects to the store's order.
        showCollects();
    }

    private void showCollects() {
        collects = CollectStore.getInstance(this).findAll();
        List<String> names = new ArrayList<String>();
        for (TVSCollect collect : collects) {
            names.add(collect.getName());
        }
        collectList.setAdapter(new MenuItemAdapter<String>(this, names, 3, true));
    }

    /**
     * Plays the channel with this running number, if the list still has it.
     */
    private void playCollect(int tvindex) {
        ((BaseAdapter) collectList.getAdapter()).notifyDataSetChanged();
        // Classes are searched in order, so a number found in two classes opens the one in the
        // earlier class. The class and channel menus and their positions are not moved to that
        // channel.
        for (MediaItem item : playlist.getClasses()) {
            for (MediaItem found : item.getChildren()) {
                if (found.getIndex() == tvindex) {
                    showChannel(found);
                    return;
                }
            }
        }
    }
}
