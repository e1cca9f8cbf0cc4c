/*
 * Client-side entry point for transfers. Each request becomes an android Bundle that
 * ClientMessageManager sends to the transfer service, with a message code that matches the action.
 * Result callbacks are registered with ClientMessageManager under the task URL before the request
 * is sent, so later replies can be routed back by URL. When registration is refused for a URL,
 * nothing is sent and the caller is told at once with the EXITED error code. init and unInit bind
 * and unbind the connection through the same manager that every request uses.
 */
package tv.athena.filetransfer.impl;

import android.os.Bundle;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import okhttp3.OkHttpClient;

import tv.athena.core.axis.AxisLifecycle;
import tv.athena.filetransfer.api.DownloadInfo;
import tv.athena.filetransfer.api.ErrorCode;
import tv.athena.filetransfer.api.IFileTransferCallback;
import tv.athena.filetransfer.api.IFileTransferService;
import tv.athena.filetransfer.api.IMultipleFileTransferCallback;
import tv.athena.filetransfer.api.UploadInfo;
import tv.athena.filetransfer.impl.constants.MessageDef;
import tv.athena.filetransfer.impl.group.DownloadTaskGroup;
import tv.athena.filetransfer.impl.http.HttpManager;
import tv.athena.filetransfer.impl.util.ClientMessageManager;
import tv.athena.klog.api.KLog;

/**
 * The file transmission interface provided to the outside, adding or deleting task interface
 */
public final class FileTransferService implements AxisLifecycle, IFileTransferService {

    public static final Companion Companion = new Companion(null);

    private static final String TAG = "DownloadService";

    @Override
    public void setHttpClient(final Object httpClient) {
        // An argument that is not an OkHttpClient fails the cast and is only logged, so
        // HttpManager is left unchanged. A null argument passes the cast and is handed on as is.
        // Catching Throwable also swallows any error thrown inside HttpManager.setHttpClient.
        try {
            OkHttpClient mOkHttpClient = (OkHttpClient) httpClient;
            HttpManager.INSTANCE.setHttpClient(mOkHttpClient);
        } catch (Throwable throwable) {
            KLog.e(TAG, "OkHttpClient failed!");
        }
    }


    @Override
    public void cancel(final String url) {
        // The status entry repeats the message code, CANCEL_TASK here, and the url entry names the
        // task to act on.
        Bundle bundle = new Bundle();
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.CANCEL_TASK);
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url);
        ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.CANCEL_TASK);
    }

    @Override
    public void continuing(final String url, final IFileTransferCallback callback) {
        // A null callback is simply not registered, but the continue request is still sent.
        if (callback != null) {
            ClientMessageManager.INSTANCE.addContinueCallback(url, callback);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.CONTINUE);
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url);
        ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.CONTINUE);
    }


    @Override
    public void init() {
        KLog.i(TAG, "--------------------FileTransferService init --------------");
        ClientMessageManager.INSTANCE.bindService();
    }

    @Override
    public void unInit() {
        ClientMessageManager.INSTANCE.unbindService();
    }


    @Override
    public void downloadFile(final DownloadInfo downloadInfo,
                             final IFileTransferCallback callback) {
        // downloadInfo must be non-null and must implement Parcelable, or getUrl or the cast
        // throws. A false result from registration means the URL is refused; the callback then
        // gets onFailure directly, so it must be non-null.
        if (ClientMessageManager.INSTANCE.addIFileTransferCallback(downloadInfo.getUrl(), callback)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(MessageDef.BUNDLE_SEND_DOWNLOAD, (Parcelable) downloadInfo);
            ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.DOWNLOAD);
        } else {
            callback.onFailure(ErrorCode.INSTANCE.getEXITED(), "任务以存在队列中，请勿重复执行任务。");
            KLog.e(TAG, "任务以存在队列中，请耐心等候。");
        }
    }

    @Override
    public void downloadMultipleFiles(final List<DownloadInfo> downloadInfoList,
                                      final IMultipleFileTransferCallback callback) {
        // One group covers the whole list. Each item gets its own wrapper callback that forwards
        // completion, failure and progress to the group under that item's URL, while pause and
        // cancel events are dropped. An empty list creates the group but sends nothing.
        final DownloadTaskGroup group = new DownloadTaskGroup(downloadInfoList, callback);
        for (final DownloadInfo info : downloadInfoList) {
            if (ClientMessageManager.INSTANCE.addIFileTransferCallback(info.getUrl(), new IFileTransferCallback() {
                @Override
                public void onComplete(String jsonString) {
                    group.complete(info.getUrl(), jsonString);
                }

                @Override
                public void onFailure(final int errorCode, final String errorInfo) {
                    group.fail(info.getUrl(), errorCode, errorInfo);
                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onProgressChange(final int progress) {
                    group.progress(info.getUrl(), progress);
                }
            })) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(MessageDef.BUNDLE_SEND_DOWNLOAD, (Parcelable) info);
                ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.DOWNLOAD);
            } else {
                // A refused item is reported only to the multi-file callback and is not sent; the
                // remaining items are still processed.
                callback.onSingleFail(info.getUrl(), ErrorCode.INSTANCE.getEXITED(), "任务以存在队列中，请勿重复执行任务。");
                KLog.e(TAG, "任务以存在队列中，请耐心等候。");
            }
        }
    }

    @Override
    public void uploadFile(final UploadInfo uploadInfo, final IFileTransferCallback callback) {
        KLog.d(TAG, "接收上传任务");
        // Same flow as downloadFile, but with the upload key and the UPLOAD code; uploadInfo must
        // likewise be Parcelable.
        if (ClientMessageManager.INSTANCE.addIFileTransferCallback(uploadInfo.getUrl(), callback)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(MessageDef.BUNDLE_SEND_UPLOAD, (Parcelable) uploadInfo);
            ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.UPLOAD);
        } else {
            callback.onFailure(ErrorCode.INSTANCE.getEXITED(), "任务以存在队列中，请勿重复执行任务。");
            KLog.e(TAG, "任务以存在队列中，请耐心等候。");
        }

    }


    @Override
    public void pause(final String url) {
        Bundle bundle = new Bundle();
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.PAUSE_TASK);
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url);
        ClientMessageManager.INSTANCE.sendMessageToService(bundle, MessageDef.PAUSE_TASK);
    }


    /**
     * Holds no state; the marker-taking constructor only delegates to the private one, which lets
     * the static Companion field be built.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
