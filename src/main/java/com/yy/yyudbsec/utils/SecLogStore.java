/*
 * Stores a checked version string, reads a token offset, and keeps JSON log text under one key per
 * type. It does this in preferences reached through a ContextProvider that is set from outside.
 * Until setContextProvider supplies a provider with a non-null context, every read returns its
 * default and every write is skipped. buildLogJson turns the first stored report of a type into a
 * flat JSON array with renamed fields.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.yyudbsec.ContextProvider;
import com.yy.yyudbsec.biz.account.LogDetail;
import com.yy.yyudbsec.biz.account.LogReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton over two preference files. "galnedex.xml" holds the checked version and token offset, and
 * "udb_log_all" holds one JSON log string per type key.
 */
public class SecLogStore {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SecLogStore instance = null;
    private ContextProvider contextProvider;

    public static SecLogStore getInstance() {
        if (instance == null) {
            synchronized (SecLogStore.class) {
                if (instance == null) {
                    instance = new SecLogStore();
                }
            }
        }
        return instance;
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Returns null when no provider is set or when the provider gives no context. Every caller
     * checks for that.
     */
    private SharedPreferences getPrefs(String name, int mode) {
        Context context = contextProvider == null ? null : contextProvider.getContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(name, mode);
        return prefs;
    }

    public void setCheckedVersion(String ver) {
        SharedPreferences prefs = getPrefs("galnedex.xml", 0);
        if (prefs != null) {
            // commit writes synchronously on the calling thread.
            prefs.edit().putString("checked_version_str", ver).commit();
        }
    }

    public void saveLog(String type, String json) {
        SharedPreferences prefs = getPrefs("udb_log_all", 0);
        if (prefs != null) {
            prefs.edit().putString(type, json).commit();
        }
    }

    public long getTokenOffset() {
        SharedPreferences prefs = getPrefs("galnedex.xml", 0);
        if (prefs == null) {
            return 0L;
        }
        return prefs.getLong("token_offset", 0L);
    }

    /**
     * Example: with nothing stored the result is "[]". With a stored list whose first report has
     * two details, the result is a two-object array, and any later reports in the list are
     * ignored. Malformed stored JSON makes Gson throw, and nothing here catches it.
     */
    public String buildLogJson(String type) {
        SharedPreferences prefs = getPrefs("udb_log_all", 0);
        String data = prefs == null ? null : prefs.getString(type, null);

        if (TextUtils.isEmpty(data)) {
            return "[]";
        } else {
            // Reads the same key a second time, so the value checked above and the value parsed
            // here come from two separate reads.
            String raw = getRawLog(type);
            Gson gson = new Gson();
            List<LogReport> reports = gson.fromJson(raw, new TypeToken<List<LogReport>>() {
            }.getType());

            if (reports != null && reports.size() > 0) {
                ArrayList<LogDetail> details = reports.get(0).details;

                JSONArray jsonArray = new JSONArray();

                for (LogDetail detail : details) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", detail.content);
                        jsonObject.put("log_level", detail.level);
                        jsonObject.put("log_type", detail.logType);
                        jsonObject.put("place", detail.place);
                        // The timestamp goes through intValue() and is stored as a decimal string.
                        jsonObject.put("time", Long.toString(detail.timestamp.intValue()));
                        jsonObject.put("title", detail.event);
                        jsonObject.put("type", detail.type);

                        jsonArray.put(jsonObject);
                    } catch (Exception ex) {
                        // A put failure ends the loop, and the objects built so far are returned.
                        break;
                    }
                }

                return jsonArray.toString();
            } else {
                return "[]";
            }

        }
    }

    public String getCheckedVersion() {
        SharedPreferences prefs = getPrefs("galnedex.xml", 0);
        if (prefs == null) {
            return "0.0.0";
        }
        return prefs.getString("checked_version_str", "0.0.0");
    }

    public String getRawLog(String type) {
        SharedPreferences prefs = getPrefs("udb_log_all", 0);
        if (prefs == null) {
            return "";
        }
        return prefs.getString(type, "");
    }

    /**
     * Removes every type's log but leaves galnedex.xml untouched.
     */
    public void clearLogs() {
        SharedPreferences prefs = getPrefs("udb_log_all", 0);
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
    }
}
