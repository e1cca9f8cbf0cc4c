/*
 * Sends OkHttp requests through the shared Cronet engine by copying each request onto a
 * CronetHttpURLConnection and turning the reply back into an OkHttp Response. The request falls
 * back to the rest of the OkHttp chain when there is no engine, when the host is filtered out, for
 * WebSocket upgrades, on a Cronet NetworkException and for codes 300..310. Proxy mode is chosen
 * for https hosts that FNProxy has an IP hash for. It rewrites the URL to a dispatch URL and
 * carries the real host, port and path in fast-net-* headers. It also falls back on any non-200
 * reply and starts a ping after a 200.
 */
package com.yy.fastnet.interceptor

import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNPingTask
import com.yy.fastnet.persist.FNProxy
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okio.BufferedSource
import okio.Okio
import org.chromium.net.NetworkException
import org.chromium.net.urlconnection.CronetHttpURLConnection
import tv.athena.klog.logger.KLog
import java.io.IOException

class QuicInterceptor : Interceptor {

    private val TAG: String = "FastNet-QuicInterceptor"

    private fun isWebSocketRequest(request: Request): Boolean {
        val upgrade = request.header("Upgrade")
        // Case-sensitive match, so an Upgrade value of "WebSocket" is not treated as a WebSocket
        // request.
        return upgrade != null && "websocket" == upgrade
    }

