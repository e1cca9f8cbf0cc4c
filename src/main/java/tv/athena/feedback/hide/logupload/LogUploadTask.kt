/*
 * Runs one feedback in two stages: collect builds the zip inside a CoroutinesTask, and its
 * response handler tells the zip listener, then stops or calls upload. Every failure reaches the
 * status listener through fail, with one of the companion's error codes or, for a rejected upload,
 * the HTTP status. contextMissing tells the handler that collect already reported its failure.
 */
package tv.athena.feedback.hide.logupload

import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.hide.FeedbackService
import tv.athena.feedback.hide.logupload.filter.FileFilter
import tv.athena.feedback.hide.logupload.filter.RecordLog
import tv.athena.filetransfer.impl.http.IProgressListener
import tv.athena.filetransfer.impl.http.ProgressRequestBody
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * One feedback: collects the log files (those FileFilter keeps, plus "major" logs up to their share
 * of the zip), zips them with the feedback's images and files, then uploads the zip with the report
 * (FeedbackNyyValue) as multipart/form-data. With isCompress set it stops at the zip, which goes to
 * the zip listener.
 */
class LogUploadTask(private val feedbackData: FeedbackData) {

    companion object {
        /** MB; the logs collected stay under 10 times this. */
        const val COMPRESS_SIZE = 5

        const val TAG = "feedback_LogUploadTask"

        /** Path of the report on the feedback host (DomainUtils), unless uploadUrl is set. */
        const val UPLOAD_PATH = "/feedback/upload"

        const val ERROR_NO_CONTEXT = 1
        const val ERROR_NO_ZIP = 2
        const val ERROR_NETWORK = -1
    }

    /**
     * Set only when collect found no app context and already sent ERROR_NO_CONTEXT, so the handler
     * does not also send ERROR_NO_ZIP.
     */
    @Volatile
    private var contextMissing = false

    fun excute() {
        CoroutinesTask { collect() }.onResponse { zipPath ->
            val ok = !zipPath.isNullOrEmpty()
            feedbackData.zipListener?.compressZipCallback(ok, zipPath)
            if (!ok) {
                if (!contextMissing) fail(FailReason.CollectLogFail, ERROR_NO_ZIP)
            } else if (feedbackData.isCompress != true) {
                upload(File(zipPath!!))
            }
        }.onError {
            KLog.e(TAG, "collect logs failed", it)
            // An exception out of collect, such as a failed image copy, is reported like an empty
            // result.
            fail(FailReason.CollectLogFail, ERROR_NO_ZIP)
        }.run()
    }

    private fun collect(): String? {
        val context = RuntimeInfo.getSAppContext()
        if (context == null) {
            contextMissing = true
            fail(FailReason.CollectLogFail, ERROR_NO_CONTEXT)
            return null
        }
        val storage = StorageUtils.getStorageDir(context)
        val logDir = LogWriter.INSTANCE.logDir ?: File(storage, "logs")
        // listFiles is null for a missing or unreadable directory; that counts as no logs, and the
        // zip may still hold the images and attached files.
        val logFiles = logDir.listFiles()?.toMutableList() ?: mutableListOf()
        RecordLog.INSTANCE.recordLog("log dir $logDir holds ${logFiles.size} files")
        val majorLogs = mutableListOf<File>()
        val files = FileFilter.INSTANCE.filterFilesByTime(
            logFiles, majorLogs, feedbackData.logTimeStart, feedbackData.logTimeEnd
        )
        val zipMaxBytes = (FeedbackService.feedBackZipMaxSize * 1024 * 1024).toLong()
        // With a 10 MB limit and a major share of 0.3, zipMaxBytes is 10485760 and the major
        // budget 3145728; major logs are taken in order while each still fits what is left, so a
        // large one is skipped but smaller ones after it can still enter.
        var majorBytes = (zipMaxBytes * FeedbackService.feedBackMajorPercent).toLong()
        for (major in majorLogs) {
            if (major.length() <= majorBytes) {
                majorBytes -= major.length()
                files.add(major)
            }
        }

        // the images go into a temp directory as upload_img*, which the zip takes first
        val tempDir = File(storage, "feedback_temp")
        tempDir.mkdirs()
        feedbackData.imagePathlist?.forEachIndexed { index, path ->
            val image = File(path)
            if (image.isFile) {
                // The index keeps two images of the same name apart; overwrite replaces a file of
                // that name left in the temp directory before.
                image.copyTo(File(tempDir, "upload_img_${index}_${image.name}"), true)
            }
        }
        val directFiles = mutableListOf<File>()
        feedbackData.externPathlist?.let { directFiles.addAll(it) }
        feedbackData.customPathlist?.let { directFiles.addAll(it) }
        return LogUploadUtil.collectLogBySize(
            tempDir.absolutePath, files.toTypedArray(), directFiles, logDir.absolutePath, zipMaxBytes
        )
    }

    private fun upload(zip: File) {
        val listener = feedbackData.statusListener
        // A null or empty uploadUrl falls back to https on the host DomainUtils gives for the app,
        // plus UPLOAD_PATH.
        val url = feedbackData.uploadUrl.takeUnless { it.isNullOrEmpty() }
            ?: "https://" + DomainUtils.getValueByPackage(RuntimeInfo.getSAppContext()) + UPLOAD_PATH
        val report = FeedbackNyyValue.createFeedbackNyyValue(feedbackData)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("nyy", report.toString())
            .addFormDataPart("file", zip.name, RequestBody.create(MediaType.parse("application/zip"), zip))
            .build()
        val request = Request.Builder().url(url).post(ProgressRequestBody(body, object : IProgressListener {
            override fun onProgressChange(contentLength: Long, bytesWritten: Long) {
                // contentLength is -1 when unknown and 0 for an empty body; both are skipped so
                // the percent never divides by zero. Writing 512 of 2048 bytes reports 25.
                if (contentLength > 0) {
                    listener?.onProgressChange((bytesWritten * 100 / contentLength).toInt())
                }
            }
        })).build()
        // A client that is unset or not an OkHttpClient gives way to a new default client.
        val client = FeedbackService.sHttpClient as? OkHttpClient ?: OkHttpClient()
        try {
            // execute blocks this thread until the answer; use closes the response in every
            // branch. A non-2xx status becomes UploadFail with that status as the code.
            client.newCall(request).execute().use { response ->
                KLog.i(TAG, "upload %s: http %d", url, response.code())
                if (response.isSuccessful) {
                    listener?.onComplete()
                } else {
                    fail(FailReason.UploadFail, response.code())
                }
            }
        } catch (e: IOException) {
            KLog.e(TAG, "upload failed", e)
            fail(FailReason.UploadFail, ERROR_NETWORK)
        }
    }

    private fun fail(reason: FailReason, code: Int) {
        feedbackData.statusListener?.onFailure(reason, code)
    }
}
