/*
 * Sends log entries to a report endpoint from one background thread and keeps failed ones in
 * LogStorage for a retry. logInfo and logError stamp the entry and post message 1. The handler
 * serializes the entry as a one-element JSON array, encrypts it and posts it as a form, saving an
 * encrypted copy if the upload fails. A connectivity broadcast posts message 2, which uploads each
 * stored record and then deletes it or marks it failed. init must run before failed entries can be
 * stored or retries triggered; release unregisters the receiver, stops the thread and clears the
 * singleton.
 */
package com.yy.yyudbsec.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.crypto.Encryptor;
import com.yy.yyudbsec.utils.DateTextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志工具类，在后台线程上传日志，上传失败时暂存，网络恢复后重新上传
 */
public class LogHelper {
    private final static String TAG = "";
    /**
     * getInstance creates this lazily and release clears it, so a call after release builds a new
     * helper with a new thread.
     */
    private static LogHelper instance = null;
    private Context appContext = null;

    /**
     * This is the background thread's looper; every message below runs on it, one at a time.
     */
    private Looper looper;

    private Handler handler;

    private LogStorage logStorage;
    private NetworkChangeReceiver networkReceiver;


    private LogHelper() {

        HandlerThread thread = new HandlerThread("logHelper");
        // The thread must be started before getLooper, which blocks until the looper exists.
        thread.start();
        this.looper = thread.getLooper();
        handler = new LogHandler(looper);

    }

    public static LogHelper getInstance() {
        // The lock is taken only while no instance exists; the second check stops two threads from
        // both creating one.
        if (instance == null) {
            synchronized (LogHelper.class) {
                if (instance == null) {
                    instance = new LogHelper();
                }
            }
        }

        return instance;
    }

    //判断网络是否可用
    private boolean isNetworkAvailable(Context context) {
        boolean network;
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network counts as unavailable, and any exception from the system service
            // also yields false.
            if (activeNetInfo == null)
                return false;
            network = activeNetInfo.isConnected() || (activeNetInfo.isAvailable()
                    && activeNetInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            network = false;
        }
        return network;
    }

    //初始化日志存储和网络变化监听
    public void init(Context context) {
        appContext = context.getApplicationContext();
        // Repeated calls keep the first storage and receiver, so the receiver is registered only
        // once; only appContext is replaced.
        if (this.logStorage == null) {
            this.logStorage = new LogStorage(appContext);
        }
        if (this.networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(networkReceiver, intentFilter);
        }
    }

    public void logInfo(LogEntry obj) {
        // This changes the caller's entry: level and local time are overwritten on the calling
        // thread before the entry goes to the background thread.
        obj.level = "info";
        obj.localTime = DateTextUtils.now();
        Message msgRequest = Message.obtain();
        // what=1 means upload this entry; message 2 triggers a retry of stored logs.
        msgRequest.what = 1;
        msgRequest.obj = obj;
        handler.sendMessage(msgRequest);
    }

    //注销网络监听，关闭looper
    public void release() {
        // Unregistering a receiver that is not registered throws, so failures are ignored; without
        // init the receiver is null and this step is skipped.
        if (appContext != null && networkReceiver != null) {
            try {
                appContext.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }

        if (this.looper != null) {
            try {
                // After quit the handler no longer delivers messages, so later logInfo or logError
                // calls on this instance are dropped.
                this.looper.quit();
            } catch (Exception e) {
            }
        }
        // The quit thread cannot run again: a later start (a new Application in the same process,
        // as on a test host) gets a new helper.
        synchronized (LogHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }


    public void logError(LogEntry obj) {
        // Same path as logInfo, differing only in the level written.
        obj.level = "error";
        obj.localTime = DateTextUtils.now();
        Message msgRequest = Message.obtain();
        msgRequest.what = 1;
        msgRequest.obj = obj;
        handler.sendMessage(msgRequest);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Runs on the main thread and only posts a message, so stored logs are uploaded on
                // the background thread, and only when the network reads as available.
                if (isNetworkAvailable(appContext)) {
                    handler.sendEmptyMessage(2);
                }
            }
        }

    }

