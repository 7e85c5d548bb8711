package com.cyrano.tvlauncher.domain;

import java.util.List;

/**
 * Answer of the top request: the hero entries in data and one list per video type.
 */
public class Recommend {
    private List<RecommendInfo> data;
    private List<RecommendInfo> movie_recommend;
    private List<RecommendInfo> tv_recommend;
    private List<RecommendInfo> comic_recommend;
    private List<RecommendInfo> tvshow_recommend;

    public List<RecommendInfo> getData() {
        return data;
    }

    public List<RecommendInfo> getMovie_recommend() {
        return movie_recommend;
    }

    public List<RecommendInfo> getTv_recommend() {
        return tv_recommend;
    }

    public List<RecommendInfo> getComic_recommend() {
        return comic_recommend;
    }

    public List<RecommendInfo> getTvshow_recommend() {
        return tvshow_recommend;
    }
}
