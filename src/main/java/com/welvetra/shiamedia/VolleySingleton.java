/*
 * Lazily builds one Volley request queue with an ImageLoader on top of it, backed by an in-memory
 * bitmap cache keyed by URL. getInstance hands out that same object until the static is cleared.
 */
package com.welvetra.shiamedia;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue and image loader for the app, with the loaded pictures kept in memory.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final ImageLoader imageLoader;

    private VolleySingleton() {
        // The queue is bound to whatever context InitializeParse.getAppContext returns at the
        // first getInstance call.
        RequestQueue queue = Volley.newRequestQueue(InitializeParse.getAppContext());
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // LruCache counts each entry as one by default, so at most 20 bitmaps are kept, and a
            // 21st evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
