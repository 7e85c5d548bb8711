package com.cyrano.tvlauncher.vod.domain;

/**
 * A playable item: an episode of a video or a live channel (which also has a logo).
 */
public class VideoInfo {
    public String title;
    public String logo;
    public String url;
}
