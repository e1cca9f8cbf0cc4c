/*
 * Downloads files over HTTP through a shared client, running at most five requests at once and
 * holding the rest in three waiting lists ordered by priority. startDownLoad either starts a
 * request or queues the task, and each request's completion path calls startNextTask to free its
 * slot and start the next waiting task. Data is written to a ".tmp" file beside the target and
 * renamed to the final name only on success. A resumable path sends a Range header and appends to
 * an existing temp file, while the plain path rewrites the temp file from the start. Progress,
 * success and errors all go to the callback, keyed by URL.
 */
package tv.athena.filetransfer.impl.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.http.HttpManager
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.klog.api.KLog

internal class DownloadRequestManager(var callback: IDownloadRequestCallback) {

    companion object {
        /**
         * startDownLoad compares this with requestQueue.size. A sixth task arriving while five
         * calls are recorded goes to a waiting list.
         */
        private const val SAME_TIME_LOAD = 5
        /**
         * Read buffer size in bytes. Each read writes at most this many bytes before the progress
         * callback fires.
         */
        private const val BUFFER = 2048

        private var TAG = "DownloadRequestManager"
        /**
         * Suffix for in-progress files. deleteTempFile must build the same name to find a leftover
         * partial download.
         */
        private const val TMP = ".tmp"
    }


    /**
     * FIFO list for tasks whose priority is neither MIDDLE nor HIGH. startNextTask drains it last.
     */
    private val waitingQueue: MutableList<FileTransferTask> = mutableListOf()

    //request queue
    private val requestQueue: MutableMap<String, Call?> = mutableMapOf()

    /**
     * FIFO list for MIDDLE-priority tasks, served only after waitingQueueHighPri is empty.
     */
    private val waitingQueuePriority: MutableList<FileTransferTask> = mutableListOf()

    private val waitingQueueHighPri: MutableList<FileTransferTask> = mutableListOf()

    /**
     * Resumes from whatever the temp file already holds. Its length becomes the Range start, and
     * the response is appended with a RandomAccessFile.
     */
    private fun downloadContinueRequest(info: DownloadInfo) {
        KLog.i(TAG, "start continue  download")
        val url = info.url
        val fileDir = File(info.filePath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // Stays 0 when no temp file exists, so the Range "bytes=0-" asks for the whole file.
        var downloadLength: Long = 0
        val savePath = info.filePath + File.separator + info.fileName
        var uploadFile = File(savePath + TMP)
        if (uploadFile.exists()) {
            downloadLength = uploadFile.length()
            KLog.i(TAG, "downloadLength:$downloadLength")
        }
        KLog.d(TAG, "downlaod:$url")

        val client = HttpManager.INSTANCE.getInstance()
        // only the bytes not yet on disk are asked for
        val request = Request.Builder().url(url).header("Range", "bytes=$downloadLength-").build()
        val call = client?.newCall(request)
        // Records the call before it is enqueued, so cancelTask can find it and the slot counts as
        // busy.
        requestQueue[url] = call

        call?.enqueue(object : Callback {
            var rad: RandomAccessFile? = null
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(url, e.message ?: "网络链接失败！")
                startNextTask(url)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                KLog.i(TAG, "网络情况异常，http Status Code:" + response.code())
                if (!HttpUtil.INSTANCE.checkStatusCode(response.code())) {
                    response.close()
                    callback.onError(
                        url, "网络情况异常，http Status Code:" + response
                            .code()
                    )
                    startNextTask(url)
                    return
                }
                // A server that ignores the Range sends the whole file: it is written from the start.
                if (response.code() != 206) {
                    // Resetting this makes the seek and setLength below truncate the temp file to
                    // zero, so a full 200 body overwrites the old partial bytes.
                    downloadLength = 0
                }

                // On a 206, content-length is only the remaining part. For example, 1000 bytes on
                // disk and content-length 3000 give totalSize 4000.
                val totalSize: Long = (response.header("content-length")?.toLong() ?: 0) + downloadLength
                KLog.i(TAG, "totalSize:$totalSize")
                if (totalSize == 0L) {
                    response.close()
                    callback.onError(url, "下载文件大小异常")
                    startNextTask(url)
                    return
                }
                // Equal sizes mean the server had nothing left to send. The temp file already
                // holds the whole file, so it is renamed without reading the body.
                if (totalSize == downloadLength) {
                    // 下载完成
                    response.close()
                    uploadFile.renameTo(File(savePath))
                    callback.onSuccess(url, savePath)
                    startNextTask(url)
                    return
                }
                if (totalSize < downloadLength) {
                    uploadFile.delete()
                    uploadFile = File(savePath + TMP)
                } else {
                    // "rwd" writes content synchronously to the device. Seeking to downloadLength
                    // positions the writes directly after the bytes already saved.
                    rad = RandomAccessFile(uploadFile, "rwd")
                    rad?.seek(downloadLength)
                    rad?.setLength(downloadLength)
                }

                val inputStream = response.body()?.byteStream()
                val buffer = ByteArray(BUFFER)

                // Starts at the resumed offset, so progress reflects the whole file. With 1000
                // bytes on disk and a first 2048-byte read of a 4000-byte file, progress is
                // 3048*100/4000 = 76.
                var total: Long = 0 + downloadLength
                var len = 0

                try {
                    var loop = true
                    while (loop) {
                        len = inputStream?.read(buffer, 0, buffer.size) ?: len
                        if (len != -1) {
                            // cancelTask cancels the call. The loop then stops without a success
                            // or error callback, keeping the partial temp file for a later resume,
                            // and still frees the slot.
                            if (call.isCanceled) {
                                startNextTask(url)
                                return
                            }
                            rad?.write(buffer, 0, len)
                            total += len.toLong()
                            if (totalSize != 0L) {
                                KLog.i(TAG, "progress:$total   totalSize:$totalSize")
                                callback.onProgress(url, ((total * 100) / totalSize).toInt())
                            }
                        } else {
                            loop = false
                        }
                    }
                } catch (e: Throwable) {
                    callback.onError(url, e.message ?: "文件读写流异常！")
                    KLog.e(TAG, { e })
                    startNextTask(url)
                    return
                } finally {
                    inputStream?.close()
                    rad?.close()
                }

                // Renaming only after the loop ends at -1 ensures the final name never points to a
                // partial file.
                uploadFile.renameTo(File(savePath))
                callback.onSuccess(url, savePath)
                startNextTask(url)
            }
        })
    }

