package com.cyrano.tvlauncher.dao.bean;

/**
 * A favourite channel of the playlist player; tvindex is the channel's running number.
 */
public class TVSCollect {
    private int id;
    private int tvindex;
    private String name;

    public int getTvindex() {
        return tvindex;
    }

    public void setTvindex(int tvindex) {
        this.tvindex = tvindex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
