package com.cyrano.tvlauncher.domain;

/**
 * One recommended video: tjurl is its details link, tjinfo its title, tjpicur its poster URL,
 * tjtype its type (MOVIE, TVPLAY, ...), state its update state.
 */
public class RecommendInfo {
    private String tjurl;
    private String tjinfo;
    private String tjpicur;
    private String tjtype;
    private String state;

    public String getTjurl() {
        return tjurl;
    }

    public void setTjurl(String tjurl) {
        this.tjurl = tjurl;
    }

    public String getTjinfo() {
        return tjinfo;
    }

    public void setTjinfo(String tjinfo) {
        this.tjinfo = tjinfo;
    }

    public String getTjpicur() {
        return tjpicur;
    }

    public void setTjpicur(String tjpicur) {
        this.tjpicur = tjpicur;
    }

    public String getTjtype() {
        return tjtype;
    }

    public void setTjtype(String tjtype) {
        this.tjtype = tjtype;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
