/*
 * Thin wrappers that send debug and error messages to the Android log under the given tag.
 */
package com.cyrano.tvlauncher.utils;

import android.util.Log;

public class EventLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
