/*
 * Mutable holder pairing a title with a URL. Both are null until their setters are called.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

public class ChannelInfo2 {
    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
