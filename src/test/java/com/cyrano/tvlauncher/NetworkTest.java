/*
 * Feeds GsonRequest canned response bodies and checks which decryption it applies. The ciphered
 * bodies are built with CacheUtil, AesUtil and Md5Encoder. The third test first stores a value
 * under Constant.RESPONSE_IV in preferences, which changes the key and IV the request expects.
 */
package com.cyrano.tvlauncher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.cyrano.tvlauncher.domain.Recommend;
import com.cyrano.tvlauncher.network.GsonRequest;
import com.cyrano.tvlauncher.utils.AesUtil;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.Md5Encoder;
import com.cyrano.tvlauncher.utils.PrefsUtils;

import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GsonRequest's two answer paths: plain JSON with a marker, and ciphered JSON. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String JSON = "{\"data\":[{\"tjinfo\":\"流浪星球\"}]}";

    /**
     * Calls parseNetworkResponse directly, so nothing is sent. A parse or decrypt failure leaves
     * result null and this returns null; otherwise it returns the first item's tjinfo.
     */
    private static String firstTitle(String body) {
        GsonRequest<Recommend> request = new GsonRequest<>(Request.Method.POST, "http://localhost/", Recommend.class, null, null);
        Recommend result = request.parseNetworkResponse(new NetworkResponse(body.getBytes(UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"))).result;
        return result == null ? null : result.getData().get(0).getTjinfo();
    }

    @Test
    public void plainAnswerWithAMarkerIsReadAsItIs() {
        // Splicing in the code field gives {"code":200,"data":[...]}, the marked form that is read
        // without decryption.
        assertEquals("流浪星球", firstTitle("{\"code\":200," + JSON.substring(1)));
    }

    @Test
    public void answerWithoutMarkerIsDecryptedWithTheResponseKey() {
        // An unmarked body is CacheUtil ciphertext under the MD5 of Constant.CIPHER_KEY.
        assertEquals("流浪星球", firstTitle(CacheUtil.encrypt(JSON, Md5Encoder.encode(Constant.CIPHER_KEY))));
    }

    @Test
    public void storedPdGivesTheIvOfTheNextDecryptOnly() throws Exception {
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), Constant.RESPONSE_IV, CacheUtil.encrypt("server-iv", Constant.CIPHER_KEY));
        // With the IV preference set, the key is MD5 applied twice to Constant.CIPHER_KEY. The IV
        // is the MD5 of the decrypted preference, here server-iv.
        String key = Md5Encoder.encode(Md5Encoder.encode(Constant.CIPHER_KEY));
        assertEquals("流浪星球", firstTitle(AesUtil.encrypt(key, Md5Encoder.encode("server-iv"), JSON)));
        // the key's own IV no longer decrypts while pd is set, and the prefs still read back
        assertNull(firstTitle(CacheUtil.encrypt(JSON, Md5Encoder.encode(Constant.CIPHER_KEY))));
        assertEquals("host", CacheUtil.decrypt(CacheUtil.encrypt("host", Constant.CIPHER_KEY), Constant.CIPHER_KEY));
    }
}
