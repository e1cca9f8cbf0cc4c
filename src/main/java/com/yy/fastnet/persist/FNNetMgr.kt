/*
 * Sends one HTTP request through a Cronet engine off the caller's thread and hands the response
 * body or error text to a callback. sendReq queues the work on the shared networking executor.
 * sendReqInternal opens the connection, adds a trace header, can attach a metrics listener, and
 * applies the headers, method and body. It then reads the stream that matches the status code
 * through read. Any exception is logged and reported to the callback as code -1.
 */
package com.yy.fastnet.persist

import com.yy.fastnet.FastNet
import com.yy.fastnet.interceptor.CronetNetworkingModule
import com.yy.fastnet.util.Util
import tv.athena.klog.logger.KLog
import org.chromium.net.CronetEngine
import org.chromium.net.urlconnection.CronetHttpURLConnection
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class FNNetMgr(private val engine: CronetEngine) {

    companion object {
        private const val TAG = "FNNetMgr"
    }

    /**
     * Collects the whole stream as UTF-8 text and ends every line with '\n', so a body of "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives an empty string.
     */
    @Throws(IOException::class)
    private fun read(stream: InputStream): String {
        BufferedReader(InputStreamReader(stream, "UTF-8")).run {
            return buildString {
                var len: String?
                do {
                    len = readLine()
                    if (len == null) break;
                    append(len)
                    append('\n')
                } while (true)
            }
        }
    }

    private fun sendReqInternal(url: String, params: String?, method: RequestMethod, headers: Map<String, String>?, metrics: Boolean, callback: NetCallBack?) {
        var conn: HttpURLConnection? = null
        try {
            with(URL(url)) {
                (engine.openConnection(this) as? CronetHttpURLConnection)?.apply {
                    conn = this
                    // Only the read timeout is set. A read that stalls for 5000 ms throws, lands
                    // in the catch block and is reported as code -1.
                    readTimeout = 5000
                    instanceFollowRedirects = true
                    val traceid = Util.traceid()
                    // The trace pair is used as header name and value, and the same value keys the
                    // metrics listener below, so the log line, the request header and its metrics
                    // share one id.
                    addRequestProperty(traceid.first, traceid.second)
                    KLog.logInfo(TAG, "Req ${this@with.path}, $traceid")
                    if (metrics) {
                        requestFinishedListener = FastNet.requestFinishListenerWrap(traceid.second, FastNet.getMetricsListener())
                    }
                    headers?.forEach {
                        addRequestProperty(it.key, it.value)
                    }
                    requestMethod = method.name
                    if (method == RequestMethod.POST) {
                        doOutput = true
                    }
                    // A non-null body is written as UTF-8 bytes and closed before connect(), and
                    // doOutput is switched on only for POST.
                    params?.let {
                        outputStream?.run {
                            write(it.toByteArray())
                            flush()
                            close()
                        }
                    }
                    connect()
                    callback?.apply {
                        // Only status 200 counts as success. Any other code, including other 2xx
                        // codes, goes to onFail with the error stream text or an empty string.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream?.run {
                                onSuccess(read(this))
                            } ?: onSuccess("")
                        } else {
                            errorStream?.run {
                                onFail(responseCode, read(this))
                            } ?: onFail(responseCode, "")
                        }
                    }
                    // Only the stream that was read is closed: inputStream throws for a code of
                    // 400 and above, which would report the failure a second time as -1.
                    (if (responseCode == HttpURLConnection.HTTP_OK) inputStream else errorStream)?.close()
                }
            }
        } catch (e: Exception) {
            KLog.logInfo(TAG, "sendReqInternal url=$url failed! $e")
            conn?.disconnect()
            callback?.onFail(-1, "sendReqInternal exception: $e")
        }
    }

    fun sendReq(url: String, params: String?, method: RequestMethod, headers: Map<String, String>?, metrics: Boolean, callback: NetCallBack?) {
        // The callback therefore runs on the executor's thread, not the caller's.
        CronetNetworkingModule.getExecutor().execute {
            sendReqInternal(url, params, method, headers, metrics, callback)
        }
    }
}
