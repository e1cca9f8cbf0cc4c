/*
 * Reads crash records stored in SharedPreferences and turns them into CrashInfo objects. Each
 * record is keyed by crash id, and its value is a JSON string. getAllCrash parses every entry and
 * calls delCrash on any entry that fails, so unreadable records are pruned as a side effect of
 * reading. delCrash and getAllCrash synchronize on the same instance, and clear wipes every
 * preference in the file.
 */
package com.yy.sdk.crashreport;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.CrashUploadFile;

import org.json.JSONObject;

/**
 *  该类的后续操作基于原有的数据做,不再向SharedPreferences中添加数据
 *  崩溃信息格式升级时可能会导致之前的数据格式读取不了,在读取时对错误的异常进行了处理
 */
@Deprecated
public class CrashDB {
    private static final String TAG = "CrashDB";
    private final SharedPreferences mSharedPref;

    public CrashDB(SharedPreferences preferences) {

        mSharedPref = preferences;
    }

    public void clear() {
        mSharedPref.edit().clear().apply();
    }

    /**
     * Returns true whether or not the key existed. Removal uses commit, so the write has finished
     * before the method returns.
     */
    public synchronized boolean delCrash(String crashId) {
        boolean ret = false;

        if (!mSharedPref.contains(crashId)) {
            ret = true;
            return ret;
        } else {
            mSharedPref.edit().remove(crashId).commit();
        }

        ret = true;
        return ret;
    }

    public synchronized List<CrashInfo> getAllCrash() {
        List<CrashInfo> infos = new ArrayList<CrashInfo>();

        Map<String, ?> crashInfoMap = mSharedPref.getAll();
        if (crashInfoMap == null || crashInfoMap.isEmpty()) {
            return infos;
        }
        for (Map.Entry<String, ?> entry : crashInfoMap.entrySet()) {
            try {
                // A non-string preference value fails the cast. A missing "crash_type", "data" or
                // file key makes org.json throw. Both cases land in the catch below.
                JSONObject jsonObject = new JSONObject((String) entry.getValue());
                CrashInfo info = new CrashInfo();
                info.crashId = entry.getKey();
                info.crashType = CrashInfo.CrashType.toString(jsonObject.getInt("crash_type"));
                info.nyyData = jsonObject.getString("data");
                // An empty "data" value does not reject the record; placeholder text is stored
                // instead.
                if (info.nyyData == null || info.nyyData.isEmpty()) {
                    info.nyyData = "load all crash, nyydata is null";
                }
                // The dump and log files become CrashUploadFile entries and the user log a
                // BusinessUploadFile, added in that order.
                info.fileList.add(new CrashUploadFile(jsonObject.getString("dump_file_key")));
                info.fileList.add(new CrashUploadFile(jsonObject.getString("log_file_key")));
                info.fileList.add(new BusinessUploadFile(jsonObject.getString("user_log_file_key")));

                infos.add(info);
                Log.i(TAG, String.format("read crash:%s", entry.getKey()));
            } catch (Exception e) {
                // Calling the synchronized delCrash here re-enters the monitor this method already
                // holds, which Java permits. The bad entry is removed before the error is logged.
                delCrash(entry.getKey());
                Log.e(TAG, String.format("read crash error:[%s] %s", entry.getKey(), ReportUtils.getStackTrace(e)));
            }
        }

        return infos;
    }
}
