/*
 * Stand-in for the download SDK's DownloadManager (not in the tree, not served): hands each task to
 * Android's own DownloadManager and reports to the task's callback when it is queued (1), when it
 * ends (2 done, -1 failed) and when it is cancelled (3).
 */
package toolkit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    public static final int STATUS_QUEUED = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_FAILED = -1;

    public interface DownloadStatusCallback {
        void onDownloadStatus(String url, int status, String msg, String fileUri);
    }

    public static class DownloadTask {
        public String title;
        public String url;
        public String description;
        public boolean showNotification;
        public DownloadStatusCallback callback;
    }

    public static DownloadManager manager;

    private final Context context;
    private final android.app.DownloadManager system;
    private final Map<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.system = (android.app.DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onComplete(intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static synchronized void init(Context context) {
        if (manager == null) {
            manager = new DownloadManager(context);
        }
    }

    public static boolean isEnabled() {
        return manager != null && manager.system != null;
    }

    public synchronized boolean startDownload(DownloadTask task) {
        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(task.url));
            request.setTitle(task.title);
            request.setDescription(task.description);
            request.setNotificationVisibility(task.showNotification
                    ? android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
            long id = system.enqueue(request);
            tasks.put(id, task);
            report(task, STATUS_QUEUED, "queued", null);
            return true;
        } catch (Exception e) {
            report(task, STATUS_FAILED, String.valueOf(e), null);
            return false;
        }
    }

    public synchronized void cancelDownload(String url) {
        for (Map.Entry<Long, DownloadTask> entry : new HashMap<Long, DownloadTask>(tasks).entrySet()) {
            if (entry.getValue().url != null && entry.getValue().url.equals(url)) {
                system.remove(entry.getKey());
                tasks.remove(entry.getKey());
                report(entry.getValue(), STATUS_CANCELLED, "cancelled", null);
            }
        }
    }

    public void openDownloadList(Activity activity) {
        activity.startActivity(new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    private synchronized void onComplete(long id) {
        DownloadTask task = tasks.remove(id);
        if (task == null) {
            return;
        }
        Cursor cursor = system.query(new android.app.DownloadManager.Query().setFilterById(id));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                String local = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI));
                if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                    report(task, STATUS_DONE, "done", local);
                    return;
                }
            }
            report(task, STATUS_FAILED, "failed", null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void report(DownloadTask task, int status, String msg, String fileUri) {
        if (task.callback != null) {
            task.callback.onDownloadStatus(task.url, status, msg, fileUri);
        }
    }
}
