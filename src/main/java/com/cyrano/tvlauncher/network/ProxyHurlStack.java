/*
 * A HurlStack subclass whose two overrides forward their arguments to the parent unchanged, so
 * connection creation and request execution behave as in HurlStack itself.
 */
package com.cyrano.tvlauncher.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ProxyHurlStack extends HurlStack {
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return super.createConnection(url);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> map) throws IOException, AuthFailureError {
        return super.performRequest(request, map);
    }
}
