package com.cyrano.tvlauncher.domain;

/**
 * A wallpaper: its image path under Constant.HEARD_URL.
 */
public class WallpaperInfo {
    private String skinpath;

    public String getSkinpath() {
        return skinpath;
    }
}
