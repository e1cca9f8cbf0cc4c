/*
 * Stores records as small JSON files, one per record id, in a folder under the app's files dir,
 * and reads them back per app key. save gives a record an id when it has none, remove deletes the
 * record's file, and load lists, sorts and parses the files, dropping any it cannot read. All
 * three are synchronized on the instance, so one manager never saves while it loads.
 */
package com.yy.hiidostatis.storage.cache;

import android.content.Context;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The on-disk task cache: one file per message (its id, app key, encoded content and the time it
 * was kept) in a folder of the app's files named after the SDK.
 */
public class TaskDataCacheManager {
    private static final String TAG = "TaskDataCacheManager";
    private static final String SUFFIX = ".task";

    private final Context context;
    private final String name;
    private final MessageMonitor monitor;

    public TaskDataCacheManager(Context context, String name, MessageMonitor monitor) {
        this.context = context;
        this.name = name;
        this.monitor = monitor;
    }

    /**
     * Subclasses override this to keep their files apart; with the name "x" the folder is
     * "statis_x".
     */
    protected String folderName() {
        return "statis_" + name;
    }

    private File folder() {
        File dir = new File(context.getFilesDir(), folderName());
        dir.mkdirs();
        return dir;
    }

    public synchronized void save(Record record) {
        if (record.id == null) {
            // The id starts with the current time in milliseconds, so later saves get file names
            // that sort after earlier ones, which gives load its oldest-first order. The UUID
            // part, 32 hex digits with the dashes removed, keeps two saves in the same millisecond
            // apart.
            record.id = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
        }
        try {
            JSONObject task = new JSONObject();
            task.put("id", record.id);
            task.put("appkey", record.appKey);
            task.put("content", record.content);
            task.put("time", System.currentTimeMillis());
            FileOutputStream out = new FileOutputStream(new File(folder(), record.id + SUFFIX));
            try {
                out.write(task.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            monitor.count("saved");
        } catch (IOException | JSONException e) {
            L.error(TAG, "save %s failed: %s", record.id, e);
        }
    }

    public synchronized void remove(Record record) {
        // Counts "removed" only when a file was really deleted, so a second remove of the same
        // record counts nothing.
        if (record.id != null && new File(folder(), record.id + SUFFIX).delete()) {
            monitor.count("removed");
        }
    }

    /**
     * The kept messages of one app key, oldest first.
     */
    public synchronized List<Record> load(String appKey) {
        List<Record> records = new ArrayList<>();
        File[] files = folder().listFiles((dir, n) -> n.endsWith(SUFFIX));
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (files == null) {
            return records;
        }
        // File names begin with the save time, so sorting by path puts the oldest first.
        Arrays.sort(files);
        for (File file : files) {
            try {
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int off = 0;
                    while (off < data.length) {
                        int n = in.read(data, off, data.length - off);
                        if (n < 0) {
                            break;
                        }
                        off += n;
                    }
                } finally {
                    in.close();
                }
                JSONObject task = new JSONObject(new String(data, StandardCharsets.UTF_8));
                // Files of other app keys are skipped and stay on disk.
                if (!appKey.equals(task.optString("appkey"))) {
                    continue;
                }
                Record record = new Record(null);
                record.id = task.getString("id");
                record.appKey = appKey;
                record.content = task.getString("content");
                records.add(record);
            } catch (IOException | JSONException e) {
                // A file that cannot be read or parsed is deleted, so later loads do not try it
                // again.
                L.error(TAG, "unreadable task %s dropped: %s", file.getName(), e);
                file.delete();
            }
        }
        return records;
    }
}
