/*
 * Downloads one image URL on the PushThreadPool and then, back on the main looper, puts the bitmap
 * into a RemoteViews slot and/or an ImageView found by the same view id. A failed download,
 * meaning a non-200 status, undecodable data or any throwable, yields null. On null the fail
 * callback gets the push id and URL instead, and no image is set. Either way the
 * NotificationHandler is then told through addComplate whether this URL succeeded. The url and
 * viewId are fixed at construction and read from both the pool thread and the main thread.
 */
package com.yy.pushsvc.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.yy.pushsvc.IImgFailCallback;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One image of a template: downloads its URL off the main thread and puts it into the remote
 * views and/or the banner view, then tells the NotificationHandler it is done.
 */
public class YYPushImageTarget {
    /**
     * Used for both the connect and the read timeout, so one download can hold its pool thread
     * about 10 s while connecting and about 10 s for each blocking read.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    final String url;
    final int viewId;

    public YYPushImageTarget(String url, int viewId) {
        this.url = url;
        this.viewId = viewId;
    }

    /**
     * Returns at once; the result arrives later on the main thread. remoteViews, view, handler and
     * failCallback may each be null, and a null one is simply skipped.
     */
    public void load(final RemoteViews remoteViews, final View view, final NotificationHandler handler,
                     final IImgFailCallback failCallback, final String pushId) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download();
                // Image setting and the handler callback are posted to the main looper, because
                // View changes must happen there; the bitmap from the worker is captured as a
                // final local.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            if (remoteViews != null) {
                                remoteViews.setImageViewBitmap(viewId, bitmap);
                            }
                            if (view != null) {
                                // The banner view is searched with the same id as the RemoteViews
                                // slot; if there is no view with that id, or it is not an
                                // ImageView, it is skipped without error.
                                View target = view.findViewById(viewId);
                                if (target instanceof ImageView) {
                                    ((ImageView) target).setImageBitmap(bitmap);
                                }
                            }
                        } else if (failCallback != null) {
                            failCallback.onImgFail(pushId, url);
                        }
                        // Reached on success and on failure alike, after the image was set or the
                        // failure reported, so the handler hears once from each target.
                        if (handler != null) {
                            handler.addComplate(bitmap != null, url);
                        }
                    }
                });
            }
        });
    }

    /**
     * Never throws: every failure is logged and turned into null, which load treats as a failed
     * image.
     */
    private Bitmap download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which also counts as a
                // failure upstream.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable t) {
            PushLog.inst().log("YYPushImageTarget.download " + url + " failed: " + t);
            return null;
        } finally {
            // Runs on every path, including the early return and exceptions, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
