/*
 * Service-side dispatcher that keeps each live transfer in a map keyed by URL and routes it to the
 * download or upload request manager by its type code. Both managers report through one shared
 * callback, which turns errors, successes and progress into FAILURE, FINISH and TRANSMISSION
 * messages sent through the listener. Each action also replies with its own code and a boolean
 * outcome. A CPU wake lock is acquired when a URL first enters the map and released when
 * deleteTask removes it.
 */
package tv.athena.filetransfer.impl.download;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.athena.filetransfer.impl.constants.MessageDef;
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback;
import tv.athena.filetransfer.impl.iface.IFileTransferCenter;
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback;
import tv.athena.filetransfer.impl.iface.SendMessageClient;
import tv.athena.filetransfer.impl.model.FileTransferTask;
import tv.athena.filetransfer.impl.uplaod.UploadRequestManager;
import tv.athena.klog.api.KLog;

public final class FileTransferCenter implements IFileTransferCenter {

    private SendMessageClient listener;

    /**
     * Insertion-ordered map from URL to task. Creating a task for a URL already in the map keeps
     * the stored entry and does not take the wake lock again.
     */
    private Map<String, FileTransferTask> tasks;

    private IDownloadRequestCallback iDownloadRequestCallback;

    public void setListener(SendMessageClient listener) {
        this.listener = listener;
    }

    public SendMessageClient getListener() {
        return this.listener;
    }

    public FileTransferCenter(IFileTransferProcessCallback callBack, SendMessageClient listener) {
        this.callBack = callBack;
        this.listener = listener;
        tasks = new LinkedHashMap<String, FileTransferTask>();
        iDownloadRequestCallback = new IDownloadRequestCallback() {
            @Override
            public void onError(String url, String error) {
                send(url, MessageDef.FAILURE, error);
            }

            @Override
            public void onSuccess(String url, String response) {
                send(url, MessageDef.FINISH, response);
            }

            @Override
            public void onProgress(String url, int response) {
                send(url, MessageDef.TRANSMISSION, response);
            }
        };
        downloadRequestManager = new DownloadRequestManager(iDownloadRequestCallback);
        uploadRequestManager = new UploadRequestManager(iDownloadRequestCallback);
    }

    private IFileTransferProcessCallback callBack;

    private DownloadRequestManager downloadRequestManager;
    private UploadRequestManager uploadRequestManager;

    /**
     * Every outgoing result goes through the current listener, which setListener may replace; it
     * must be non-null by the time any action or request callback fires.
     */
    private void send(String url, int msg, Object data) {
        listener.sendMessage(url, msg, data);
    }


    @Override
    public void cancelTask(final String url) {


        // The reply is false unless the download manager's cancel reports success, so uploads and
        // unknown URLs always answer false. Download entries are also removed and their temp file
        // deleted, while upload entries are only told to stop.
        boolean state = false;
        FileTransferTask task = tasks.get(url);
        if (task != null && task.getType() == MessageDef.DOWNLOAD) {
            if (downloadRequestManager != null) {
                state = downloadRequestManager.cancelTask(task);
            }

            deleteTask(task.getUrl(), true);
        } else if (task != null && task.getType() == MessageDef.UPLOAD) {
            if (uploadRequestManager != null) {
                uploadRequestManager.uploadCancel(url);
            }
        }
        send(url, MessageDef.CANCEL_TASK, state);
    }

    @Override
    public void continuing(String url) {
        FileTransferTask task = tasks.get(url);
        // Resuming needs the stored task because createTask is re-run with it; an unknown URL is
        // reported as FAILURE instead.
        if (task == null) {
            send(url, MessageDef.FAILURE, "任务不存在,无法继续执行任务，请尝试开始任务。");
            return;
        }
        createTask(task);
    }

    @Override
    public void createTask(FileTransferTask task) {
        KLog.i("FileTransferCenter", "createTask ....");
        boolean success = false;
        // The wake lock is taken only for a URL not yet in the map, which keeps one acquire per
        // entry to match the single release in deleteTask.
        if (tasks.get(task.getUrl()) == null) {
            callBack.acquireCpuWakeLock();
            tasks.put(task.getUrl(), task);
        }

        if (task.getType() == MessageDef.DOWNLOAD) {
            KLog.i("FileTransferCenter", "download  start ....");
            if (downloadRequestManager != null) {
                success = downloadRequestManager.startDownLoad(task);
            }
        } else if (task.getType() == MessageDef.UPLOAD) {
            if (uploadRequestManager != null) {
                success = uploadRequestManager.uploadStart(task);
            }
        }
        // success stays false for a type that is neither DOWNLOAD nor UPLOAD, even though the task
        // has already been stored.
        send(task.getUrl(), MessageDef.CREATE_TASK, success);
    }

    @Override
    public void pauseTask(String url) {
        FileTransferTask task = tasks.get(url);
        // Only a download whose info marks it resumable is paused: the request is stopped but the
        // entry stays with status PAUSE_TASK, so continuing can restart it. Boolean.TRUE.equals
        // treats a null flag as not resumable, and every other case falls through to a full
        // cancel.
        if (task != null && task.getType() == MessageDef.DOWNLOAD && task.getDownloadInfo() != null
                && Boolean.TRUE.equals(task.getDownloadInfo().isContinuing())) {
            KLog.i("FileTransferCenter", "暂停任务");
            boolean state = false;
            if (downloadRequestManager != null) {
                state = downloadRequestManager.cancelTask(task);
            }
            task.setStatus(MessageDef.PAUSE_TASK);
            send(url, MessageDef.PAUSE_TASK, state);
        } else {
            //任务无法暂停
            KLog.i("FileTransferCenter", "上传或者不支持断点续传任务只能取消");
            cancelTask(url);
        }
    }

    @Override
    public void deleteTask(String url, boolean isCache) {
        // Nothing happens for an unknown URL, so a second delete does not release the wake lock
        // twice. With isCache true, the temp file is found by the download info's path and name,
        // and both are passed as null when the task has no download info.
        if (tasks.get(url) != null) {
            callBack.releaseCpuWakeLock();
            if (isCache == true && downloadRequestManager != null) {
                downloadRequestManager.deleteTempFile(tasks.get(url) == null || tasks.get(url).getDownloadInfo() == null ? null : tasks.get(url).getDownloadInfo().getFilePath(), tasks.get(url) == null || tasks.get(url).getDownloadInfo() == null ? null : tasks.get(url).getDownloadInfo().getFileName());
            }
            tasks.remove(url);
        }
    }
}
