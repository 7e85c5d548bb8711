package com.cyrano.tvlauncher.utils;

import android.text.TextUtils;

/**
 * Reversible text cipher for stored values and ciphered responses: AES keyed by the MD5 of the
 * key, Base64 text. The IV comes from the key, unless prepare has set one for the next decrypt
 * on the same thread.
 */
public class CacheUtil {
    private static final ThreadLocal<String> preparedIv = new ThreadLocal<String>();

    public static String encrypt(String text, String key) {
        try {
            return AesUtil.encrypt(Md5Encoder.encode(key), Md5Encoder.encode(key), text);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty or undecodable text gives "". Uses up the IV that prepare set on this thread.
     */
    public static String decrypt(String text, String key) {
        String ivSource = preparedIv.get();
        preparedIv.remove();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return AesUtil.decrypt(Md5Encoder.encode(key),
                    Md5Encoder.encode(ivSource != null ? ivSource : key), text);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The next decrypt on this thread takes its IV from the stored value (itself ciphered with
     * key); an empty stored value leaves the key's own IV.
     */
    public static void prepare(String stored, String key) {
        preparedIv.remove();
        if (!TextUtils.isEmpty(stored)) {
            preparedIv.set(decrypt(stored, key));
        }
    }
}
