/*
 * Lets Volley's ImageLoader keep decoded bitmaps in an in-memory LRU cache keyed by URL, evicting
 * least recently used entries once their total byte size exceeds the limit.
 */
package com.pelmevia.dev.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of Volley's ImageLoader, sized in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Measures each entry in bytes, so maxSize is a byte budget, not a count.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    // Three screens of ARGB_8888 pixels.
    public static int getCacheSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For a 720x1280 screen: 720 * 1280 * 4 * 3 = 11,059,200 bytes.
        return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
    }
}
