/*
 * add writes a record with Java serialization, Base64 without line breaks, under its crashId;
 * getAll turns every stored value back into a record, and delete drops one key. The methods share
 * the instance lock, and each change is committed synchronously before the method returns.
 */
package com.yy.sdk.crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports waiting to be sent, kept across runs in the SharedPreferences file of the given name:
 * key the crash id, value the serialized record. A record that no longer reads is deleted.
 */
public class ReportDB<T extends ReportInfo> {
    private static final String TAG = "ReportDB";
    private final SharedPreferences mSharedPref;

    public ReportDB(Context context, String name) {
        mSharedPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public synchronized void add(T info) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(info);
            out.close();
            // A record with an existing crashId replaces the earlier one, since the id is the key.
            mSharedPref.edit().putString(info.crashId, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            // A failed add is only logged: nothing is stored and the caller is not told.
            Log.e(TAG, String.format("add report[%s] error: %s", info.crashId, ReportUtils.getStackTrace(e)));
        }
    }

    public synchronized void delete(String crashId) {
        mSharedPref.edit().remove(crashId).commit();
    }

    @SuppressWarnings("unchecked")
    public synchronized List<T> getAll() {
        List<T> infos = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mSharedPref.getAll().entrySet()) {
            try {
                byte[] bytes = Base64.decode((String) entry.getValue(), Base64.NO_WRAP);
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                infos.add((T) in.readObject());
                in.close();
            } catch (Exception e) {
                // delete takes the same lock, which this thread already holds, so an unreadable
                // record is removed and skipped while the rest are still returned.
                delete(entry.getKey());
                Log.e(TAG, String.format("read report[%s] error: %s", entry.getKey(), ReportUtils.getStackTrace(e)));
            }
        }
        return infos;
    }
}
