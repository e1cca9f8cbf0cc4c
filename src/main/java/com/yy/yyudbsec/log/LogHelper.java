/*
 * Reports LogInfo records over HTTP POST from one background thread. error and info stamp the
 * record and queue it to a Handler on a dedicated HandlerThread, so callers never block on network
 * or database work. The handler wraps the record in a one-element JSON array, passes it through
 * d_2, and posts it. If the post fails and init has created a DBLogHelper, it stores the payload.
 * init also registers a connectivity receiver that queues a retry pass over all stored payloads
 * whenever a network is usable. destroy unregisters the receiver and quits the looper.
 */
package com.yy.yyudbsec.log;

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

import com.yy.udbauth.d.c_2;
import com.yy.udbauth.d.d_2;
import com.yy.yyudbsec.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogHelper {
    private static final String TAG = "LogHelper";
    private DBLogHelper mDBLogHelper;
    private Context mContext = null;
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    private static volatile LogHelper sFileLogger;
    private static final int MSG_WRITE_TO_DB = 1;
    private static final int MSG_UPLOAD_DB = 2;
    private Handler mHandler;
    private Looper mLooper;
    private MyBroadcastReceiver mMyBroadcastReceiver;

    /**
     * The second null check inside the lock makes sure only one instance, and so only one worker
     * thread, is created when callers race.
     */
    public static LogHelper getInstance() {
        if (sFileLogger == null) {
            synchronized (LogHelper.class) {
                if (sFileLogger == null) {
                    sFileLogger = new LogHelper();
                }
            }
        }
        return sFileLogger;
    }

    private LogHelper() {
        // getLooper blocks until the new thread's looper exists, so mHandler is always set before
        // the constructor returns.
        HandlerThread handlerThread = new HandlerThread("logHelper");
        handlerThread.start();
        this.mLooper = handlerThread.getLooper();
        this.mHandler = new MyHandler(this.mLooper);
    }

    /**
     * Messages run one at a time on the logHelper thread, in the order they were sent, so stored
     * rows are only read and written from this thread.
     */
    private class MyHandler extends Handler {

        String url = "http://report.example/reportlog.do";

        String publicKey = "";

        MyHandler(Looper looper) {
            super(looper);
            publicKey = publicKey + "";
            publicKey = publicKey + "";
            publicKey = publicKey + "";
        }

        /**
         * Returns the response body with line breaks dropped, because readLine strips them and
         * lines are joined directly. Any exception yields null.
         */
        private String postData(String url, List<NameValuePair> parms) {
            try {
                // 创建URL对象
                URL url1 = new URL(url);
                // 根据URL对象打开链接
                HttpURLConnection urlConnection = (HttpURLConnection) url1
                        .openConnection();
                // 设置请求的方式
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // 设置请求的超时时间
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(30 * 1000); // 30秒
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                urlConnection.setRequestProperty("Charset", "UTF-8");
                DataOutputStream outStream = new DataOutputStream(
                        urlConnection.getOutputStream());
                StringBuilder builder = new StringBuilder();
                // Each pair is written as name=value followed by &, in list order, so pairs
                // (a,1),(b,2) give "a=1&b=2&".
                for (int i = 0; i < parms.size(); i++) {
                    NameValuePair p = parms.get(i);
                    builder.append(p.getName());
                    builder.append("=");
                    builder.append(p.getValue());
                    builder.append("&");
                }
                outStream.write(builder.toString().getBytes("UTF-8"));
                outStream.flush();
                outStream.close();
                // HttpURLConnection throws here for error status codes, which ends in the catch
                // and a null result.
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuilder resultBuilder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    resultBuilder.append(line);
                }
                String result = resultBuilder.toString();
                reader.close();
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * True only when the response parses as JSON whose isSuccess is true. A null response,
         * non-JSON text, or a missing or non-boolean key all end in the catch and give false.
         */
        private boolean upload(String data) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("", "secLog"));
            params.add(new BasicNameValuePair("", data));
            String Result = postData(url, params);
            try {
                JSONObject jsonObj = new JSONObject(Result);
                return jsonObj.getBoolean("isSuccess");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Records whose toJson returns null are dropped without being uploaded or stored.
            if (msg.what == MSG_WRITE_TO_DB && msg.obj instanceof LogInfo) {
                try {
                    LogInfo info = (LogInfo) msg.obj;
                    JSONObject obj = info.toJson();
                    if (obj == null) {
                        return;
                    }
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    String result = d_2.a(publicKey).a(array.toString());
                    boolean isSuccess = upload(result);
                    // Without a prior init, mDBLogHelper is null and a record that fails to upload
                    // is lost.
                    if (!isSuccess && mDBLogHelper != null) {//failed to send, store it to retry later
                        // Called before serializing again so that whatever it changes on info is
                        // part of the stored copy.
                        info.onHttpUploadFailed();
                        //encrypt again
                        obj = info.toJson();
                        array = new JSONArray();
                        array.put(obj);
                        result = d_2.a(publicKey).a(array.toString());
                        mDBLogHelper.insert(result);
                    }
                    Log.i(TAG, "upload log :" + isSuccess);
                } catch (c_2 ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == MSG_UPLOAD_DB) {
                if (mDBLogHelper != null) {
                    List<DBLogHelper.DataInfo> dataInfos = mDBLogHelper.queryAll();
                    for (DBLogHelper.DataInfo dataInfo : dataInfos) {
                        boolean isSuccess = upload(dataInfo.data);
                        if (isSuccess) {
                            mDBLogHelper.delete(dataInfo.id);
                        } else {
                            mDBLogHelper.increaseAttemptTimes(dataInfo.id);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * After the looper quits, the singleton still exists, but messages sent later by error or info
     * are never handled. If init never ran, mContext is null and only the looper is stopped.
     */
    public void destroy() {
        if (mContext != null && mMyBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mMyBroadcastReceiver);
            } catch (Exception e) {

            }
        }
        if(mLooper!=null){
            try {
                mLooper.quit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sets level and time on the caller's object and hands that same object to the worker thread.
     * Safe to call from any thread, even before init.
     */
    public void error(LogInfo info) {
        info.level = "error";
        info.local_time = StringUtils.formatNow();
        Message message = Message.obtain();
        message.what = MSG_WRITE_TO_DB;
        message.obj = info;
        mHandler.sendMessage(message);
    }

    public void info(LogInfo info) {
        info.level = "info";
        info.local_time = StringUtils.formatNow();
        Message message = Message.obtain();
        message.what = MSG_WRITE_TO_DB;
        message.obj = info;
        mHandler.sendMessage(message);
    }


    /**
     * Uses the application context so the receiver does not hold on to the caller. Repeated calls
     * keep the existing DBLogHelper and receiver instead of adding a second one.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        if (mDBLogHelper == null) {
            mDBLogHelper = new DBLogHelper(mContext);
        }
        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mMyBroadcastReceiver, filter);
        }
    }

    /**
     * A network counts as usable when it is connected, or when it is both available and connecting
     * or connected. For example, connected=false, available=true, connecting=true makes the inner
     * test false, so true is returned. A missing service, no active network, or any exception
     * gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (!networkInfo.isConnected()
                            && (!networkInfo.isAvailable() || !networkInfo
                            .isConnectedOrConnecting())) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each connectivity change that finds a usable network queues a full retry pass. Several quick
     * changes queue several passes, which run one after another on the worker thread.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (isNetworkAvailable(mContext)) {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_DB);
                }
            }
        }
    }
}
