/*
 * Holds bitmaps by key through weak references, so the cache never keeps a bitmap alive on its
 * own. It registers itself with the application as a low-memory listener when constructed and
 * empties the map when memory runs low.
 */
package com.yy.yyudbsec.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageMemoryCache implements GalneDexApplication.LowMemoryListener {

    private static final String TAG = "a";

    private final HashMap<String, WeakReference<Bitmap>> bitmaps;

    public ImageMemoryCache(Context context) {
        bitmaps = new HashMap<String, WeakReference<Bitmap>>();

        DeviceUtils.getApp(context).addLowMemoryListener(this);
    }

    public Bitmap getBitmap(String key) {
        WeakReference<Bitmap> ref = bitmaps.get(key);
        if (ref == null) {
            return null;
        }
        // A cleared reference means the bitmap was collected; its entry is dropped so dead keys do
        // not pile up, and null is returned just as for a miss.
        Bitmap bitmap = ref.get();
        if (bitmap == null) {
            bitmaps.remove(key);
        }
        return bitmap;
    }

    @Override
    public void onMemoryLow() {
        clearBitmaps();
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, new WeakReference<Bitmap>(bitmap));
    }

    public void clearBitmaps() {
        bitmaps.clear();
    }
}
