/*
 * Carries the details answer that VideoDetailsActivity requests with this class: title, poster,
 * state and type feed its header and saved Album rows, intro its text, and episodes the episode
 * grid and the player.
 */
package com.cyrano.tvlauncher.vod.domain;

import java.util.List;

/**
 * Answer of a details request: the video and its episodes.
 */
public class VideoDetailInfo {
    private String title;
    private String pic;
    private String state;
    private String type;
    private String intro;
    private List<VideoInfo> episodes;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }

    public List<VideoInfo> getEpisodes() {
        return episodes;
    }
}
