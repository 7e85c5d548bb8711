/*
 * Mutable holder for a list's name and source string, both null until set. toString prints them
 * under the labels list_name and list_src.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

public class MainItem {
    private String listName;
    private String listSrc;

    public String getListSrc() {
        return this.listSrc;
    }

    public void setListSrc(String listSrc) {
        this.listSrc = listSrc;
    }

    public String getListName() {
        return this.listName;
    }

    @Override
    public String toString() {
        return "MainItem [list_name=" + this.listName + ", list_src=" + this.listSrc + "]";
    }

    public void setListName(String listName) {
        this.listName = listName;
    }


}