    private class LogHandler extends Handler {
        String reportUrl = "http://report.example/reportlog.do";
        String appKey = "" +
                "" +
                "";

        LogHandler(Looper looper) {
            super(looper);
        }

        /**
         * Returns the whole response body with line breaks removed. It returns null on any
         * exception, including a connection failure or an error status that makes getInputStream
         * throw.
         */
        private String postForm(String urlString, List<NameValuePair> nameValuePairs) {

            try {

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);

                conn.setDoOutput(true);

                conn.setUseCaches(false);

                conn.setConnectTimeout(30000);

                conn.setRequestMethod("POST");

                conn.setRequestProperty("Connection", "Keep-Alive");

                conn.setRequestProperty("Charset", "UTF-8");

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                StringBuilder sb = new StringBuilder();
                // Each pair becomes URL-encoded name=value followed by &, so two pairs give
                // a=1&b=2& with a trailing separator.
                for (int i = 0; i < nameValuePairs.size(); i++) {
                    NameValuePair nameValuePair = nameValuePairs.get(i);
                    sb.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
                    sb.append("&");
                }

                dos.write(sb.toString().getBytes("UTF-8"));
                dos.flush();
                dos.close();

                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String responseLine = "";
                StringBuilder resp = new StringBuilder();
                while ((responseLine = br.readLine()) != null) {
                    resp.append(responseLine);
                }
                String responseText = resp.toString();

                br.close();
                return responseText;
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Returns true only when the response parses as JSON with isSuccess set to true. A null
         * response, unparsable text or a missing key all throw inside the try and give false.
         */
        private boolean uploadLog(String logjson) {

            List<NameValuePair> formData = new ArrayList<NameValuePair>();

            NameValuePair bizType = new BasicNameValuePair("", "secLog");
            formData.add(bizType);

            NameValuePair data = new BasicNameValuePair("", logjson);
            formData.add(data);

            String result = postForm(this.reportUrl, formData);

            try {
                JSONObject resObj = new JSONObject(result);
                return resObj.getBoolean("isSuccess");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (msg.obj instanceof LogEntry) {
                    try {
                        LogEntry el = (LogEntry) msg.obj;
                        JSONObject jsonObject = el.toJson();
                        // An entry that cannot be serialized is dropped without being saved.
                        if (jsonObject == null) return;

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);

                        String reqJson = jsonArray.toString();
                        String encryptedContent = Encryptor.getInstance(this.appKey).encrypt(reqJson);
                        boolean success = uploadLog(encryptedContent);
                        if (!success && LogHelper.this.logStorage != null) {
                            // The entry is changed and serialized again so the stored copy records
                            // the failure. The stored text is already encrypted, so the retry
                            // branch uploads it unchanged.
                            el.markNetworkUnavailable();
                            JSONObject localJson = el.toJson();
                            jsonArray = new JSONArray();
                            jsonArray.put(localJson);
                            reqJson = jsonArray.toString();
                            String localLogContent = Encryptor.getInstance(this.appKey).encrypt(reqJson);
                            LogHelper.this.logStorage.saveLog(localLogContent);
                        }

                        Log.i(LogHelper.TAG, "upload log :" + success);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            } else if (msg.what == 2) {
                // Without init there is no storage, and the retry does nothing.
                if (LogHelper.this.logStorage != null) {
                    //upload
                    List<LogStorage.LogRecord> logContetns = LogHelper.this.logStorage.getLogs();
                    // Records are tried one after another on this thread. A failure marks that
                    // record and moves on, so one failing record does not stop the rest.
                    for (LogStorage.LogRecord log : logContetns) {
                        if (uploadLog(log.content)) {
                            //uploaded
                            LogHelper.this.logStorage.deleteLog(log.id);
                        } else {
                            LogHelper.this.logStorage.markUploadFailed(log.id);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }

    }

}
