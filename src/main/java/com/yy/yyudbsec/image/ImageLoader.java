/*
 * Loads a bitmap for a URL on a shared executor, first trying a PNG copy on external storage and
 * otherwise downloading, decoding and saving it. load wraps the request in a LoadTask, which runs
 * in the background and reports start, success or error as messages to a LoadResultHandler created
 * on the caller's thread, so the LoadCallback methods run there. The executor, memory cache and
 * default decode options are static and set up once by the first constructor, and every instance
 * shares them. A success also puts the bitmap into the memory cache under its URL.
 */
package com.yy.yyudbsec.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yy.yyudbsec.utils.BitmapUtils;
import com.yy.yyudbsec.utils.DeviceUtils;
import com.yy.yyudbsec.utils.LogUtils2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageLoader {

    public interface LoadCallback {
        public void onStart(ImageLoader loader);

        public void onSuccess(ImageLoader loader, Bitmap bitmap);

        public void onError(ImageLoader loader, Throwable error);
    }

    private static ExecutorService executor = null;

    private static ImageMemoryCache memoryCache;

    /**
     * Default decode options, used whenever load gets null options; they scale from the default
     * density of 160 to the screen's density, so on a 320 dpi screen a decoded bitmap comes out
     * twice as large in each direction.
     */
    private static Options decodeOptions;

    private static AssetManager assets;

    /**
     * Static fields are filled only while still null, so later constructors reuse the first
     * context's executor, cache and density; only the asset manager is replaced each time.
     */
    public ImageLoader(Context context) {
        if (executor == null) {
            executor = DeviceUtils.getExecutor();
        }
        if (memoryCache == null) {
            memoryCache = DeviceUtils.getImageLoader(context);
        }
        if (decodeOptions == null) {
            decodeOptions = new Options();
            decodeOptions.inDither = true;
            decodeOptions.inScaled = true;
            decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            decodeOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
        assets = context.getAssets();
    }

    /**
     * The returned Future lets a caller cancel a task that has not started yet; a task that does
     * run always ends by posting its result to the handler.
     */
    public Future<?> load(String url, LoadCallback callback, Options options) {
        return executor.submit(new LoadTask(url, callback, options));
    }

    /**
     * Built without a Looper argument, so it binds to the thread that calls load; that thread must
     * have a Looper, and the callbacks are delivered on it. Message codes are 1 for start, 2 for
     * success with the bitmap and 3 for error with the Throwable.
     */
    private class LoadResultHandler extends Handler {

        private String url;

        private LoadCallback callback;

        public LoadResultHandler(String url, LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (callback != null) {
                        callback.onStart(ImageLoader.this);
                    }
                    break;
                case 2:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The memory cache is filled here, on the caller's thread, before the callback
                    // sees the bitmap.
                    memoryCache.putBitmap(url, bitmap);
                    if (callback != null) {
                        callback.onSuccess(ImageLoader.this, bitmap);
                    }
                    break;
                case 3:
                    if (callback != null) {
                        callback.onError(ImageLoader.this, (Throwable) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class LoadTask implements Runnable {

        private String url;

        private Options options;

        private LoadResultHandler resultHandler;

        public LoadTask(String url, LoadCallback callback, Options options) {
            this.url = url;
            // The handler is created in this constructor, which runs on the thread calling load,
            // not inside run on the worker thread.
            this.resultHandler = new LoadResultHandler(url, callback);
            this.options = options;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            LoadResultHandler h = resultHandler;
            // onStart is queued before any I/O, so it always arrives before the final success or
            // error message.
            h.sendEmptyMessage(1);
            Bitmap bitmap = null;
            Exception error = null;
            try {
                if (TextUtils.isEmpty(url)) {
                    throw new Exception("The url is null!");
                }
                String saveFileName = DeviceUtils.getFileName(url);
                LogUtils2.debug(this, "Sava file name: %s ", saveFileName);
                // The file name is derived from the URL, so the same URL maps to the same cache
                // file on every load.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/galnedex/image/"
                        + saveFileName;
                File file = new File(path);
                if (file.exists()) {
                    // A cached file is decoded with a 260 by 260 bound handed to the helper; if
                    // decoding returns null, the code falls through to a fresh download.
                    bitmap = BitmapUtils.decodeSampledBitmap(path, 260, 260, options == null ? decodeOptions : options);
                }
                // only a freshly downloaded bitmap is written to the file cache
                if (bitmap == null) {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null,
                                options == null ? decodeOptions : options);
                    } finally {
                        // Closed in finally, so the stream is released even when decoding throws.
                        in.close();
                    }
                    if (bitmap != null) {
                        // Saved as PNG at the path checked above, so the next load of this URL
                        // reads the file instead of the network.
                        BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                    }
                }
            } catch (Exception e) {
                LogUtils2.logException(this, e);
                error = e;
            }
            // A null bitmap with no exception, such as a stream decodeStream could not parse,
            // becomes the "Decode bitmap fail!" error, so every run ends with exactly one success
            // or error message.
            h.sendMessage(bitmap == null ? //
                    h.obtainMessage(3, error == null ? new Exception("Decode bitmap fail!") : error)
                    : h.obtainMessage(2, bitmap));
        }
    }
}