    /**
     * start download request
     *
     * @param info
     */
    private fun downloadRequest(info: DownloadInfo) {
        KLog.i(TAG, "start download")
        val url = info.url
        val fileDir = File(info.filePath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val savePath = info.filePath + File.separator + info.fileName
        val uploadFile = File(savePath + TMP)

        KLog.e(TAG, "downloadRequest url --> $url")

        val pos = skipLeadingAsciiWhitespace(url, 0, url.length)
        val limit = skipTrailingAsciiWhitespace(url, pos, url.length)

        val schemeDelimiteroffset= schemeDelimiterOffset(url, pos, limit)
        // "localhost:8080" yields offset 9, so it fails here with scheme "localhost".
        // "example.com/a" has no scheme colon and lands in the else branch.
        if (schemeDelimiteroffset != -1) {
            if (!url.regionMatches(pos, "https:", 0, 6, true) && !url.regionMatches(pos, "http:", 0, 5, true)) {
                return callback.onError(
                        url,
                        "Expected URL scheme 'http' or 'https' but was '" + url.substring(
                                0,
                                schemeDelimiteroffset
                        ) + "'"
                )
            }
        } else {
            return callback.onError(url, "Expected URL scheme 'http' or 'https' but no colon was found")
        }

        val client = HttpManager.INSTANCE.getInstance()
        val request = Request.Builder().url(url).build()
        val call = client?.newCall(request)
        requestQueue[url] = call
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(url, e.message ?: "网络联接失败！")
                startNextTask(url)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                // Any non-2xx code is handed to onFailure, which reports the error and starts the
                // next task.
                if(code !in 200..299) {
                    response.close()
                    onFailure(call, IOException("HTTP ERROR CODE ${response.code()}"))
                    return
                }
                var inputStream: InputStream? = null
                var error: Throwable? = null
                var outputStream: BufferedOutputStream? = null
                // Stays null when the response has no content-length header, and then no progress
                // is reported.
                var total: Long? = null
                val buffer = ByteArray(BUFFER)
                var len = 0
                try {
                    KLog.e("Download:", "code:${response.code()}")
                    if (!HttpUtil.INSTANCE.checkStatusCode(response.code())) {
                        callback.onError(
                            url, "网络情况异常，http Status Code:" + response
                                .code()
                        )
                        return
                    }
                    total = response.header("content-length")?.toLong()
                    inputStream = response.body()?.byteStream()
                } catch (e: Throwable) {
                    // Failures are collected in error rather than reported at once, so every
                    // failure path ends in the single report and cleanup below.
                    error = e
                }

                if (error == null) {
                    try {
                        // FileOutputStream truncates any existing temp file, so a fresh download
                        // never keeps bytes from an earlier attempt.
                        outputStream = BufferedOutputStream(FileOutputStream(uploadFile))
                    } catch (e: Throwable) {
                        error = e
                    }
                }

                if (error == null) {
                    var loop = true
                    var loopTotal: Long = 0
                    while (loop) {
                        try {
                            len = inputStream?.read(buffer, 0, buffer.size) ?: len
                        } catch (e: Throwable) {
                            error = e
                            break
                        }
                        if (len == -1) {
                            loop = false
                        } else {
                            try {
                                if (call.isCanceled) {
                                    startNextTask(url)
                                    inputStream?.close()
                                    outputStream?.close()
                                    return
                                }
                                outputStream?.write(buffer, 0, len)
                                loopTotal += len.toLong()

                                total?.let { totalSize ->
                                    if (totalSize != 0L) {
                                        callback.onProgress(url, ((loopTotal * 100) / totalSize).toInt())
                                    }
                                }
                            } catch (e: Throwable) {
                                error = e
                                loop = false
                            }
                        }
                    }
                }

                error?.let { throwable ->
                    try {
                        // The finally block closes both streams even if the callback or
                        // startNextTask throws.
                        callback.onError(url, throwable.message ?: "")
                        startNextTask(url)
                    } finally {
                        inputStream?.close()
                        outputStream?.close()
                    }

                    return
                }

                inputStream?.close()
                outputStream?.close()

                uploadFile.renameTo(File(savePath))
                callback.onSuccess(url, savePath)
                startNextTask(url)
            }
        })
    }


    private fun schemeDelimiterOffset(input: String, pos: Int, limit: Int): Int {
        // A scheme needs at least one character plus the colon, so fewer than two characters
        // cannot hold one.
        if (limit - pos < 2) return -1

        var c0 = input[pos]
        if ((c0 < 'a' || c0 > 'z') && (c0 < 'A' || c0 > 'Z')) return -1 // Not a scheme start char.

        var i = pos + 1
        while (i < limit) {
            val c = input[i]
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '+' || c == '-' || c == '.') {
                i++
            } else if (c == ':') {
                return i
            } else {
                return -1
            }
        }

        return -1
    }

    /**
     * Returns the index of the first character that is not a tab, newline, form feed, carriage
     * return or space, or limit if the whole range is whitespace.
     */
    private fun skipLeadingAsciiWhitespace(input: String, pos: Int, limit: Int): Int {
        var p = pos
        while (p < limit) {
            when (input[p]) {
                '\t', '\n', '\u000C', '\r', ' ' -> {
                    p++
                }
                else -> {
                    return p
                }
            }
        }
        return limit
    }

    /**
     * Returns one past the last non-whitespace character, or pos if the range is all whitespace,
     * so the result is never below pos.
     */
    private fun skipTrailingAsciiWhitespace(input: String, pos: Int, limit: Int): Int {
        // p never goes below pos
        var p = limit - 1
        while (p >= pos) {
            when (input[p]) {
                '\t', '\n', '\u000C', '\r', ' ' -> {
                    p--
                }
                else -> {
                    return p + 1
                }
            }
        }
        return pos
    }

    /**
     * Frees the slot of the finished URL, then starts the oldest HIGH task, else the oldest
     * MIDDLE, else the oldest other task.
     */
    @Synchronized
    private fun startNextTask(url: String) {
        requestQueue.remove(url)
        var task: FileTransferTask? = null
        try {
            task = if (waitingQueueHighPri.isNotEmpty()) waitingQueueHighPri.removeAt(0)
            else if (waitingQueuePriority.isNotEmpty()) waitingQueuePriority.removeAt(0)
            else waitingQueue.removeAt(0)
            // startDownLoad can throw for a task whose isContinuing is null. That failure is
            // reported through onError with the task's URL.
            startDownLoad(task)
        } catch (throwable: Throwable) {
            KLog.e(TAG, throwable.message ?: "")
            task?.downloadInfo?.let { callback.onError(it.url, throwable.message ?: "") }
        }
    }

    /**
     * cancel download task
     *
     * @param task
     */
    @Synchronized
    fun cancelTask(task: FileTransferTask?): Boolean {
        if (task != null) {
            waitingQueue.remove(task)
            waitingQueuePriority.remove(task)
            waitingQueueHighPri.remove(task)
            val call = requestQueue[task.url]
            call?.cancel()
            // Removing the entry here frees the slot right away, so a new startDownLoad can run
            // before the cancelled call's callback fires.
            requestQueue.remove(task.url)
            return true
        }
        return false
    }

    /**
     * Deletes savePath/fileName.tmp only when it is a regular file, discarding any progress a
     * resumed download would reuse.
     */
    fun deleteTempFile(savePath: String, fileName: String) {
        val path = savePath + File.separator + fileName
        val uploadFile = File(path + TMP)
        if (uploadFile.exists() && uploadFile.isFile) {
            uploadFile.delete()
        }
    }

    /**
     * start download task
     *
     * @param task
     */
    @Synchronized
    fun startDownLoad(task: FileTransferTask?): Boolean {
        if (task != null) {
            val info = task.downloadInfo

            if (info != null) {
                // 开始下载

                if (requestQueue.size >= SAME_TIME_LOAD) {
                    when (info.priority) {
                        Prioritylevel.MIDDLE -> waitingQueuePriority
                        Prioritylevel.HIGH -> waitingQueueHighPri
                        else -> waitingQueue
                    }.add(task)
                } else {
                    KLog.d(TAG, "start task ====== ")
                    when (info.isContinuing) {
                        // A null flag throws to the caller instead of choosing a download mode.
                        null -> throw NullPointerException()
                        false -> {
                            KLog.d(TAG, "start download--------" + info.isContinuing)
                            downloadRequest(info)
                        }
                        else -> {
                            downloadContinueRequest(info)
                        }
                    }
                }
                return true
            }
        }
        return false

    }


}
