/*
 * A bitmap memory cache for Volley's ImageLoader. The constructor sizes an LruCache in bytes from
 * the app's memory class, sizeOf charges each bitmap by its pixel bytes, and getInstance hands out
 * one shared cache.
 */
package com.ul.truckman.util.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader: the decoded bitmaps by request key, least recently used
 * dropped first. Its size is an eighth of the memory the system grants the app.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> cache;

    public BitmapCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The budget is in bytes: with a memory class of 64 MB, 64 * 1024 * 1024 / 8 = 8388608
        // bytes, or 8 MB.
        int maxSize = am.getMemoryClass() * 1024 * 1024 / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Row bytes times height gives the bitmap's pixel memory in the same unit as
                // maxSize; a 100x100 ARGB_8888 bitmap costs 400 * 100 = 40000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * The cache shared by all NetworkImageViews, so an image is decoded once for the whole app.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The cache is built with the application context, so it never holds an activity
            // alive.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
