/*
 * Sends exception reports to a remote HTTP log service without blocking on the network in the
 * caller. reportException builds a JSON body with one key/value entry and fixed project, region
 * and store fields. It then queues the POST on a shared bounded thread pool and writes the
 * service's reply to logcat.
 */
package com.yy.udbauth.log;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLogger {

    /**
     * ThreadPoolExecutor adds threads beyond the 2 core ones only once the 64-slot queue is full.
     * For example, with 2 busy threads and 64 queued tasks, new tasks start threads 3 to 8; with 8
     * busy and 64 queued, execute is rejected.
     */
    private static class LogExecutor {
        private static int CORE_POOL_SIZE = 2;
        private static int MAX_POOL_SIZE = 8;
        private static int KEEP_ALIVE_SECONDS = 5;
        private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(64);
        private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);

        static public void execute(Runnable command) {
            try {
                executor.execute(command);
            } catch (RejectedExecutionException e) {
                // pool is saturated: wait for room in the queue
                try {
                    // put blocks the reporting thread until a worker frees a queue slot, so
                    // callers can stall under heavy load.
                    executor.getQueue().put(command);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so the caller can see it; the task is dropped.
                    Thread.currentThread().interrupt();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void reportException(String logkey, String logMsg){
        LogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://cloud-log.vendor.example/api/log/put";
                JSONObject postObject = new JSONObject();
                JSONObject contentObject = new JSONObject();
                JSONArray contentArray = new JSONArray();
                try {
                    // If any put fails, the body is still posted with whatever fields were already
                    // set.
                    contentObject.put(logkey, logMsg);
                    contentArray.put(contentObject);
                    postObject.put("project","example-udbauth");
                    postObject.put("region", "cn-shenzhen");
                    postObject.put("logStore", "udb_exception");
                    postObject.put("content", contentArray);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                String result = HttpUtil.postJson(url, postObject.toString());
                // The reply is written at error level under tag "udb".
                Log.e("udb", result);
            }
        });
    }
}
