/*
 * Downloads one file over HTTP into a local path on a background-priority thread and reports
 * progress to an optional listener. run deletes any old file and issues a GET. It then streams the
 * body in 1 KB chunks to the file until the stream ends, a write fails or exit() is called.
 * Progress reports are throttled by both byte count and time. onComplete is called from the
 * finally block with whether the whole body arrived. A listener set after start() may miss onStart
 * or early progress.
 */
package com.yy.yyudbsec.download;

import android.content.Context;
import android.os.Process;

import com.yy.yyudbsec.utils.YLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {
    private Context mContext = null;
    private DownloadInfo mInfo = null;
    /**
     * Volatile so a call to exit() from another thread is seen here; it is checked before the
     * request and before each read.
     */
    private volatile boolean mExit = false;
    private OnDownloadListener mListener;

    public DownloadThread(Context context, DownloadInfo info) {
        super("apk download");
        this.mContext = context;
        this.mInfo = info;
    }

    /**
     * Only sets a flag, so a read already blocked in the stream finishes before the loop notices
     * it; onComplete then reports false.
     */
    public void exit() {
        this.mExit = true;
    }

    @Override
    public void run() {
        long bytesTotal = 0;
        long bytesRead = 0;
        long bytesTotalWhole = 0;
        int statusCode = 0;
        byte[] buffer = new byte[1024];
        InputStream inStream = null;
        FileOutputStream fos = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        HttpClient httpClient = null;
        // byte count at the last progress report
        long nextUpdateTime = 0;
        long lastUpdateTime = 0;
        // Set only when the body was read to its end and holds as many bytes as announced.
        boolean whole = false;
        // A report needs both more than 1500 ms and more than 1024 bytes since the last one,
        // unless the download has just reached its announced length.
        final long MIN_PROGRESS_TIME = 1500;
        final int MIN_PROGRESS_STEP = 1024;

        YLog.info(this, "download thread run");

        // Lowers this thread to background priority for the whole download.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // 若存在以前下载的安装包则删除
        File file = new File(mInfo.mFilePath);
        // The stream below opens in append mode, so without this delete new bytes would be added
        // after an old file's contents.
        if (file.exists()) {
            file.delete();
        }

        try {
            fos = new FileOutputStream(file, true);
            httpClient = new DefaultHttpClient();

            // An exit() before this point skips the request; onComplete still fires with false.
            if (!mExit) {
                httpRequest = new HttpGet(mInfo.mUrl);
                try {
                    httpResponse = httpClient.execute(httpRequest);
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 writes nothing and ends with success false.
                    if (statusCode == HttpStatus.SC_OK) {
                        try {
                            // This is -1 when the server gives no length, and that value is passed
                            // to onStart and onProgress as it is.
                            bytesTotalWhole = httpResponse.getEntity().getContentLength();

                            if (null != mListener) {
                                mListener.onStart(bytesTotalWhole);
                            }

                            inStream = httpResponse.getEntity().getContent();

                            while (!mExit) {

                                if ((bytesRead = inStream.read(buffer)) != -1) {
                                    try {
                                        fos.write(buffer, 0, (int) bytesRead);

                                        bytesTotal += bytesRead;
                                        long now = System.currentTimeMillis();
                                        // Example: the last report was at 3000 bytes and 1600 ms
                                        // ago, and bytesTotal is now 4500; 1500 > 1024 and 1600 >
                                        // 1500, so it reports. At 3900 bytes it would not.
                                        // Reaching exactly the announced length always reports.
                                        if (((bytesTotal - nextUpdateTime) > MIN_PROGRESS_STEP
                                                && (now - lastUpdateTime) > MIN_PROGRESS_TIME)
                                                || bytesTotal == bytesTotalWhole) {
                                            if (null != mListener) {
                                                mListener.onProgress(bytesTotalWhole, bytesTotal);
                                            }

                                            nextUpdateTime = bytesTotal;
                                            lastUpdateTime = now;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A write failure stops the loop with whole still false.
                                        break;
                                    }
                                } else {
                                    YLog.info(this, "down thread bytesRead = -1");
                                    // An unknown (negative) length counts as whole at end of
                                    // stream; with 5000 announced and 4800 received it is false.
                                    whole = bytesTotalWhole < 0 || bytesTotal == bytesTotalWhole;
                                    httpRequest.abort();
                                    break;
                                }
                            }

                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                            // The request is aborted whenever reading the body fails, so its
                            // connection is not left half-read.
                            httpRequest.abort();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            httpRequest.abort();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != httpRequest) {
                        httpRequest.abort();
                    }
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            // The connection manager is shut down and the file closed before onComplete, so the
            // listener sees a finished file.
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != mListener) {
                // Reached on every path, including exit, non-200 status, request failure and a
                // file that cannot be opened.
                mListener.onComplete(whole);
            }
        }
    }

    public void setDownloadListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks run on the download thread, not on the thread that started it.
     */
    public interface OnDownloadListener {
        void onStart(long bytesTotal);

        void onProgress(long bytesTotal, long bytesReceived);

        void onComplete(boolean success);
    }
}
