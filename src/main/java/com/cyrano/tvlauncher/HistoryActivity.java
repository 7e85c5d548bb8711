/*
 * Lists the albums that AlbumDao holds with type 2 in a grid. onResume re-queries them and builds
 * a fresh adapter through the static showAlbums, which UserActivity also calls for its type 1
 * list. A long click removes the entry at that position from the list and the adapter and deletes
 * the stored row. The click handler that showAlbums installs opens VideoDetailsActivity with the
 * album's fields as extras.
 */
package com.cyrano.tvlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrano.tvlauncher.adapter.AppAlbumAdapter;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

import java.util.List;

/**
 * Watch history, newest first. A click reopens the video where it was left; a long click deletes
 * the entry.
 */
public class HistoryActivity extends BaseActivity {
    private AlbumDao albumDao;
    private GridView grid;
    /**
     * Replaced on every onResume; the long-click handler indexes into it by grid position.
     */
    private List<Album> albums;
    private AppAlbumAdapter<Album> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText("观看历史");
        albumDao = new AlbumDao(this);
        grid = findViewById(R.id.grid);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is deleted by next link and type 2, the same type this list was read
                // with.
                albumDao.delete(albums.remove(position).getNextLink(), 2);
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    /**
     * Reads the history each time the list comes to the front, so a video just watched shows first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so albumDao and grid are set before this query.
        albums = albumDao.queryByType(2);
        adapter = showAlbums(this, grid, albums);
    }

    /**
     * Shows albums in the grid; a click opens the album's details at its episode and position.
     */
    public static AppAlbumAdapter<Album> showAlbums(final Activity activity, GridView grid, final List<Album> albums) {
        AppAlbumAdapter<Album> adapter = new AppAlbumAdapter<Album>(activity, albums, ImageLoader.getInstance(), false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener keeps the list object it was given; HistoryActivity removes from
                // that same object, so positions stay in step after a long-click delete.
                Album album = albums.get(position);
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                intent.putExtra("nextlink", album.getNextLink());
                intent.putExtra("vodname", album.getAlbumTitle());
                intent.putExtra("albumPic", album.getAlbumPic());
                intent.putExtra("vodtype", album.getAlbumType());
                intent.putExtra("vodstate", album.getAlbumState());
                intent.putExtra("collectionTime", album.getCollectionTime());
                intent.putExtra("playIndex", album.getPlayIndex());
                activity.startActivity(intent);
            }
        });
        return adapter;
    }
}
