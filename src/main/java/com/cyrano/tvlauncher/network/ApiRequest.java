/*
 * Builds the app's POST requests on top of GsonRequest. The constructor calls url, so the address
 * comes from the stored base address and device id as they are when the request is built. Volley
 * later calls getHeaders and getParams when it sends the request, so the token and the signed
 * fields are read at that point. The caller's name and value pairs are added last.
 */
package com.cyrano.tvlauncher.network;

import android.util.Base64;

import com.android.volley.Response;
import com.cyrano.tvlauncher.utils.AesUtil;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.Md5Encoder;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.utils.TimeUtil;
import com.cyrano.tvlauncher.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * POST to the action under the stored base address and device id, carrying the signed fields
 * every such request sends (data, sign, time, key), the caller's fields (name, value, name,
 * value, ...) and the stored token as Authorization.
 */
public class ApiRequest<T> extends GsonRequest<T> {
    /**
     * The caller's extra fields as alternating names and values; getParams drops a trailing name
     * that has no value.
     */
    private final String[] fields;

    public ApiRequest(String action, Class<T> clazz, Response.Listener<T> listener,
                      Response.ErrorListener errorListener, String... fields) {
        super(Method.POST, url(action), clazz, listener, errorListener);
        this.fields = fields;
    }

    /**
     * &lt;base&gt;/api.php/&lt;device id&gt;/&lt;action&gt;
     */
    public static String url(String action) {
        // Both stored values are deciphered with CIPHER_KEY, so for action tvback and stored
        // values B and D the result is B/api.php/D/tvback.
        return CacheUtil.decrypt(PrefsUtils.getString(null, Constant.BASE_URL, ""), Constant.CIPHER_KEY) + "/api.php/"
                + CacheUtil.decrypt(PrefsUtils.getString(null, Constant.DEVICE_ID, ""), Constant.CIPHER_KEY) + "/" + action;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", CacheUtil.decrypt(PrefsUtils.getString(null, Constant.TOKEN, ""), Constant.CIPHER_KEY));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("data", AesUtil.encrypt(Md5Encoder.encode(Constant.REQUEST_SECRET), Md5Encoder.encode(Constant.CIPHER_KEY), Constant.REQUEST_SECRET));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("sign", Base64.encodeToString(ToastUtils.sign(Constant.REQUEST_SECRET).getBytes(), Base64.DEFAULT));
        String time = TimeUtil.getTimestamp();
        params.put("time", time);
        // key ciphers the timestamp with the timestamp itself as the key, so it changes every
        // second along with time.
        params.put("key", CacheUtil.encrypt(time, time));
        // Pairs are put after the signed fields, so a caller field named data, sign, time or key
        // replaces that value. With fields {"id", "7", "page"}, only id=7 is added.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        return params;
    }
}
