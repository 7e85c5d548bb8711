package com.cyrano.tvlauncher.dao.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app that can be launched: icon, label and package name.
 */
public class AppInfo {
    private Drawable appicon;
    private String appname;
    private String apppack;

    public AppInfo(Drawable appicon, String appname, String apppack) {
        this.appicon = appicon;
        this.appname = appname;
        this.apppack = apppack;
    }

    public Drawable getAppicon() {
        return appicon;
    }

    public String getAppname() {
        return appname;
    }

    public String getApppack() {
        return apppack;
    }
}
