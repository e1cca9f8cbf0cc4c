/*
 * Runs multipart uploads through the shared OkHttp client with at most five requests in flight,
 * counted as the entries of a URL-to-call map. Tasks that arrive beyond that limit wait in one of
 * three lists, chosen by priority. When a call succeeds, fails or is cancelled, startNextTask
 * drops its URL from the map and starts the head of the high list, else the middle list, else the
 * plain list. Results and percent progress go to the IDownloadRequestCallback. uploadStart,
 * uploadCancel and startNextTask are synchronized on the manager, since OkHttp callbacks arrive on
 * its own threads.
 */
package tv.athena.filetransfer.impl.uplaod;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.athena.filetransfer.api.DownloadInfo;
import tv.athena.filetransfer.api.Multipart;
import tv.athena.filetransfer.api.Prioritylevel;
import tv.athena.filetransfer.api.UploadInfo;
import tv.athena.filetransfer.impl.http.HttpManager;
import tv.athena.filetransfer.impl.http.IProgressListener;
import tv.athena.filetransfer.impl.http.ProgressRequestBody;
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback;
import tv.athena.filetransfer.impl.model.FileTransferTask;
import tv.athena.filetransfer.impl.util.HttpUtil;
import tv.athena.klog.api.KLog;

public final class UploadRequestManager {
    public static final Companion Companion = new Companion(null);
    private static final int SAME_TIME_LOAD = 5;
    private static String TAG = "UploadRequestManager";
    private IDownloadRequestCallback callback;
    /**
     * Queued tasks with no priority, or with one other than MIDDLE and HIGH.
     */
    private List<FileTransferTask> waitingQueue = new ArrayList();
    /**
     * Maps each URL to its in-flight call; the map's size is what uploadStart compares with the
     * limit.
     */
    private Map<String, Call> requestQueue = new LinkedHashMap();
    /**
     * Queued tasks of MIDDLE priority.
     */
    private List<FileTransferTask> waitingQueuePriority = new ArrayList();
    /**
     * Queued tasks of HIGH priority, which are served first.
     */
    private List<FileTransferTask> waitingQueueHighPri = new ArrayList();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public UploadRequestManager(IDownloadRequestCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
    }

    private final synchronized void startNextTask(String url) {
        Map map = this.requestQueue;
        if (map != null) {
            map.remove(url);
        }
        try {
            // Example: with high [A] and middle [B] queued, A starts now and B starts at the next
            // free slot. When all three lists are empty, remove(0) throws and the catch only logs
            // it.
            uploadStart(this.waitingQueueHighPri.size() > 0 ? (FileTransferTask) this.waitingQueueHighPri.remove(0) : this.waitingQueuePriority.size() > 0 ? (FileTransferTask) this.waitingQueuePriority.remove(0) : (FileTransferTask) this.waitingQueue.remove(0));
        } catch (Throwable throwable) {
            String tag = TAG;
            String message = throwable.getMessage();
            KLog.e(tag, message != null ? message : "");
        }
    }

