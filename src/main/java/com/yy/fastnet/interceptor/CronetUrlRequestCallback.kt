/*
 * Cronet runs these callbacks on its own executor while the OkHttp call thread sits in
 * waitForDone, and the latch hands responseInfo, error and the body bytes across. A request moves
 * from the first response to a read loop that reuses one buffer, then to exactly one terminal
 * callback. The blocked thread then turns the state into an OkHttp Response or throws.
 */
package com.yy.fastnet.interceptor

import okhttp3.Call
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * Collects one Cronet UrlRequest into an OkHttp Response for FastCronetInterceptor. The body is
 * read whole into memory; waitForDone blocks until the request has succeeded, failed or been
 * canceled.
 */
class CronetUrlRequestCallback(private val request: Request, private val call: Call) : UrlRequest.Callback() {

    /**
     * Counted down once by the terminal callback. Returning from await also makes that thread's
     * writes to the fields below visible here.
     */
    private val done = CountDownLatch(1)
    private val body = ByteArrayOutputStream()
    private var responseInfo: UrlResponseInfo? = null
    private var error: IOException? = null

    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
        // Every redirect is followed, so the Response carries the final hop's status and headers.
        request.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        responseInfo = info
        // One direct buffer is allocated per request and reused by every later read.
        request.read(ByteBuffer.allocateDirect(BUFFER_SIZE))
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        // Cronet leaves position after the bytes it wrote. flip makes remaining() that count, e.g.
        // 1200 of 32768, and clear below gives the next read the whole buffer again.
        byteBuffer.flip()
        val bytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(bytes)
        body.write(bytes)
        byteBuffer.clear()
        // Each read asks for the next chunk, and the loop ends when Cronet calls onSucceeded
        // instead.
        request.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        // Replaces the info from onResponseStarted with the final one.
        responseInfo = info
        done.countDown()
    }

    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
        this.error = error
        done.countDown()
    }

    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
        error = IOException("Cronet request canceled: ${this.request.url()}")
        done.countDown()
    }

    @Throws(IOException::class)
    fun waitForDone(): Response {
        try {
            done.await()
        } catch (e: InterruptedException) {
            // An interrupt cancels the OkHttp call and is rethrown as an IOException, keeping the
            // cause.
            call.cancel()
            throw IOException("interrupted while waiting for ${request.url()}", e)
        }
        // A failure or cancel is thrown even if a response had already started and bytes were
        // read.
        error?.let { throw it }
        val info = responseInfo ?: throw IOException("no response for ${request.url()}")
        val headers = Headers.Builder()
        for (header in info.allHeadersAsList) {
            headers.add(header.key, header.value)
        }
        val contentType = info.allHeaders["Content-Type"]?.firstOrNull()
        val protocol = try {
            // Protocol.get throws for a name OkHttp does not list, and the response is then
            // labeled QUIC.
            Protocol.get(info.negotiatedProtocol)
        } catch (e: IOException) {
            Protocol.QUIC
        }
        return Response.Builder()
            .request(request)
            .protocol(protocol)
            .code(info.httpStatusCode)
            .message(info.httpStatusText ?: "")
            .headers(headers.build())
            .body(ResponseBody.create(contentType?.let { MediaType.parse(it) }, body.toByteArray()))
            .build()
    }

    companion object {
        /**
         * 32 * 1024 = 32768 bytes per read.
         */
        private const val BUFFER_SIZE = 32 * 1024
    }
}
