package com.cyrano.tvlauncher.vod.domain;

import java.util.List;

/**
 * Answer of a video list request.
 */
public class VodTypeInfo {
    private List<VodDataInfo> data;

    public List<VodDataInfo> getData() {
        return data;
    }
}
