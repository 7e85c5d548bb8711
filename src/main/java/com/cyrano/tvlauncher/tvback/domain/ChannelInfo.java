/*
 * Plain data holder that Gson fills from the tvback response; its fields are only read through the
 * two getters.
 */
package com.cyrano.tvlauncher.tvback.domain;

import java.util.ArrayList;

/**
 * A catch-up channel and its programmes.
 */
public class ChannelInfo {
    private String channename;
    private ArrayList<ProgramInfo> programs;

    public String getChanneName() {
        return channename;
    }

    public ArrayList<ProgramInfo> getPrograms() {
        return programs;
    }
}
