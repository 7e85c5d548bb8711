/*
 * Plain value of one row of AlbumDao's table: five texts taken from a video's details and three
 * numbers. Only playIndex and collectionTime have setters; everything else is fixed at
 * construction.
 */
package com.cyrano.tvlauncher.vod.db;

/**
 * A video kept for the user: type 1 is a favourite, type 2 a watch-history entry. playIndex is
 * the episode last chosen (from 0) and collectionTime the milliseconds watched of it.
 */
public class Album {
    private String albumTitle;
    private String albumPic;
    private String albumState;
    private String albumType;
    private String nextLink;
    private int playIndex;
    /**
     * An int of milliseconds, so it can hold at most about 24.8 days (2147483647 ms).
     */
    private int collectionTime;
    private int type;

    /**
     * The arguments follow the column order of AlbumDao's table. VideoDetailsActivity and
     * AlbumDao.queryByType both build rows in this order.
     */
    public Album(String albumTitle, String albumPic, String albumState, String albumType,
                 String nextLink, int playIndex, int collectionTime, int type) {
        this.albumTitle = albumTitle;
        this.albumPic = albumPic;
        this.albumState = albumState;
        this.albumType = albumType;
        this.nextLink = nextLink;
        this.playIndex = playIndex;
        this.collectionTime = collectionTime;
        this.type = type;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public String getAlbumState() {
        return albumState;
    }

    public String getAlbumType() {
        return albumType;
    }

    public String getNextLink() {
        return nextLink;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(int collectionTime) {
        this.collectionTime = collectionTime;
    }

    public int getType() {
        return type;
    }
}