    private fun priorityConfig(connection: CronetHttpURLConnection, host: String) {
        connection.setHasPriority(EnvVar.isRequestPriorityEnable)
        connection.setPriority(EnvVar.getPriority(host))
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val cronetEngine = FastNet.getCronetEngine()
        if (cronetEngine != null) {
            val url = request.url().url()
            // A null initConfig or a false flag skips host filtering entirely.
            if (EnvVar.initConfig?.enableHostWhiteList == true) {
                // 请求的Host在默认白名单
                val isContained: Boolean = !EnvVar.acceptableHostList.contains(url.host)
                if (isContained) {
                    KLog.logInfo(TAG, "fallback to ok, for not contain url=${request.url()}")
                    return chain.proceed(request)
                }
            }

            // 针对WebSocket不拦截
            if ( isWebSocketRequest( request ) ) {
                KLog.logInfo( TAG, "fallback to ok, for is a websocket request." )
                return chain.proceed( request )
            }
            val traceId = request.headers().get( "x-traceid" )
            KLog.logInfo(TAG, "x-traceid: $traceId enableHostWhiteList: ${ EnvVar.initConfig?.enableHostWhiteList}" )

            var fnInterceptor: Boolean

            val hostIpHash = FNProxy.Config.getHostIpHash(url.host)
            // Both conditions are required: an http URL with a known hash still takes the plain
            // Cronet path.
            if ("https" == url.protocol && hostIpHash != null ) {
                fnInterceptor = true
            } else {
                fnInterceptor = false
            }
            KLog.logInfo(TAG, "fnInterceptor=$fnInterceptor, url=${request.url()}")

            // For example, path "/a" with query "x=1" gives "/a?x=1", and a null or empty query
            // gives "/a".
            val uri = if (TextUtils.isEmpty(url.query)) url.path else "${url.path}?${url.query}"
            val fastNetUrl = if (fnInterceptor) FNProxy.Config.getProxyDispatchURL(uri, request.tag()?.toString() ?: "") else url

            val cronetConnection = cronetEngine.openConnection(fastNetUrl) as CronetHttpURLConnection
            // Each value of a multi-valued header is added separately, so all of them are sent.
            for (header in request.headers().names()) {
                for (value in request.headers().values(header)) {
                    cronetConnection.addRequestProperty(header, value)
                }
            }

            priorityConfig(cronetConnection, url.host)

            if (fnInterceptor) {
                cronetConnection.addRequestProperty("fast-net-domain", url.host)
                cronetConnection.addRequestProperty(
                    "fast-net-port",
                    "${if (url.port <= 0) url.defaultPort else url.port}"
                )
                cronetConnection.addRequestProperty("fast-net-uri", uri)
                cronetConnection.addRequestProperty("fast-net-hs", hostIpHash?.hs)
                cronetConnection.addRequestProperty("fast-net-ips", hostIpHash?.ips)
                cronetConnection.addRequestProperty("fast-net-ignore-broken", if (FNProxy.Config.ignoreAltBroken()) "true" else "false")
                KLog.logInfo(TAG, "ipHash: ${hostIpHash?.hs}, ${hostIpHash?.ips})")
            } else if (EnvVar.initConfig?.enableForceNewSession == true) {
                val ipv6Random = CronetUtil.getIpv6HostRandom(url.host)
                KLog.logInfo(TAG, "ipv6Random: $ipv6Random")
                if (ipv6Random != 0L) {
                    cronetConnection.addRequestProperty("fast-net-hs", ipv6Random.toString())
                }
            }

            cronetConnection.setRequestMethod(request.method())
            // In proxy mode the listener is wrapped again with the original URL, not the dispatch
            // URL.
            cronetConnection.setRequestFinishedListener(
                if (fnInterceptor) FNProxy.Config.wrap(
                    request.url().toString(),
                    FastNet.requestFinishListenerWrap(traceId,CronetNetworkingModule.getListener())
                ) else FastNet.requestFinishListenerWrap(traceId,CronetNetworkingModule.getListener())
            )
            cronetConnection.setRetryCount( EnvVar.retryCount )

            val requestBody = request.body()
            requestBody?.let {
                val mediaType = it.contentType()
                // setRequestProperty replaces any Content-Type or Content-Length already copied
                // from the request headers.
                mediaType?.let {type-> cronetConnection.setRequestProperty("Content-Type", type.toString()) }

                // -1 is an unknown length: no Content-Length is sent then.
                if (it.contentLength() >= 0) {
                    cronetConnection.setRequestProperty("Content-Length", it.contentLength().toString())
                }
                cronetConnection.setDoOutput(true)
                cronetConnection.setReadTimeout(5 * 1000)
                // The whole body is written and both streams are closed before getResponseCode is
                // called below.
                val os = cronetConnection.getOutputStream()
                val bufferedSink = Okio.buffer(Okio.sink(os))
                it.writeTo(bufferedSink)
                bufferedSink.flush()
                os.flush()
                bufferedSink.close()
                os.close()
            }

            // A bodyless POST is still marked for output.
            if(cronetConnection.getRequestMethod() == "POST") {
                cronetConnection.setDoOutput(true)
            }
            cronetConnection.setReadTimeout(5 * 1000)

            var has_exception = false
            // Stays -1 when the call throws, which the check below treats as a fallback.
            var response_code = -1
            try {
                // Only NetworkException is caught; any other IOException propagates out of
                // intercept.
                response_code = cronetConnection.getResponseCode()
            } catch (e: NetworkException) {
                has_exception = true
                KLog.logInfo(TAG, "responseCode exception, error code: ${e.errorCode}")
            }

            KLog.logInfo(TAG, "x-traceid: $traceId has_exception=$has_exception statusCode=$response_code")

            // The same request is then sent again over OkHttp: a 302, for example, falls back,
            // while 311 is returned as is.
            if (response_code in 300..310 || has_exception) {
                KLog.logInfo(TAG, "cronet exception, fallback, url=${request.url()}")
                cronetConnection.disconnect()
                return chain.proceed(request)
            }

            if (fnInterceptor) {
                // The proxy path accepts exactly 200, so even a 204 falls back.
                if (response_code != 200) {
                    KLog.logInfo(TAG, "proxy dispatch, fallback, url=${request.url()}")
                    cronetConnection.disconnect()
                    return chain.proceed(request)
                } else if (hostIpHash != null) {
                    FastNet.getProxy()?.startPing(FNPingTask.Level.MIDDLE, hostIpHash)
                }
            }

            val responseBuilder = Response.Builder()
            responseBuilder.sentRequestAtMillis(System.currentTimeMillis())

            responseBuilder.request(request)
            // Every response served by Cronet is labelled QUIC, whether or not it came from the
            // proxy.
            responseBuilder.protocol(Protocol.QUIC)
            responseBuilder.code(response_code)
            responseBuilder.message(cronetConnection.getResponseMessage() ?: "")
            val headerList = cronetConnection.getHeaderFields()
            val headerBuilder = headerList.entries.iterator()
            while (headerBuilder.hasNext()) {
                val header = headerBuilder.next() as kotlin.collections.MutableMap.MutableEntry<String, List<String>>
                for (headerValue in header.value) {
                    responseBuilder.addHeader(header.key, headerValue)
                }
            }

            // Responses outside 200..399 deliver their body through the error stream
            var connectionStream =
                if (response_code in 200..399) cronetConnection.inputStream else cronetConnection.errorStream
            val bufferedSource: BufferedSource = Okio.buffer(Okio.source(connectionStream))
            // The map lookup uses this exact key; the first value becomes the body's content type,
            // or null when the header is absent.
            var contentType = headerList["Content-Type"]
            // A length of -1 marks the body length as unknown, so the body is read until the
            // stream ends.
            responseBuilder.body(RealResponseBody(contentType?.first(), -1L, bufferedSource))
            responseBuilder.receivedResponseAtMillis(System.currentTimeMillis())
            return responseBuilder.build()
        } else {
            // With no engine the request is handled by OkHttp alone.
            return chain.proceed(request)
        }
    }
}
