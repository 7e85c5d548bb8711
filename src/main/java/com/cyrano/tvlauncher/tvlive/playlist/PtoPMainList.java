/*
 * Holds a growable list of MainItem entries that the getter returns as is. toString prints the
 * list under the label mainItems.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

import java.util.ArrayList;

public class PtoPMainList {
    private ArrayList<MainItem> mainItems = new ArrayList<MainItem>();

    public ArrayList<MainItem> getMainItems() {
        return this.mainItems;
    }

    @Override
    public String toString() {
        return "PtoPMainInterface [mainItems=" + mainItems + "]";
    }

}