    private final void uploadRequest(final UploadInfo uploadInfo) {
        OkHttpClient client = HttpManager.INSTANCE.getInstance();
        // Each Multipart entry is sent as its own POST to the upload URL, carrying one file and
        // all the params.
        for (Multipart multipart : uploadInfo.getMultipart()) {
            File file = new File(multipart.getMFile());
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String mName = multipart.getMName();
            // The form field name defaults to file, and the content type defaults to
            // application/octet-stream.
            if (mName == null) {
                mName = "file";
            }
            builder = builder.addFormDataPart(mName, multipart.getMFileName(), RequestBody.create(MediaType.parse(multipart.getMContentType() != null ? multipart.getMContentType() : "application/octet-stream"), file));
            HashMap<String, String> params = uploadInfo.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            MultipartBody multipartBody = builder.build();
            Intrinsics.checkExpressionValueIsNotNull(multipartBody, "multipartBody.build()");
            // no header map gives no headers (Headers.of(null) throws)
            HashMap<String, String> header = uploadInfo.getHeader();
            Request request = new Request.Builder().headers(Headers.of(header != null ? header : new HashMap<String, String>())).url(uploadInfo.getUrl()).post((RequestBody) new ProgressRequestBody((RequestBody) multipartBody, new IProgressListener() {
                @Override
                public void onProgressChange(long contentLength, long bytesWritten) {
                    // Percent of the multipart body written; for example, 20000 of 80000 bytes
                    // gives 25.
                    UploadRequestManager.this.getCallback().onProgress(uploadInfo.getUrl(), (int) (bytesWritten * 100 / contentLength));
                }
            })).build();
            Call call = client != null ? client.newCall(request) : null;
            if (call != null) {
                call.enqueue((Callback) new Callback() {
                    public void onFailure(Call call, IOException e) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        // uploadCancel has already freed the slot of a cancelled call, so that
                        // call is not reported or advanced a second time.
                        if (call.isCanceled()) {
                            return;
                        }
                        IDownloadRequestCallback callback = UploadRequestManager.this.getCallback();
                        String url = uploadInfo.getUrl();
                        String message = e.getMessage();
                        // A fixed fallback message is used when the exception has none.
                        if (message == null) {
                            message = "网络联接失败";
                        }
                        callback.onError(url, message);
                        UploadRequestManager.this.startNextTask(uploadInfo.getUrl());
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(response, "response");
                        // Every response frees the slot and starts the next task.
                        if (HttpUtil.INSTANCE.checkStatusCode(response.code())) {
                            // Status codes accepted by HttpUtil.checkStatusCode count as success,
                            // with the response body text as the result.
                            UploadRequestManager.this.getCallback().onSuccess(uploadInfo.getUrl(), String.valueOf(response.body().string()));
                            UploadRequestManager.this.startNextTask(uploadInfo.getUrl());
                            return;
                        }
                        IDownloadRequestCallback callback = UploadRequestManager.this.getCallback();
                        String url = uploadInfo.getUrl();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("网络情况异常，http Status Code:");
                        stringBuilder.append(response.code());
                        // The failed response is closed, and the error message carries its status
                        // code.
                        response.close();
                        callback.onError(url, stringBuilder.toString());
                        UploadRequestManager.this.startNextTask(uploadInfo.getUrl());
                    }
                });
            }
            // Keyed by URL, so the parts of one upload share one entry, which holds the latest
            // call.
            this.requestQueue.put(uploadInfo.getUrl(), call);
        }
    }

    public final IDownloadRequestCallback getCallback() {
        return this.callback;
    }

    public final void setCallback(IDownloadRequestCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.callback = callback;
    }

    public final synchronized void uploadCancel(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // Cancelling makes the call's onFailure return early, so the slot is freed only here,
        // through startNextTask.
        Call call = (Call) this.requestQueue.get(url);
        if (call != null) {
            call.cancel();
        }
        startNextTask(url);
    }

    public final synchronized boolean uploadStart(FileTransferTask task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        UploadInfo uploadInfo = task.getUploadInfo();
        if (uploadInfo != null) {
            // At five entries the task waits; below that it starts at once.
            if (this.requestQueue.size() >= 5) {
                // Too many running requests: queue the task by priority.
                DownloadInfo downloadInfo = task.getDownloadInfo();
                Integer priority;
                // The priority is taken from the task's DownloadInfo, and a task without one goes
                // to the plain list.
                if (downloadInfo != null) {
                    priority = downloadInfo.getPriority();
                } else {
                    priority = null;
                }
                List<FileTransferTask> list;
                if (priority != null && priority.intValue() == Prioritylevel.INSTANCE.getMIDDLE()) {
                    list = this.waitingQueuePriority;
                } else if (priority != null && priority.intValue() == Prioritylevel.INSTANCE.getHIGH()) {
                    list = this.waitingQueueHighPri;
                } else {
                    list = this.waitingQueue;
                }
                list.add(task);
            } else {
                uploadRequest(uploadInfo);
            }
            // Returns true once the task is started or queued, and false only when it has no
            // UploadInfo.
            return true;
        }
        return false;
    }
}
