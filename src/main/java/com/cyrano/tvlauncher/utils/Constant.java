package com.cyrano.tvlauncher.utils;

/**
 * Preference keys and request secrets. The stored addresses, device id and token are ciphered
 * with CIPHER_KEY (see CacheUtil).
 */
public class Constant {
    /** Base address of the api.php/&lt;device id&gt;/... requests. */
    public static final String BASE_URL = "bs";
    /** Device id, the path segment after api.php/. */
    public static final String DEVICE_ID = "fn";
    /** Sign-in token, sent as the Authorization header. */
    public static final String TOKEN = "Y";
    /** Address of the user API (notice, play rank). */
    public static final String USER_API_URL = "s";
    /** Value the next response decrypt takes its IV from, when the server has set one. */
    public static final String RESPONSE_IV = "pd";
    /** Live TV activated flag (1 = activated). */
    public static final String ogy = "ogy";

    /** Secret carried (ciphered and signed) in every request's data and sign fields. */
    public static final String REQUEST_SECRET = "cyrano-tvlauncher";
    /** Secret that keys the stored values and the ciphered responses. */
    public static final String CIPHER_KEY = "tvduanhjk-top";

    /** Base address of images given as paths; MyApplication sets it from the stored address. */
    public static String HEARD_URL = "";
}
