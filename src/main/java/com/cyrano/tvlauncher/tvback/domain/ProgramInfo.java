package com.cyrano.tvlauncher.tvback.domain;

/**
 * A catch-up programme: start time, name and the URL that replays it.
 */
public class ProgramInfo {
    private String time;
    private String programname;
    private String url;

    public String getTime() {
        return time;
    }

    public String getProgramName() {
        return programname;
    }

    public String getUrl() {
        return url;
    }
}
