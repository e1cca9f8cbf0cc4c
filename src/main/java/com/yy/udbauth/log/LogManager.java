/*
 * Gathers the SDK's log events and either uploads them right away or keeps them in a LogStore for
 * a later retry. There is one lazily created instance. Its constructor starts a private
 * HandlerThread, and the public methods build JSON or text and post it as messages to that thread.
 * The callback then writes text lines to a local file, or encrypts and uploads the JSON. JSON that
 * cannot be sent is saved, and the stored records are sent again on a background worker when a
 * connectivity broadcast reports the network is back. init must run first, because until then
 * logStore and context are null and events are dropped.
 */
package com.yy.udbauth.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.AppInfo;
import com.yy.udbauth.DeviceInfo;
import com.yy.udbauth.crypto.Encryptor;

public class LogManager {
    private static final String TAG = "e";
    private static String logDirName ="/yysdk/";
    private static String logFileName ="udbauth.txt";
    /**
     * 1024 * 1024 = 1,048,576 bytes, the size at which the text log is restarted.
     */
    private static long maxFileSize = 1024 * 1024;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LogManager instance;
    private Context context = null;
    private File logFile;

    private Handler handler;
    private LogStore logStore;
    private SimpleDateFormat logTimeFormat;
    private SimpleDateFormat jsonTimeFormat;
    /**
     * Read and written both by the handler thread and by the upload worker, so it is volatile to
     * keep the flag visible between them.
     */
    private volatile boolean uploading = false;

    private NetworkReceiver networkReceiver;

