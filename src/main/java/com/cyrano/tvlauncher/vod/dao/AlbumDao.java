/*
 * Keeps favourites and watch history in one SQLite table of album.db, told apart by the type
 * column. Each method gets the database from the helper on every call. Album objects go in and out
 * whole, and queryByType stamps the requested type on each one.
 */
package com.cyrano.tvlauncher.vod.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrano.tvlauncher.vod.db.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites and watch history. One row per video link and type; saving again replaces the row,
 * so the last saved comes first.
 */
public class AlbumDao extends SQLiteOpenHelper {

    public AlbumDao(Context context) {
        super(context, "album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements, so a row inserted later always has a larger id; the id DESC order of
        // queryByType relies on this.
        db.execSQL("CREATE TABLE album (id INTEGER PRIMARY KEY AUTOINCREMENT, albumTitle TEXT,"
                + " albumPic TEXT, albumState TEXT, albumType TEXT, nextLink TEXT,"
                + " playIndex INTEGER, collectionTime INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Album> queryByType(int type) {
        List<Album> albums = new ArrayList<Album>();
        // Columns are found by name, so their order in the table does not matter.
        Cursor cursor = getReadableDatabase().query("album", null, "type=?",
                new String[]{String.valueOf(type)}, null, null, "id DESC");
        while (cursor.moveToNext()) {
            albums.add(new Album(
                    cursor.getString(cursor.getColumnIndex("albumTitle")),
                    cursor.getString(cursor.getColumnIndex("albumPic")),
                    cursor.getString(cursor.getColumnIndex("albumState")),
                    cursor.getString(cursor.getColumnIndex("albumType")),
                    cursor.getString(cursor.getColumnIndex("nextLink")),
                    cursor.getInt(cursor.getColumnIndex("playIndex")),
                    cursor.getInt(cursor.getColumnIndex("collectionTime")),
                    type));
        }
        cursor.close();
        return albums;
    }

    public void save(Album album) {
        // Deleting first is what keeps each link and type pair unique; the table itself has no
        // unique constraint.
        delete(album.getNextLink(), album.getType());
        ContentValues values = new ContentValues();
        values.put("albumTitle", album.getAlbumTitle());
        values.put("albumPic", album.getAlbumPic());
        values.put("albumState", album.getAlbumState());
        values.put("albumType", album.getAlbumType());
        values.put("nextLink", album.getNextLink());
        values.put("playIndex", album.getPlayIndex());
        values.put("collectionTime", album.getCollectionTime());
        values.put("type", album.getType());
        getWritableDatabase().insert("album", null, values);
    }

    /**
     * The type goes as a string argument. SQLite compares it with the INTEGER column as a number.
     */
    public void delete(String nextLink, int type) {
        getWritableDatabase().delete("album", "nextLink=? AND type=?",
                new String[]{nextLink, String.valueOf(type)});
    }
}
