/*
 * Every request is built here and sent through post, which runs the call synchronously on the
 * shared client and answers through Callback keyed by the report's crashId. reportANR sends a
 * plain form, while uploadANR, uploadCaton and submitFeedback send a multipart form from formOf
 * plus the zip that zipFiles builds. The single worker thread queues reportANR and submitFeedback,
 * so their posts go one at a time in submission order.
 */
package com.yy.sdk.crashreport;

import com.yy.sdk.crashreport.anr.ANRInfo;
import com.yy.sdk.crashreport.feedback.FeedbackInfo;
import com.yy.sdk.crashreport.upload.UpLoadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends reports to the crash server. reportANR and submitFeedback post on the uploader's own
 * thread; uploadANR and uploadCaton run on the caller's thread (their callers start one). The
 * files of an upload go as one zip, <dump directory>/<crashId>.zip, which the caller removes.
 */
public class ReportUploader {
    private static final String TAG = "ReportUploader";

    private static final String REPORT_URL = "https://crashreport.example/crash/report";
    private static final String UPLOAD_URL = "https://crashreport.example/crash/upload";
    private static final String FEEDBACK_URL = "https://crashreport.example/feedback/submit";

    private static final MediaType ZIP = MediaType.parse("application/zip");

    /**
     * One client serves all requests; each call waits up to 15 s to connect and 30 s per read.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static volatile boolean sOpenCrashReport = true;

    /**
     * success is true for a 2xx answer. statusCode is -1 when no answer came (an exception, or no
     * file to upload), and ret is then the error text instead of the body.
     */
    public interface Callback {
        void onResult(String key, boolean success, int statusCode, String ret);
    }

    public static boolean isOpenCrashReport() {
        return sOpenCrashReport;
    }

    /**
     * Example: crash id abc gives <dump directory>/abc.zip, so zipping the same report again
     * overwrites the earlier zip.
     */
    public static String getZipFilePath(String crashId) {
        return ReportUtils.getDumpDirectory() + File.separator + crashId + ".zip";
    }

    /**
     * Posts the report's payload and history, without files.
     */
    public static void reportANR(final ANRInfo info, final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // nonNull turns missing payload or history into empty strings, since FormBody
                // values may not be null.
                RequestBody body = new FormBody.Builder()
                        .add("crashId", info.crashId)
                        .add("appId", ReportUtils.getAppId())
                        .add("data", nonNull(info.nyyData))
                        .add("history", nonNull(info.history))
                        .build();
                post(REPORT_URL, body, info.crashId, callback);
            }
        });
    }

    /**
     * Blocks the calling thread until the answer or an error comes.
     */
    public static void uploadANR(ANRInfo info, Callback callback) {
        upload(info, "anr", callback);
    }

    public static void uploadCaton(ANRInfo info, Callback callback) {
        upload(info, "caton", callback);
    }

    /**
     * Posts the feedback with its files; the zip is removed once the answer is in.
     */
    public static void submitFeedback(final FeedbackInfo info, final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike upload, feedback is posted even when no file could be zipped.
                MultipartBody.Builder builder = formOf(info, "feedback");
                String zip = zipFiles(info);
                if (zip != null) {
                    builder.addFormDataPart("file", new File(zip).getName(), RequestBody.create(ZIP, new File(zip)));
                }
                post(FEEDBACK_URL, builder.build(), info.crashId, callback);
                // The zip is deleted only after post returns, because the request body reads the
                // file during the call.
                if (zip != null) {
                    new File(zip).delete();
                }
            }
        });
    }

    private static void upload(ReportInfo info, String category, Callback callback) {
        MultipartBody.Builder builder = formOf(info, category);
        String zip = zipFiles(info);
        // No readable file means no request at all: the callback gets failure with status -1.
        if (zip == null) {
            callback.onResult(info.crashId, false, -1, "no file to upload");
            return;
        }
        builder.addFormDataPart("file", new File(zip).getName(), RequestBody.create(ZIP, new File(zip)));
        post(UPLOAD_URL, builder.build(), info.crashId, callback);
    }

    private static MultipartBody.Builder formOf(ReportInfo info, String category) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("category", category)
                .addFormDataPart("crashId", info.crashId)
                .addFormDataPart("appId", ReportUtils.getAppId())
                .addFormDataPart("data", nonNull(info.nyyData))
                .addFormDataPart("history", nonNull(info.history));
    }

    private static void post(String url, RequestBody body, String key, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        // A non-2xx answer is not an exception: it reaches the callback with its real code and
        // body, and try-with-resources closes the response.
        try (Response response = sClient.newCall(request).execute()) {
            String ret = response.body() != null ? response.body().string() : "";
            callback.onResult(key, response.isSuccessful(), response.code(), ret);
        } catch (Exception e) {
            Log.e(TAG, String.format("post %s [id = %s] failed: %s", url, key, e));
            // Connection errors and timeouts land here with status -1.
            callback.onResult(key, false, -1, e.toString());
        }
    }

    /**
     * Zips the report's existing files (each name once) into getZipFilePath; null when there is
     * none or the zip fails.
     */
    private static String zipFiles(ReportInfo info) {
        List<File> files = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (UpLoadFile file : info.fileList) {
            if (file == null || file.getFilePath() == null) {
                continue;
            }
            File f = new File(file.getFilePath());
            // names.add is false for a repeated file name, so of /a/log.txt and /b/log.txt only
            // the first is zipped, as each zip entry carries the bare name.
            if (f.isFile() && f.canRead() && names.add(f.getName())) {
                files.add(f);
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        String zipPath = getZipFilePath(info.crashId);
        // FileOutputStream truncates any existing zip at this path.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (File f : files) {
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    // read returns -1 at the end of the file, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, n);
                    }
                }
                zos.closeEntry();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("zip report[%s] failed: %s", info.crashId, e));
            // A half-written zip is removed rather than left for upload.
            new File(zipPath).delete();
            return null;
        }
        return zipPath;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
