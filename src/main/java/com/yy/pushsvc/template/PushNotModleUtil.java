/*
 * Fetches notification template definitions from a server and caches them in a private
 * SharedPreferences file named "PushNotModleUtil", keyed by templateId. Without a model id,
 * syncModleFromNet downloads the template list, saves the content of each template not yet cached
 * and returns the array as a JSON string. With an id, it finds the matching entry, downloads its
 * url, overwrites the cache and returns the body. Every failure is logged and yields null.
 * getFromData reads only the cache, and asyncInitModleJson runs the list sync on the shared thread
 * pool.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PushNotModleUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static PushNotModleUtil instance;

    /**
     * Reset to a base URL at the start of each sync, then overwritten with the full query URL.
     */
    private String mUrl;

    private String releaseModleUrl = "https://push-api.example/push/api/getAppTemplatesInfoForCDN";

    private String testModleUrl = "https://push-api-test.example/push/api/getAppTemplatesInfoForCDN";

    private Context context;

    private static final String TAG = "PushNotModleUtil";

    private PushNotModleUtil(Context context) {
        setRequestUrl(context);
        // Keeps the first caller's context; the context argument of later getInstance calls is
        // ignored.
        this.context = context;
    }

    /**
     * The outer check skips locking once built; the inner check stops two racing threads from both
     * constructing.
     */
    static PushNotModleUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (PushNotModleUtil.class) {
                if (instance == null) {
                    instance = new PushNotModleUtil(context);
                }
            }
        }
        return instance;
    }

    void asyncInitModleJson() {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                syncModleFromNet(null);
            }
        });
    }
    private void setRequestUrl(Context context) {
        mUrl = CommonHelper.getTestFlag(context) ? testModleUrl : releaseModleUrl;
    }

    /**
     * 同步接口
     */
    public synchronized String syncModleFromNet(String modelId) {
        // Messages looked up by negative code; -7 gets the requested modelId appended.
        final Map<Integer, String> errCodeMap = new HashMap<Integer, String>() {{
            put(-1, "Net work disable!");
            put(-2, "Rsp is not 200!");
            put(-3, "RespseContent is invalide!");
            put(-4, "RespseContent code is not 0!");
            put(-5, "RespseContent data is null!");
            put(-6, "RespseContent templates is invalide!");
            put(-7, "Not found modleId:");
        }};
        try {
            if (!NetUtil.isNetworkAvailable(context)) {
                throw new SyncModelException(errCodeMap.get(-1));
            }
            // Resets mUrl to a base URL; without it the query string from the last call would be
            // appended a second time.
            setRequestUrl(context);
            // Every base other than the release URL counts as test.
            boolean isTest = !mUrl.equals(releaseModleUrl);
            //请求网络
            String url = mUrl + "?appId=" + AppPackageUtil.getPushEfoxAppId(context) + "&version=1&sdkver=214.1.749-UDB";
            mUrl = url;
            PushLog.inst().log("PushNotModleUtil.syncModleFromNet,mUrl = " + mUrl + ",isTest = " + isTest + ", modelId = " + modelId);
            PushHttpUtil.PushHttpResp mResult = PushHttpUtil.getModle(TAG, mUrl, isTest);

            PushLog.inst().log("PushNotModleUtil.syncModleFromNet httpStatusCode:" + mResult.statusCode + ", reason:" + mResult.reason);
            // Any other status falls through to the -2 error.
            if (mResult.statusCode == 200) {
                String rsp = mResult.result;
                PushLog.inst().log("PushNotModleUtil.syncModleFromNet, mResult.content = " + rsp);
                if (rsp == null || rsp.isEmpty()) {
                    throw new SyncModelException(errCodeMap.get(-3));
                }
                JSONObject mainObject = new JSONObject(rsp);
                // getInt and getString throw when code or msg is absent, so such a response also
                // ends in null.
                int mCode = mainObject.getInt("code");
                mainObject.getString("msg");
                if(mCode == 0){
                    JSONObject mData = mainObject.getJSONObject("data");
                    if (mData == null) {
                        throw new SyncModelException(errCodeMap.get(-5));
                    }
                    JSONArray mtemplatesArry = mData.getJSONArray("templates");
                    if (mtemplatesArry == null || mtemplatesArry.length() <= 0) {
                        throw new SyncModelException(errCodeMap.get(-6));
                    }
                    // A null or empty id syncs the whole list; otherwise only the matching
                    // template is fetched.
                    if (StringUtil.isNullOrEmpty(modelId)) {
                        SharedPreferences sp = getSP();
                        for (int index = 0; index < mtemplatesArry.length(); index++) {
                            JSONObject itemJson = mtemplatesArry.optJSONObject(index);
                            String templateId = itemJson.optString("templateId");
                            // Only templates with no cached entry are saved; existing entries are
                            // never refreshed here.
                            String localCache = sp.getString(templateId, null);
                            if (TextUtils.isEmpty(localCache)) {
                                PushLog.inst().log("PushNotModleUtil.syncModleFromNet, localCache templateId = %s, will be save", templateId, localCache);
                                // getString throws when content is missing, ending the sync with
                                // null, though earlier entries were already saved.
                                String contentStr = itemJson.getString("content");
                                if (!TextUtils.isEmpty(contentStr)) {
                                    // apply writes asynchronously.
                                    sp.edit().putString(templateId, contentStr).apply();
                                }
                            }
                        }
                        // The whole array is returned, including entries that were not saved.
                        return mtemplatesArry.toString();
                    } else {
                        for (int index = 0; index < mtemplatesArry.length(); index++) {
                            JSONObject itemJson = mtemplatesArry.getJSONObject(index);
                            String templateId = itemJson.getString("templateId");
                            // The first matching entry whose download returns a non-empty body
                            // wins; an empty download moves on to later entries.
                            if (!TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(templateId) && modelId.equals(templateId)) {
                                String modelUrl = itemJson.getString("url");
                                PushHttpUtil.PushHttpResp result = PushHttpUtil.getTemplateJson(modelUrl, isTest);
                                PushLog.inst().log("PushNotModleUtil.syncModleFromNet setp2, modelUrl = " + modelUrl + ",isTest = " + isTest);
                                if (result != null && !TextUtils.isEmpty(result.result)) {
                                    PushLog.inst().log("PushNotModleUtil.syncModleFromNet setp2, resultData=" + result.result);
                                    //更新本地缓存
                                    SharedPreferences sp = getSP();
                                    sp.edit().putString(templateId, result.result).apply();
                                    return result.result;
                                }
                            }
                        }
                        //未找到对应模型
                        throw new SyncModelException(errCodeMap.get(-7) + modelId);
                    }
                }
                // Reached when code is not 0.
                throw new SyncModelException(errCodeMap.get(-4));
            }
            throw new SyncModelException(errCodeMap.get(-2));
        } catch (Throwable exp) {
            PushLog.inst().log("PushNotModleUtil.syncModleFromNet failed " + exp.toString());
            return null;
        }
    }

    public String getFromData(String modelId) {
        SharedPreferences sp = getSP();
        // Returns null when the id has no cached entry; no network access.
        String cacheResult = sp.getString(modelId, null);
        return cacheResult;
    }


    private SharedPreferences getSP() {
        // The same file the sync writes to.
        SharedPreferences sp = context.getSharedPreferences("PushNotModleUtil", context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Thrown and caught only inside syncModleFromNet, carrying a message from errCodeMap.
     */
    public static class SyncModelException extends Exception {
        public SyncModelException(String errMsg) {
            super(errMsg);
        }
    }
}
