/*
 * A Volley request that turns an HTTP response body into an object of the given class with Gson,
 * and hands it to the listener on delivery. parseNetworkResponse decodes the bytes using the
 * charset from the response headers. If the text contains any of three marker substrings, it is
 * parsed as is. Otherwise CacheUtil is first prepared with a stored IV and the key, and the body
 * is passed through CacheUtil.decrypt before parsing. Every success carries the response's cache
 * headers, and encoding or JSON syntax failures become a ParseError.
 */
package com.cyrano.tvlauncher.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.Md5Encoder;
import com.cyrano.tvlauncher.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final Gson gson;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.gson = new Gson();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        ParseError parseError;
        try {
            String body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            // These are plain substring checks on the whole body, so the text matches anywhere, in
            // a key or a value; indexOf gives -1 when it is absent.
            int noticeAt = body.indexOf( "notice");
            int codeAt = body.indexOf( "code");
            int flitterAt = body.indexOf( "flitter");
            // All three branches are identical, so the order of checks does not change the result:
            // any single marker is enough to skip decoding.
            if(noticeAt != -1){
                return Response.success(this.gson.fromJson(body,this.clazz),HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else if(codeAt != -1){
                return Response.success(this.gson.fromJson(body,this.clazz),HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else if(flitterAt != -1){
                return Response.success(this.gson.fromJson(body,this.clazz),HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
            // Responses without one of the markers above are decoded before parsing
            CacheUtil.prepare(PrefsUtils.getString(null, Constant.RESPONSE_IV, ""), Constant.CIPHER_KEY);
            // Here the key is run through Md5Encoder before use, while prepare received it
            // unencoded.
            return Response.success(this.gson.fromJson(CacheUtil.decrypt(body, Md5Encoder.encode(Constant.CIPHER_KEY)), this.clazz), HttpHeaderParser.parseCacheHeaders(networkResponse));
        }catch (UnsupportedEncodingException e){
            parseError = new ParseError(e);
        }catch (JsonSyntaxException e){
            parseError = new ParseError(e);
        }
        // Only the two caught exception types reach this point; any other exception thrown above
        // is not turned into a ParseError here.
        return Response.error(parseError);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the object that parseNetworkResponse produced.
        this.listener.onResponse(response);
    }
}
