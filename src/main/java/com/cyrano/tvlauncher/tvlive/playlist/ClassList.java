/*
 * Wraps a growable list of ChannelInfo2 entries, and the getter hands out that same list.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

import java.util.ArrayList;

public class ClassList {
    private ArrayList<ChannelInfo2> classes = new ArrayList<ChannelInfo2>();

    public ArrayList<ChannelInfo2> getClasses() {
        return this.classes;
    }

}
