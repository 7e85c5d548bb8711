/*
 * Top of a parsed playlist: an ordered list of class nodes, each holding its channels as children.
 * toString joins the top-level nodes' strings with no separator, and those strings do not include
 * children.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

import java.util.ArrayList;

public class Playlist {
    private ArrayList<MediaItem> classes = null;

    public Playlist() {
        classes = new ArrayList<MediaItem>();
    }

    public ArrayList<MediaItem> getClasses() {
        return this.classes;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < classes.size(); i++) {
            sb.append(classes.get(i).toString());
        }
        return sb.toString();
    }


}