    /**
     * All methods here run on the log_manager handler thread, so logFile and logTimeFormat are
     * only touched from that thread.
     */
    private LogHandler.LogCallback callback = new LogHandler.LogCallback() {
        @Override
        public void prepareFile() {
            try {
                String fullPath = context.getFilesDir().getAbsolutePath() + logDirName;
                // When external storage is not reported as mounted, logFile stays null and
                // writeEntry drops entries.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    logFile = null;
                    return;
                } else {
                    File file = new File(fullPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

                logFile = new File(fullPath, logFileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                logFile = null;
            }
        }

        @Override
        public void writeEntry(Object msgObj) {
            try {
                // The file is prepared lazily on the first write, or again after a failed attempt.
                // If context is still null because init has not run, prepareFile throws, catches
                // it, and the entry is skipped.
                if (logFile == null) {
                    prepareFile();
                }
                if (null == logFile) {
                    return;
                }
                boolean append = true;
                // Once the file reaches the limit, the next write opens it in overwrite mode. For
                // example, at 1,048,576 bytes the file is truncated and starts again with just
                // this entry.
                if (logFile.length() >= maxFileSize) {
                    append = false;
                }

                FileWriter out = new FileWriter(logFile, append);
                try {
                    // msgObj must be a String; any other type throws ClassCastException, which the
                    // outer catch swallows.
                    out.append(logTimeFormat.format(new Date())).append(" ").append((String)msgObj).append("\n");
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void uploadPending() {
            // Runs on the handler thread. The flag is set here before the worker starts, and the
            // worker holds it while it walks the records.
            if (logStore == null || uploading) {
                return;
            }
            if (!DeviceInfo.isNetworkAvailable(context)) { // 没有网络
                return;
            }
            final LogStore store = logStore;
            final List<LogStore.LogRecord> records = store.getRecords();
            if (records == null || records.size() <= 0) {
                return;
            }
            // The flag is set after the empty-list check. Otherwise a call with no records would
            // leave it set and block every later retry.
            uploading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Records are sent one at a time in list order. Each success removes the
                    // record from the store and each failure marks it. An exception on one record
                    // does not stop the rest.
                    for (LogStore.LogRecord record : records) {
                        try {
                            boolean ret = uploadLog(record.content);
                            if (ret) {
                                store.delete(record.id);
                            } else {
                                store.markFailed(record.id);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Cleared only after the whole list is processed, so a connectivity broadcast
                    // during the loop returns early instead of starting a second worker.
                    uploading = false;
                }
            }).start();
        }

        @Override
        public void handleJsonLog(Object msgObj) {
            if (logStore == null) {
                return;
            }

            if (msgObj instanceof JSONObject) {
                JSONObject json = (JSONObject) msgObj;
                try {
                    // Even a single event is wrapped in a one-element array before encryption.
                    JSONArray array = new JSONArray();
                    array.put(json);
                    // X.509 RSA public key, hex encoded
                    StringBuilder sb = new StringBuilder(1024);
                    sb.append(
                            "305C300D06092A864886F70D0101010500034B0030480241");
                    sb.append("00BA807F87C5B24465683959A43AEDDD7DE1D78480");
                    sb.append("0E8944");
                    sb.append("4E4B5C51D4946AEA8334560CDBB7BD610FC1085FC");
                    sb.append("9C6F992");
                    sb.append("47A7F3BC5B172FEF3F353D24B2FF63E4E1");
                    sb.append("02030100");
                    sb.append("01");
                    String pubKey = sb.toString();

                    // The array text is encrypted with the key above, and that ciphertext is the p
                    // parameter sent by uploadLog.
                    String p = Encryptor.getInstance(pubKey).encrypt(array.toString());
                    boolean uploaded = false;
                    if (DeviceInfo.isNetworkAvailable(context)) {
                        uploaded = uploadLog(p);
                        Log.d(TAG, "upload:" + uploaded);
                        if (!uploaded) {
                            // After a failed upload, carrier_type is overwritten with 1 and the
                            // payload is encrypted again. The stored copy therefore differs from
                            // what was attempted. When there is no network at all, the original
                            // carrier_type is kept.
                            json.put("carrier_type", 1);
                            p = Encryptor.getInstance(pubKey).encrypt(array.toString());
                        }
                    }
                    // Both the no-network case and a failed upload end with the encrypted payload
                    // saved for uploadPending to retry.
                    if (!uploaded) {
                        logStore.save(p);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Registered by init. Each connectivity change that finds the network available queues an
     * upload of the stored records on the handler thread.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 监听手机网络连接状态
                if (DeviceInfo.isNetworkAvailable(LogManager.this.context)) {
                    handler.sendEmptyMessage(LogHandler.MSG_UPLOAD_PENDING);
                }
            }

        }
    }
    private LogManager() {
        // One dedicated thread serializes all file writes and JSON handling. It is started here
        // and never quit.
        HandlerThread thread = new HandlerThread("log_manager");
        thread.start();
        handler = new LogHandler(thread.getLooper(), callback);
        logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        jsonTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and is checked
     * again inside so that only one LogManager is ever built.
     */
    public static  LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the reply parses as JSON whose isSuccess is true. A null reply from
     * postForm, a non-JSON reply, or a missing key all throw and are caught, giving false.
     */
    private boolean uploadLog(String log) {
        try {
            String LOG_SDK_URL = "https://rpt.sdk.example/report.do";
            String actionUrl = LOG_SDK_URL + "?act=webudbauthsdk";
            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "webudbauthsdk");
            params.put("p", log);

            String resp = HttpUtil.postForm(actionUrl, params);

            JSONObject jsonObject = new JSONObject(resp);
            boolean isSuccess = jsonObject.getBoolean("isSuccess");

            return isSuccess;
        } catch (Exception e) {
            UdbLog.logDebug(TAG, "uploadlog failed " + e.getMessage());
        }
        return false;
    }
    /**
     * Parameters are mapped to keys that do not match their names: user goes to device_id,
     * authCode to user, detail to context and extmsg to detail. The method returns silently before
     * init.
     */
    public void  writeClientLog(int level, String user, String appid, String authCode, String uid, String detail, String extmsg) {
        if (logStore == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", "lg_client_log");
            json.put("json_ver", "1");
            json.put("sys", "1");
            json.put("local_time", jsonTimeFormat.format(new Date()));
            json.put("device_id", user);
            json.put("level", Integer.toString(level));
            json.put("appid", appid);
            json.put("user", authCode);
            json.put("user_type", DeviceInfo.getAccountType(authCode));
            json.put("uid", uid);
            json.put("context", detail);
            json.put("detail", extmsg);
            json.put("app_ver", DeviceInfo.getAppVersion(AppInfo.getContext()));
            json.put("carrier_type", DeviceInfo.getCarrierType(AppInfo.getContext()));
            json.put("auth_ver", "2.12.1");

            // The JSON is only built on the caller's thread; encryption and upload happen later in
            // handleJsonLog on the handler thread.
            Message message = Message.obtain();
            message.what = LogHandler.MSG_JSON;
            message.obj = json;
            handler.sendMessage(message);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            UdbLog.logError(this, TAG + " log to db error " + e.getMessage());
        }
    }

    /**
     * Keeps the application context so no Activity is held. Repeated calls update context but
     * create the store and register the receiver only once.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (logStore == null) logStore = new LogStore(this.context);
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Unlike the JSON methods, this does not check logStore. The message is always queued, but
     * nothing is written until init has supplied a context.
     */
    public void writeText(String text) {
        if (handler != null) {
            Message message = Message.obtain();
            message.obj = text;
            message.what = LogHandler.MSG_TEXT;
            handler.sendMessage(message);
        }
    }

    /**
     * Keys are filled from parameters with different names: detail goes to strategy, reserve to
     * op_cmd, extmsg to context, stage to rsp_time and stageTime to detail. device_id comes from
     * DeviceInfo rather than a parameter.
     */
    public void logEvent(String type, int level, String appid, String authCode,  int userType, String uid, String reserve, String detail, String extmsg, String stage, String stageTime) {
        if (logStore == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("json_ver", "1");
            json.put("sys", "1");
            json.put("local_time", jsonTimeFormat.format(new Date()));
            json.put("device_id", DeviceInfo.getDeviceId(context));
            json.put("level", Integer.toString(level));
            json.put("appid", appid);
            json.put("user", authCode);
            json.put("user_type", Integer.toString(userType));
            json.put("uid", uid);
            json.put("strategy", detail);
            json.put("op_cmd", reserve);
            json.put("context", extmsg);
            json.put("rsp_time", stage);
            json.put("detail", stageTime);
            json.put("app_ver", DeviceInfo.getAppVersion(AppInfo.getContext()));
            json.put("carrier_type", DeviceInfo.getCarrierType(AppInfo.getContext()));

            json.put("auth_ver", AppInfo.getAuthVersion());

            Message message = Message.obtain();
            message.what = LogHandler.MSG_JSON;
            message.obj = json;
            handler.sendMessage(message);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            UdbLog.logError(this, TAG + " log to db error " + e.getMessage());
        }
    }

    public void logEventForUser(String type, int level, String appid, String authCode, String uid, String reserve, String detail, String extmsg, String stage, String stageTime) {
        // userType is derived from authCode by DeviceInfo.getAccountType, and everything else is
        // passed through unchanged.
        logEvent(type, level, appid, authCode, DeviceInfo.getAccountType(authCode), uid, reserve, detail, extmsg, stage, stageTime);
    }
}
