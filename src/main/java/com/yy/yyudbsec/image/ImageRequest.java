package com.yy.yyudbsec.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Future;

public class ImageRequest {

    public static interface RequestListener {
        public void onStart(ImageRequest request);

        public void onSuccess(ImageRequest request, Bitmap bitmap);

        public void onError(ImageRequest request, Throwable error);

        public void onCancel(ImageRequest request);
    }

    private Future<?> future;

    private String url;

    private RequestListener listener;

    private BitmapFactory.Options options;

    /**
     * Shared by all requests and created from the first context passed to start.
     */
    private static ImageLoader loader;

    public ImageRequest(String url, RequestListener listener, BitmapFactory.Options options) {
        this.url = url;
        this.listener = listener;
        this.options = options;
    }

    /**
     * cancel(false) does not interrupt a running load; the callbacks drop its result instead. A
     * second call finds the request already cancelled and does not notify again; once a load has
     * finished there is nothing to cancel.
     */
    public void cancel() {
        if (future != null && !isCancelled()) {
            future.cancel(false);
            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    public void start(Context context) {
        // A request with a load in flight is not started twice. Once a result arrives, future is
        // reset and start loads again; a cancelled request can also be started again.
        if (future == null || isCancelled()) {
            if (loader == null) {
                loader = new ImageLoader(context);
            }
            future = loader.load(url, new RequestLoadCallback(), options);
        }
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    private class RequestLoadCallback implements ImageLoader.LoadCallback {

        @Override
        public void onStart(ImageLoader loader) {
            // onStart is delivered even after cancel.
            if (listener != null) {
                listener.onStart(ImageRequest.this);
            }
        }

        @Override
        public void onSuccess(ImageLoader loader, Bitmap bitmap) {
            if (listener != null && !isCancelled()) {
                listener.onSuccess(ImageRequest.this, bitmap);
            }
            future = null;
        }

        @Override
        public void onError(ImageLoader loader, Throwable error) {
            if (listener != null && !isCancelled()) {
                listener.onError(ImageRequest.this, error);
            }
            future = null;
        }
    }
}
