/*
 * init builds one Volley request queue on ProxyHurlStack and an image loader on that queue, which
 * caches decoded bitmaps in an LRU map keyed by URL. The getters hand both out to the rest of the
 * app and return null until MyApplication has called init.
 */
package com.cyrano.tvlauncher.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cyrano.tvlauncher.network.ProxyHurlStack;

/**
 * The app's one Volley queue and the image loader on it, with an in-memory LRU bitmap cache.
 */
public class AppImageLoaders {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    static void init(Context context) {
        // A repeated init stops the old queue before the fields are replaced, so its dispatcher
        // threads end.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context, new ProxyHurlStack());
        // Capacity is 8 MB counted in bitmap bytes through sizeOf; example: a 1920x1080 ARGB_8888
        // bitmap takes 8,294,400 of the 8,388,608 bytes, nearly the whole cache.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Volley's loader checks this cache before it queues a request and stores each decoded
        // bitmap through putBitmap.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
