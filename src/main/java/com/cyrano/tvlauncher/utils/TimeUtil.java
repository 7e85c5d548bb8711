package com.cyrano.tvlauncher.utils;

public class TimeUtil {

    /**
     * Seconds since the epoch, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
