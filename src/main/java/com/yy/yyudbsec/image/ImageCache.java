package com.yy.yyudbsec.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A lightweight cache which stores Bitmap with weak reference.
 */
public class ImageCache implements GalneDexApplication.OnLowMemoryListener {

    private static final String LOG_TAG = "ImageCache";

    private final HashMap<String, WeakReference<Bitmap>> mSoftCache = new HashMap<String, WeakReference<Bitmap>>();

    public ImageCache(Context context) {
        Utils.getApplication(context).registerOnLowMemoryListener(this);
    }

    /**
     * Get ImageCache instance from a Context.
     */
    public static ImageCache from(Context context) {
        return Utils.getImageCache(context);
    }

    /**
     * Flush cache
     */
    public void flush() {
        mSoftCache.clear();
    }

    /**
     * Get a Bitmap specified by url from cache
     */
    public Bitmap get(String url) {
        WeakReference<Bitmap> bitmapRef = mSoftCache.get(url);
        if (bitmapRef == null)
            return null;

        final Bitmap bitmap = bitmapRef.get();
        if (bitmap == null) {
            mSoftCache.remove(url);
            return null;
        }

        return bitmap;
    }

    @Override
    public void onLowMemoryReceived() {
        flush();
    }

    /**
     * Put a bitmap specified by url into cache
     */
    public void put(final String url, Bitmap bitmap) {
        mSoftCache.put(url, new WeakReference<Bitmap>(bitmap));
    }
}
