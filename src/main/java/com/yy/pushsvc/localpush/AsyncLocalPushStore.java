/*
 * Fetches the local-push list for the current app and user over HTTP and stores it through
 * PushDBHelper; display settings go to SharedPreferences. setReqestValue must supply the Context
 * and test flag first, and asynGetLocalPush does nothing without a context. Requests run on
 * PushThreadPool. On success, saveData parses the JSON, replaces the database rows and records
 * version, show time and receive-count limit. If a successful request yields no items,
 * GetCacheRunable reads the stored rows instead; if the request throws, the failure is reported
 * and the callback is not called.
 */
package com.yy.pushsvc.localpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class AsyncLocalPushStore {
    private static final String TAG = "AsyncLocalPushStore";

    private static final String releaseBindUrl = "https://push-api.example/push/data/getLocalPush";
    private static final String testBindUrl = "https://push-api-test.example/push/data/getLocalPush";
    /**
     * Keys in the SharedPreferences file named after TAG; "version", used by isEquelVer and
     * saveNewVer, is a fourth key in the same file.
     */
    private static final String LAST_SHOW_TIME = "lastShowLocalPushTime";
    private static final String SHOW_TIME = "cnfTriggeShowWhenTimeAt";
    private static final String RECV_COUNT = "cnfTriggeShowWhenRevCount";
    /**
     * Filled lazily by isSatifyRecvCount and getLocalPushList from the context given to
     * setReqestValue.
     */
    private PushDBHelper mDb;
    private boolean isTest = false;
    private Context context;

    /**
     * The last list handed to a callback, written by ReqRunable on success or by GetCacheRunable;
     * it is null until one of them has run.
     */
    private List<PushDBHelper.PushLocalPush> cache;

    /**
     * Returns null before any fetch or cache read has finished.
     */
    public List<PushDBHelper.PushLocalPush> getCache() {
        return cache;
    }

    public void asynGetLocalPush(Callback listener) {
        if (context == null) return;
        // A null listener becomes a no-op, so the inner callback can call it unconditionally.
        final Callback callback = listener != null ? listener : new Callback() {
            @Override
            public void onFinish(List<PushDBHelper.PushLocalPush> localPushes) {
            }
        };
        PushThreadPool.getPool().execute(
                new ReqRunable(new Callback() {
                    @Override
                    public void onFinish(List<PushDBHelper.PushLocalPush> localPushes) {
                        // A null or empty list means saveData stored nothing new (non-zero code,
                        // same version, bad data), so a second pool task loads the rows already in
                        // the database.
                        if (localPushes != null && localPushes.size() > 0) {
                            PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "localPushResFromNet", "" + localPushes.size());

                            callback.onFinish(localPushes);
                        } else {
                            PushThreadPool.getPool().execute(new GetCacheRunable(callback));
                        }
                    }
                })
        );
        // This report goes out right after the task is queued, before the request has run; "1"
        // marks test mode.
        PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "localPushReq", isTest ? "1" : "0");
    }

    private class GetCacheRunable implements Runnable {
        Callback callback;

        public GetCacheRunable(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                PushDBHelper db = PushDBHelper.getInstance(context);
                // The same null argument as in getLocalPushList; the rows read here become the
                // shared cache.
                cache = db.getLocalPushFromDb(null);
                int size = cache.size();
                PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "localPushResFromCache", "" + size);
                callback.onFinish(cache);
            } catch (Throwable e) {
                PushLog.inst().log(TAG + "- GetCacheRunable: " + Log.getStackTraceString(e));
            }
        }
    }

    private class ReqRunable implements Runnable {
        Callback callback;

        public ReqRunable(Callback callback) {
            // The no-op default lets run() call callback.onFinish without checks.
            this.callback = callback != null ? callback : new Callback() {
                @Override
                public void onFinish(List<PushDBHelper.PushLocalPush> localPushes) {
                }
            };
        }

        @Override
        public void run() {
            try {
                boolean isAvableNetWork = NetUtil.isNetworkAvailable(context);
                // No network is handled like any other failure: thrown, logged, reported, and the
                // callback is skipped.
                if (!isAvableNetWork) throw new Exception("Net work disable! ");

                String url = isTest ? testBindUrl : releaseBindUrl;
                String appId = AppPackageUtil.getPushEfoxAppId(context);
                String devId = HdidUtil.getHdid(context);
                TicketInfo tieckInfo = PushMgr.getInstace().getTiecketInfo();
                // With no ticket or no uid, the account sent as y8 is "0".
                String account = (tieckInfo != null && tieckInfo.uid != null) ? tieckInfo.uid : "0";//默认值零
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                String localPushVersion = AppPackageUtil.getAppVersion(context);
                StringBuffer bufferUrl = new StringBuffer(url);
                // Values are appended without URL encoding, after a "/?" on the base URL; e.g. an
                // English, US locale adds &lang=en&y2=US.
                bufferUrl.append("/?appid=" + appId)
                        .append("&y9=" + devId)
                        .append("&y8=" + account)
                        .append("&version=" + localPushVersion)
                        .append("&lang=" + lang)
                        .append("&y2=" + country);
                url = bufferUrl.toString();
                PushLog.inst().log(TAG + "- ReqRunable url: " + url);

                PushHttpUtil.PushHttpResp resp = PushHttpUtil.getModle(TAG, url, isTest);
                boolean isSucceed = resp.isSucceed;
                if (!isSucceed)
                    throw new Exception("Response unsuccess! statusCode=" + resp.statusCode + ",reason=" + resp.reason);


                PushLog.inst().log(TAG + "- resp success! " + resp.result);
                // saveData returns an empty list whenever it stores nothing. The callback in
                // asynGetLocalPush takes an empty list as the cue to read the database.
                List<PushDBHelper.PushLocalPush> localPushList = saveData(resp.result);
                cache = localPushList;
                callback.onFinish(cache);

            } catch (Throwable e) {
                PushLog.inst().log(TAG + "- ReqRunable: " + Log.getStackTraceString(e));
                reportReqFailed(Log.getStackTraceString(e));
            }
        }

        /**
         * Has its own try because it runs inside run()'s catch block, where a reporting failure
         * would otherwise escape the runnable.
         */
        void reportReqFailed(String reason) {
            try {
                /**
                 * 上报失败
                 * 带上产品线 尤其是测开环境标示
                 */
                PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), "localPushReqFailed", "-1", reason, isTest ? "1" : "0");
            } catch (Throwable e) {
                Log.e(TAG, "reportReqFailed: ", e);
            }
        }
    }


    /**
     * Must come before any other call, since getSP and PushDBHelper.getInstance use this context;
     * it returns this for chaining.
     */
    public AsyncLocalPushStore setReqestValue(Context context, boolean isTest) {
        this.isTest = isTest;
        this.context = context;
        return this;
    }

    private SharedPreferences getSP() {
        return context.getSharedPreferences(TAG, context.MODE_PRIVATE);
    }

    public void saveLastShowTime(long lastShowTime) {
        try {
            getSP().edit().putLong(LAST_SHOW_TIME, lastShowTime).apply();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- saveLastShowTime: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns 0 when nothing was saved, but the current time if reading throws, e.g. with a null
     * context.
     */
    public long getLastShowTime() {
        try {
            return getSP().getLong(LAST_SHOW_TIME, 0);
        } catch (Throwable e) {

        }
        return System.currentTimeMillis();
    }


    private void saveShowTime(String time) {
        try {
            getSP().edit().putString(SHOW_TIME, time).apply();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- saveShowTime: " + Log.getStackTraceString(e));
        }
    }

    private void saveRecvCountCnf(int count) {
        try {
            getSP().edit().putInt(RECV_COUNT, count).apply();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- saveRecvCount: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Defaults to 0 both when unset and on error. With 0, isSatifyRecvCount is always false,
     * because a list size is never below 0.
     */
    private int getRecvCountCnf() {
        try {
            return getSP().getInt(RECV_COUNT, 0);
        } catch (Throwable e) {

        }
        return 0;
    }

    /**
     * True only when fewer messages were received in [startTime, endTime] than the configured
     * count; e.g. count 3 gives true with 2 received and false with 3.
     */
    public boolean isSatifyRecvCount(long startTime, long endTime) {
        if (mDb == null) {
            mDb = PushDBHelper.getInstance(context);
        }
        PushLog.inst().log(TAG + "- isSatifyRecvCount: time=[%s---%s]", PushTimeCalculator.millisToDate(startTime), PushTimeCalculator.millisToDate(endTime));

        int size = mDb.getHistroyRevMsgFromDb(startTime, endTime).size();
        int cnt = getRecvCountCnf();

        PushLog.inst().log(TAG + "- isSatifyRecvCount: size=" + size + ",cnt=" + cnt);

        return size < cnt;
    }

    public List<PushDBHelper.PushLocalPush> getLocalPushList() {
        if (mDb == null) {
            mDb = PushDBHelper.getInstance(context);
        }

        return mDb.getLocalPushFromDb(null);
    }

    /**
     * null when no showTime has been saved yet, or when reading throws.
     */
    public String getShowTime() {
        try {
            return getSP().getString(SHOW_TIME, null);
        } catch (Throwable e) {
        }
        return null;
    }

    private List<PushDBHelper.PushLocalPush> saveData(String result) {
        List<PushDBHelper.PushLocalPush> list = new ArrayList<>();
        // do-while(false) lets each check break out to the single return of list.
        do {
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code", -1);// code, 业务错误码 0：成功
                // A code other than 0, including the -1 default when "code" is missing, stops here
                // with an empty list and nothing stored.
                if (code != 0) break;

                JSONObject data = jo.optJSONObject("data");
                if (data == null) break;

                String version = data.optString("version");
                // A differing version is stored as the latest one only after the data is saved.
                if (isEquelVer(version)) {
                    PushLog.inst().log(TAG + "- saveData is same version!");
                    break;
                }

                // showTime and count are saved before pushList is checked. A response with
                // showTime but no pushList still updates these two settings and keeps the old rows
                // and version.
                String showTime = data.optString("showTime");
                if (StringUtil.isNullOrEmpty(showTime)) {
                    throw new Exception("showTime is Null!!");
                }
                saveShowTime(showTime);

                // count defaults to 1 when the response omits it.
                int cnt = data.optInt("count", 1);
                saveRecvCountCnf(cnt);

                JSONArray pushList = data.optJSONArray("pushList");
                if (pushList == null) {
                    throw new Exception("pushList is Null!!");
                }
                PushDBHelper db = PushDBHelper.getInstance(context);
                if (db == null) {
                    throw new Exception("unSave db is Null!!");
                }

                // The table is replaced: all items are parsed first, then old entries are removed
                // and the parsed items are saved.
                for (int i = 0; i < pushList.length(); i++) {
                    // The cast and new JSONObject(androidMsg) throw on a non-object item or an
                    // unparsable androidMsg. The catch then exits before any row is removed, so
                    // the old rows and version stay, but the returned list still holds the items
                    // parsed before the failure.
                    JSONObject oj = (JSONObject) pushList.get(i);
                    String pushId = oj.optString("pushId");
                    String androidMsg = oj.optString("androidMsg");
                    JSONObject jsonObject = new JSONObject(androidMsg);
                    String msg = jsonObject.optString("payload");
                    long createTime = oj.optLong("createTime");
                    int ttl = oj.optInt("ttl");
                    PushDBHelper.PushLocalPush pushLocalPush = new PushDBHelper.PushLocalPush(pushId, msg, createTime, ttl, 0);
                    list.add(pushLocalPush);
                }
                db.removePushLocalFromDb();//---清除db 数据----
                for (PushDBHelper.PushLocalPush pushLocalPush : list) {
                    db.saveLocalPushToDB(pushLocalPush);
                }
                // Skipped if any step above throws, so a later response with the same version is
                // processed again.
                saveNewVer(version);

            } catch (Throwable e) {
                PushLog.inst().log(TAG + "- saveData: " + Log.getStackTraceString(e));
                break;
            }

        } while (false);


        return list;
    }

    private boolean isEquelVer(String version) {
        // An unset version reads as "0", so on first use a response whose version is "0" counts as
        // already stored.
        String lastVer = getSP().getString("version", "0");
        if (lastVer.equals(version)) {
            return true;
        }

        return false;
    }

    private void saveNewVer(String version) {
        try {
            getSP().edit().putString("version", version).apply();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- saveNewVer: %s, " + Log.getStackTraceString(e), version);
        }
    }

    /**
     * Every call in this code comes from a PushThreadPool task, so onFinish never runs on the main
     * thread here.
     */
    public interface Callback {
        void onFinish(List<PushDBHelper.PushLocalPush> localPushes);
    }

}
