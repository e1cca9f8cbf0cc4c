/*
 * Lazily created singleton over two SharedPreferences files. FILE_COMMON holds the checked version
 * and the token offset, and FILE_LOGIN_LOG holds JSON login logs under caller-chosen keys. The
 * Context comes from the IContextGetter passed to init. Until a Context is available, most getters
 * return defaults and setters do nothing; getLoginRecordForWebActivity does not check for a
 * missing Context. Writes use commit, which completes synchronously.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.yyudbsec.IContextGetter;
import com.yy.yyudbsec.biz.account.LoginLog;
import com.yy.yyudbsec.biz.account.LoginRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPref {
    /**
     * volatile makes the double-checked locking in instance() publish a fully constructed object.
     */
    private static volatile SharedPref sInstance;
    private IContextGetter mIContextGetter;

    private static final String FILE_COMMON = "galnedex.xml";
    private static final String KEY_CHECKED_VERSION = "checked_version_str";
    private static final String FILE_LOGIN_LOG = "udb_log_all";
    private static final String KEY_TOKEN_OFFSET = "token_offset";

    /**
     * Returns null when init has not run or the getter has no Context; callers use that as the cue
     * to fall back to defaults.
     */
    private SharedPreferences getSharedPreferences(String name, int mode) {
        Context ctx = (mIContextGetter == null) ? null : mIContextGetter.getContext();
        return (ctx == null) ? null : ctx.getSharedPreferences(name, mode);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SharedPref instance() {
        if (sInstance == null) {
            synchronized (SharedPref.class){
                if (sInstance == null) {
                    sInstance = new SharedPref();
                }
            }
        }
        return sInstance;
    }

    public void cleanAllLoginRecords(){
        SharedPreferences sp = getSharedPreferences(FILE_LOGIN_LOG, Context.MODE_PRIVATE);
        if (sp != null) {
            // Clears every key in the login log file, not just one account's entry.
            sp.edit().clear().commit();
        }
    }

    public String getCheckedVersion(){
        SharedPreferences sp = getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE);
        // With the default "0.0.0", any real running version compares greater, so no update is
        // reported.
        return sp != null ? sp.getString(KEY_CHECKED_VERSION, "0.0.0") : "0.0.0";
    }

    public String getLoginLogAll(String key){
        SharedPreferences sp = getSharedPreferences(FILE_LOGIN_LOG, Context.MODE_PRIVATE);
        return sp != null ? sp.getString(key, "") : "";
    }

    /**
     *
     * @param key 登录日志的存储键
     * @return 首条登录日志明细的 JSON 数组字符串，无记录时为 "[]"
     */
    public String getLoginRecordForWebActivity(String key) {
        SharedPreferences sp = getSharedPreferences(FILE_LOGIN_LOG, Context.MODE_PRIVATE);
        String jLogLevel = "[]";
        // The raw read only tests for presence; the value is then read again through
        // getLoginLogAll.
        String strLog = sp.getString(key, null); //先判断登录日志
        if (!TextUtils.isEmpty(strLog)) {
            strLog = getLoginLogAll(key);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<LoginLog> element type, which
            // erasure would otherwise lose, so Gson builds LoginLog objects.
            Type type = new TypeToken<List<LoginLog>>() {
            }.getType();
            List<LoginLog> accLogList = gson.fromJson(strLog, type);
            if (accLogList != null && accLogList.size() > 0) {
                // Only the first LoginLog's details are converted; any later entries are ignored.
                LoginLog log = accLogList.get(0);
                ArrayList<LoginRecord> details = log.details;
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < details.size(); i++) {
                    try {
                        LoginRecord detail = details.get(i);
                        JSONObject jObject = new JSONObject();
                        jObject.put("content", detail.mContent);
                        jObject.put("log_level", detail.mLevel);
                        jObject.put("log_type", detail.mLogType);
                        jObject.put("place", detail.mPlace);
                        // The timestamp is sent as a decimal string, not a JSON number.
                        jObject.put("time", Long.toString(detail.mTs));
                        jObject.put("title", detail.mEvent);
                        jObject.put("type", detail.mType);
                        jArray.put(jObject);
                    } catch (Exception e) {
                        // A failure stops the loop, but the records converted so far are still
                        // returned.
                        break;
                    }
                }
                jLogLevel = jArray.toString();
            }
        }
        return jLogLevel;
    }

    public long getTokenOffset(){
        SharedPreferences sp = getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored or no Context is available.
        return sp != null ? sp.getLong(KEY_TOKEN_OFFSET, 0) : 0;
    }

    public void init(IContextGetter contextGetter) {
        // Must run before other calls; until then every store or read goes through the
        // null-Context fallbacks.
        mIContextGetter = contextGetter;
    }

    public void saveLoginLogAll(String key, String logAll){
        SharedPreferences sp = getSharedPreferences(FILE_LOGIN_LOG, Context.MODE_PRIVATE);
        if (sp != null) {
            // commit writes synchronously, and its boolean success result is ignored.
            sp.edit().putString(key, logAll).commit();
        }
    }

    public void setCheckedVersion(String newVersion){
        SharedPreferences sp = getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(KEY_CHECKED_VERSION, newVersion).commit();
        }
    }

    public void setTokenOffset(long offset){
        SharedPreferences sp = getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putLong(KEY_TOKEN_OFFSET, offset).commit();
        }
    }
}
