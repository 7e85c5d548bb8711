package com.cyrano.tvlauncher.domain;

import com.cyrano.tvlauncher.tvback.domain.ChannelInfo;

import java.util.ArrayList;

/**
 * A catch-up TV station: its logo path (under Constant.HEARD_URL) and its channels.
 */
public class TVStationInfo {
    private String channelpic;
    private ArrayList<ChannelInfo> channels;

    public String getChannelpic() {
        return channelpic;
    }

    public ArrayList<ChannelInfo> getChannels() {
        return channels;
    }
}
