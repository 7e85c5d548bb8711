/*
 * Runs once per process before any activity. It seeds preferences with the server address from
 * resources, used as both the base and the user API address, and with the device id, each ciphered
 * with the shared key and written only if the key is still empty. It then deciphers the stored
 * base into Constant.HEARD_URL and starts Volley and Universal Image Loader. getContext exposes
 * the instance statically, and playingProgram is a value other code can set and read.
 */
package com.cyrano.tvlauncher.application;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tvduanhjk.top.R;

import java.util.UUID;

/**
 * Stores the server setting and the device id (ciphered) on first start, and starts Volley and
 * Universal Image Loader.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /** Channel, time and name of the catch-up programme playing, joined without separator. */
    private String playingProgram;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext works for code run during the rest of this method.
        instance = this;
        String server = getString(R.string.server_url);
        // A value stored earlier wins over the resource, so an address saved before survives
        // restarts.
        storeIfEmpty(Constant.BASE_URL, server);
        storeIfEmpty(Constant.USER_API_URL, server);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is empty, a random UUID without its dashes is used; it is stored only
        // once, so the id stays the same across later starts.
        storeIfEmpty(Constant.DEVICE_ID, TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString().replace("-", "") : deviceId);
        // Read back from preferences rather than taken from server, so an address stored earlier
        // is the one used.
        Constant.HEARD_URL = CacheUtil.decrypt(PrefsUtils.getString(this, Constant.BASE_URL, ""), Constant.CIPHER_KEY);
        AppImageLoaders.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private void storeIfEmpty(String key, String value) {
        // Only an empty stored value is replaced; anything already present is kept as it is.
        if (TextUtils.isEmpty(PrefsUtils.getString(this, key, ""))) {
            PrefsUtils.putString(this, key, CacheUtil.encrypt(value, Constant.CIPHER_KEY));
        }
    }

    public static Context getContext() {
        return instance;
    }

    public String getPlayingProgram() {
        return playingProgram;
    }

    public void setPlayingProgram(String playingProgram) {
        this.playingProgram = playingProgram;
    }
}
