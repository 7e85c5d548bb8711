/*
 * One node of the playlist tree that PlaylistParser builds. The public type field marks a class
 * (0), a channel (1) or a link (2). children holds the nodes one level below this one. String
 * fields start as empty strings rather than null, so their getters return "" when nothing was set.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

import java.util.ArrayList;

public class MediaItem {

    private String channelClass="";
    private  String channelName="";
    private String link="";
    private String source="";
    private int index=0;
    /**
     * Set directly by the parser rather than through a setter, and it defaults to 0, the class
     * type.
     */
    public int type;
    private  ArrayList<MediaItem> children=new  ArrayList<MediaItem>();
    private String epg="";
    public int getIndex() {
        return index;
    }
    public String getChannelName() {
        return this.channelName;
    }
    public  String getEpg(){
        return this.epg;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelClass() {
        return this.channelClass;
    }


    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "NetMedia [channleClass=" + this.channelClass + ", channlename=" + this.channelName + ", link=" + this.link + ", source="
                + this.source + "]";
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the list this node holds, and the parser adds child nodes to it directly.
     */
    public  ArrayList<MediaItem> getChildren(){
        return  children;
    }

    public void setChannelClass(String channelClass) {
        this.channelClass = channelClass;
    }
    public void setEpg(String epg){
        this.epg=epg;
    }

}
