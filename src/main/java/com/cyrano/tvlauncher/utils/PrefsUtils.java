/*
 * Reads and writes string and int values in a single private SharedPreferences file, resolving the
 * context again on each call.
 */
package com.cyrano.tvlauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrano.tvlauncher.application.MyApplication;

/**
 * The app's one preferences file, "cyrano". A null context means the application's.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        // Callers such as ApiRequest pass null, so MyApplication.getContext() must already return
        // a context when they run.
        Context owner = context != null ? context : MyApplication.getContext();
        return owner.getSharedPreferences("cyrano", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background. A value put here can be read back at once in
        // this process, but it may not be on disk yet.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
