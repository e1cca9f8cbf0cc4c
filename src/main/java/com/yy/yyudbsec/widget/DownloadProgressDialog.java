/*
 * Downloads an update APK inside a dialog that shows its progress, then offers to install it. The
 * constructor builds the dialog around an inflated progress view and fills a DownloadInfo with the
 * version's URL and target path. It then starts an ApkDownloadThread with this object as its
 * listener. The download callbacks wrap their values in Handler messages, so the progress bar and
 * texts are updated on the thread that created this object. The single button cancels the download
 * until completion sets installStarted; after that, the same button installs the saved file.
 */
package com.yy.yyudbsec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.b.ApkDownloadThread;
import com.yy.yyudbsec.b.DownloadInfo;
import com.yy.yyudbsec.biz.update.VersionInfo;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.LogUtils2;

import java.io.File;

@SuppressLint("HandlerLeak")
public class DownloadProgressDialog implements ApkDownloadThread.DownloadListener2 {

    private CustomDialog dialog;
    private TextView percentText;
    private TextView sizeText;
    private ProgressBar progressBar;
    private Context context;
    private ApkDownloadThread downloader;
    private DownloadInfo downloadTask;
    /**
     * Set only by the completion message; it switches the button from cancelling to installing.
     */
    private boolean installStarted = false;

    @SuppressLint("InflateParams")
    public DownloadProgressDialog(Context context, final VersionInfo versionInfo) {
        // The application context is kept for formatting sizes in the handler, while the dialog,
        // builder and inflater use the context passed in.
        this.context = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.download_progress_dialog_layout, null);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.dpd_progressbar);
        percentText = (TextView) dialogView.findViewById(R.id.dpd_tv_parcent);
        sizeText = (TextView) dialogView.findViewById(R.id.dpd_tv_size);
        // The button acts by phase, and the report action it sends depends on forceUpdate. Before
        // completion it reports a cancel, dismisses the dialog and cancels the downloader. After
        // completion it reports an install and hands the saved APK to AndPermission's install
        // request without dismissing, so the dialog stays open.
        dialog = new CustomDialog.CustomDialogBuilder(context).setTitle("下载更新").setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (installStarted) {
                            if (versionInfo.forceUpdate) {
                                ActionReporter.reportAction(UserAction.ACTION_force_update_install);
                            } else {
                                ActionReporter.reportAction(UserAction.ACTION_advice_update_install);
                            }

                            File file = new File(downloadTask.filePath);
                            com.yanzhenjie.permission.AndPermission.with(context).install().file(file).start();
                        } else {
                            if (versionInfo.forceUpdate) {
                                ActionReporter.reportAction(UserAction.ACTION_force_update_download_cancel);
                            } else {
                                ActionReporter.reportAction(UserAction.ACTION_advice_update_download_cancel);
                            }

                            dialog.dismiss();
                            downloader.cancel();
                        }
                    }
                }).setCustomView(dialogView).create();
        // Every dismissal, including one from the back key, also calls cancel on the downloader.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                downloader.cancel();
            }
        });
        // to prevent user dismiss dialog mistake
        dialog.setCanceledOnTouchOutside(false);
        // This overrides the builder's default of false, so the back key can close the dialog and,
        // through the dismiss listener, cancel the download.
        dialog.setCancelable(true);
        downloadTask = new DownloadInfo();
        downloadTask.url = versionInfo.downloadUrl;
        // Example: for version 3.2.0 the APK is saved as yyudbsec-3.2.0.apk in a fixed subfolder
        // of the app's private files directory.
        String saveApp = dialog.getContext().getFilesDir() + "/galnedex";
        downloadTask.filePath = saveApp + File.separator + "yyudbsec-" + versionInfo.version + ".apk";
        // The listener is set before start, so no callback from the new thread is missed. The
        // handler field already exists by then because field initialisers run before the
        // constructor body.
        downloader = new ApkDownloadThread(context, downloadTask);
        downloader.setListener(this);
        downloader.start();
    }

    // progress [0-100]
    private void updatePercent(int progress) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    private void updateSizeText(Context c, long read, long total) {
        String readText = Formatter.formatFileSize(c, read);
        String totalText = Formatter.formatFileSize(c, total);

        sizeText.setText(readText + "/" + totalText);
    }

    private void setMaxProgress(int total) {
        progressBar.setMax(total);
    }

    /**
     * Carries one snapshot of the counts from the download thread to the handler; a new instance
     * per message keeps a later update from changing one still queued.
     */
    private class DownloadProgress {
        long totalLength;
        long readLength;
    }

    // what: 0 = content length known, 1 = next data read, 2 = download complete, 3 = download failed
    private Handler handler = new Handler() {
        // A Handler built without a Looper binds to the thread that constructs this object, so
        // callbacks from the download thread are replayed on that thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    DownloadProgress rp = (DownloadProgress) msg.obj;
                    // The bar always counts in percent, so its maximum is set to 100 on every
                    // update. The percent uses long arithmetic, so 512 read of 2048 total gives
                    // 100*512/2048 = 25.
                    setMaxProgress(100);
                    // No percentage while the length is unknown (-1) or zero.
                    updatePercent(rp.totalLength > 0 ? (int) (100 * rp.readLength / rp.totalLength) : 0);
                    updateSizeText(context, rp.readLength, rp.totalLength);
                    break;
                case 2:
                    installStarted = true;
                    // Relabels the same button; its click handler checks installStarted, so no new
                    // listener is needed.
                    dialog.setPositiveButtonText("安装");
                    break;
                case 3:
                    // On failure only the percent text changes; the button keeps its cancel
                    // behaviour.
                    percentText.setText("下载失败");
                    break;
            }
        }
    };

    @Override
    public void onComplete(boolean success) {
        // Called on the download thread; success posts code 2 and failure posts code 3.
        handler.sendEmptyMessage(success ? 2 : 3);
    }

    @Override
    public void onLength(long maxLength) {
        LogUtils2.info(this, "Download file length:" + Formatter.formatFileSize(context, maxLength));

        // A read count of 0 with the known length shows 0% and the total size as soon as the size
        // is known.
        DownloadProgress rp = new DownloadProgress();
        rp.totalLength = maxLength;
        rp.readLength = 0;

        Message msg = handler.obtainMessage(0, rp);
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(long length, long currentReaded) {
        LogUtils2.info(this, "Download file readLength:" + currentReaded);
        DownloadProgress rp = new DownloadProgress();
        rp.totalLength = length;
        rp.readLength = currentReaded;

        Message msg = handler.obtainMessage(1, rp);
        handler.sendMessage(msg);
    }

    /**
     * The download already started in the constructor, whether or not this is called.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
