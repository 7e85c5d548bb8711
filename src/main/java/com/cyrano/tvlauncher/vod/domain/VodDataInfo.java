package com.cyrano.tvlauncher.vod.domain;

/**
 * A video in a list: nextlink is what its details are loaded with.
 */
public class VodDataInfo {
    private String title;
    private String pic;
    private String state;
    private String score;
    private String nextlink;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getState() {
        return state;
    }

    public String getScore() {
        return score;
    }

    public String getNextlink() {
        return nextlink;
    }
}
