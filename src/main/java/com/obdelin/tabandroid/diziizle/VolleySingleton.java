/*
 * getInstance builds the single instance on its first call, after which every caller shares its
 * RequestQueue and ImageLoader. The constructor needs DizitabAPP.onCreate to have run already.
 * Images go through an in-memory LRU cache whose sizes are counted in kilobytes.
 */
package com.obdelin.tabandroid.diziizle;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader for the whole app, made from the context DizitabAPP keeps.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(DizitabAPP.getAppContext());
        // Memory cache of an eighth of the heap, counted in kilobytes.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counted in kilobytes to match cacheSize. For example, a 64 MB heap gives
                    // 65536 / 8 = 8192 KB, so about 32 bitmaps of 256 KB each (256x256 at 4 bytes
                    // per pixel) fit before the least recently used one is dropped.
                    return bitmap.getByteCount() / 1024;
                }
            };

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

    /**
     * Synchronized so that two threads cannot each build their own queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public DefaultRetryPolicy getPolicy() {
        // A new policy on every call: a 15000 ms timeout and 0 retries, so a request fails after a
        // single 15 s attempt, and the backoff multiplier has no effect.
        return new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
