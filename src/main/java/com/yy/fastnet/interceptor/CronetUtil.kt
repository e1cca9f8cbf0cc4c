/*
 * Builds Cronet engines and turns OkHttp requests into Cronet requests, and can install a Cronet
 * host resolver that answers from HttpDNS (GSLB) results. Addresses come from HttpDnsService
 * through getIP or the two dnsResultInfo2* converters, wait in gslbLocalCache, and
 * pushInetAddressToCronet copies them into the engine's host cache for port 443 and then empties
 * that cache. The two maps are shared process-wide and each is guarded by its own read/write lock.
 * FLAG_HOST_RESOLVER is set by constructCronetEngine, and until it is set a push does nothing, so
 * the engine must be built before pushes take effect. The expected order is
 * constructNormalCronetEngineBuilder, then constructCronetEngine, then later async prefetches via
 * preBatchGetIPSByGSLB.
 */
package com.yy.fastnet.interceptor

import android.content.Context
import android.text.TextUtils
import com.yy.gslb.DnsResult
import com.yy.gslb.HttpDnsService
import com.yy.gslb.network.IpVersionController
import com.yy.gslb.network.NetworkStatus
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNProxy
import com.yy.fastnet.util.NetworkUtils
import com.yy.fastnet.util.Util
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.HostResolveCompletionCallback
import org.chromium.net.ICronetHostResolverDelegate
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest
import org.json.JSONObject
import tv.athena.klog.logger.KLog

object CronetUtil {
    private const val TAG = "FastNet-CronetUtil"
    /**
     * Starts true; lookup flips it with getAndSet(false), so only the first cache miss in lookup
     * starts a batch prefetch.
     */
    internal val onceSyncGsbl = AtomicBoolean(true)
    /**
     * Host to addresses waiting to be pushed into Cronet; refilled by cacheHostInetAddress and
     * emptied after every push.
     */
    internal var gslbLocalCache = HashMap<String, List<InetAddress>>(20)
    /**
     * Host to the wall-clock millis stamped by putIpv6HostRandom when its addresses reached
     * Cronet; read back by getIpv6HostRandom.
     */
    internal var ipv6HostRandom = HashMap<String, Long>(20)
    internal val rwGslbLocalCacheLock = ReentrantReadWriteLock()
    internal val rGslbLocalCacheLock = rwGslbLocalCacheLock.readLock()
    internal val wGslbLocalCacheLock = rwGslbLocalCacheLock.writeLock()
    internal val rwHostRandomLock = ReentrantReadWriteLock()
    internal val rHostRandomLock = rwHostRandomLock.readLock()
    internal val wHostRandomLock = rwHostRandomLock.writeLock()

    /**
     * Called once on the freshly built engine in constructCronetEngine; the body is empty.
     */
    private fun configEngine(engine: ExperimentalCronetEngine) {
        // 预留的引擎配置入口，目前不做额外配置
    }

    /**
     * Set true only in constructCronetEngine when a host resolver is installed;
     * pushInetAddressToCronet returns early while it is false.
     */
    internal var FLAG_HOST_RESOLVER: Boolean = false

    /**
     * The write lock is reentrant, so pushInetAddressToCronet can call this while it already holds
     * the same lock.
     */
    internal fun clearHostInetAddressCache() {
        wGslbLocalCacheLock.withLock {
            gslbLocalCache.clear()
        }
    }

    /**
     * A null or empty list is ignored, so an earlier entry for the host stays; a non-empty list
     * replaces it.
     */
    internal fun cacheHostInetAddress(hostName: String, inetAddresses: List<InetAddress>?) {
        inetAddresses?.let {
            wGslbLocalCacheLock.withLock {
                if (!it.isEmpty()) {
                    gslbLocalCache[hostName] = it
                }
            }
        }
    }

    /**
     * Picks addresses by network status and the black/white lists. Example: status 3, host
     * whitelisted, supportIPV6 true gives the v6 addresses first and the v4 ones after them. A
     * blacklisted host yields an empty list because the fallback below also excludes it.
     */
    private fun dnsResultInfo2InetAddress(hostName: String, dnsResult: DnsResult): MutableList<InetAddress> {
        val inetAddressList = ArrayList<InetAddress>()
        val ipVersionController = IpVersionController.getInstance()
        val ipVersion = ipVersionController.getIpVersion()
        val localStatus = NetworkStatus.getInstanceClone()
        KLog.logInfo(
            TAG,
            "IPVersion: $ipVersion, status: " + localStatus.getStatus()
        )
        var addrs: Array<String>? = null

        when (NetworkStatus.getInstanceClone().status) {

            // A host that is neither blacklisted nor whitelisted gets nothing in this branch, so
            // only the fallback below can fill the list.
            1 -> {
                //v4
                if (EnvVar.inBlackList(hostName)) {
                    KLog.logInfo(
                        TAG,
                        "hostname $hostName in gslb blackList, use local dns instead"
                    )
                } else if (EnvVar.inWhiteList(hostName)) {
                    addrs = dnsResult.mIpsV4
                    inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
                }
            }

            // Status 2 ignores both lists and the supportIPV6 flag.
            2 -> {
                //v6
                addrs = dnsResult.mIpsV6
                inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
            }

            3 -> {
                //双栈黑名单
                if (EnvVar.inBlackList(hostName)) {
                    KLog.logInfo(
                        TAG,
                        "hostname $hostName in gslb blackList, use local dns instead"
                    )
                } else if (EnvVar.inWhiteList(hostName)) {
                    //v6
                    if (EnvVar.supportIPV6) {
                        addrs = dnsResult.mIpsV6
                        inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
                    }

                    //v4
                    addrs = dnsResult.mIpsV4
                    inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
                }
            }

            else -> {
                KLog.logError(
                    TAG,
                    "undesirable error detect FastNetStackCheck.currentNetStack NONE"
                )
            }
        }
        // Fallback to mIps only when no address was picked. Example: status 1, whitelisted host
        // with an empty mIpsV4 gets mIps. For status 2 this needs the host to be whitelisted.
        if (inetAddressList.isEmpty() && EnvVar.inWhiteList(hostName) && !EnvVar.inBlackList(hostName)) {
            addrs = dnsResult.mIps
            inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
        }
        return inetAddressList
    }

    /**
     * 忽略黑白名单，按当前网络栈返回IP
     */
    internal fun dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsResult: DnsResult): MutableList<InetAddress> {
        // Same status handling without list checks and without the mIps fallback. Status 2 without
        // IPv6 support returns an empty list at once.
        val inetAddressList = ArrayList<InetAddress>()
        var addrs: Array<String>? = null
        val localStatus = NetworkStatus.getInstanceClone()
        val cStatus = localStatus.status
        when (cStatus) {
            2 -> {
                if (EnvVar.supportIPV6) {
                    //v6
                    addrs = dnsResult.mIpsV6
                    inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
                } else {
                    return inetAddressList
                }
            }

            1 -> {
                addrs = dnsResult.mIpsV4
                inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
            }

            // v6 addresses, when supported, come before the v4 ones, which fixes their order in
            // the result.
            3 -> {
                if (EnvVar.supportIPV6) {
                    //v6
                    addrs = dnsResult.mIpsV6
                    inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
                }
                // v4
                addrs = dnsResult.mIpsV4
                inetAddressList.addAll(Util.textualIp2InetAddress(addrs.asList()))
            }

            else -> {
                KLog.logError(
                    TAG,
                    "undesirable error detect FastNetStackCheck.currentNetStack NONE"
                )
            }
        }

        return inetAddressList
    }

    /**
     * Uses only the HttpDNS cached result and makes no network request. Returns null when the
     * service is null, otherwise a list that may be empty.
     */
    internal fun getIP(hostName: String, httpDnsService: HttpDnsService?): List<InetAddress>? {
        if (httpDnsService != null) {
            val dnsResult = httpDnsService.getCachedDnsResult(hostName)
            KLog.logInfo(
                TAG,
                "GSLB return : " + Arrays.toString(dnsResult.mIps) + ", " + Arrays.toString(
                    dnsResult.mIpsV4
                ) + ", " + Arrays.toString(dnsResult.mIpsV6)
            )
            val inetAddresses = dnsResultInfo2InetAddress(hostName, dnsResult)
            KLog.logInfo(TAG, "used by cronet : " + inetAddresses)
            return inetAddresses
        }
        return null
    }

    /**
     * Every cached host goes to Cronet with port 443 and is stamped in ipv6HostRandom, then the
     * cache is cleared. Holding the write lock for the whole loop and the clear keeps
     * cacheHostInetAddress from adding an entry between the copy and the clear, which would lose
     * it unpushed.
     */
    internal fun pushInetAddressToCronet() {
        KLog.logInfo(TAG, "pushInetAddressToCronet FLAG_HOST_RESOLVER: $FLAG_HOST_RESOLVER")
        if (!FLAG_HOST_RESOLVER) {
            return
        }
        // With no engine yet, the entries stay cached for a later push.
        val cronetEngine = CronetNetworkingModule.getCronetEngine() ?: return
        wGslbLocalCacheLock.withLock {
            gslbLocalCache.forEach { map ->
                cronetEngine.setHostCache(map.key, map.value, 443)
                putIpv6HostRandom(map.key)
            }
            clearHostInetAddressCache()
        }
    }

    /**
     * Only when GSLB is enabled. Each network change starts a coroutine that waits 2 seconds, then
     * re-runs the prefetch with sync=true for the acceptable hosts if the network is up.
     */
    private fun updateIpsOnNetwrokUpdate(context: Context) {
        KLog.logInfo(TAG, "updateIpsOnNetwrokUpdate")
        if (!EnvVar.enableGslb) {
            return
        }
        NetworkUtils.addListenerList(object : NetworkUtils.NetworkUpdateListener {
            override fun networkUpdate() {
                GlobalScope.launch {
                    delay(2 * 1000)
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        KLog.logInfo(TAG, "Network is available!")
                        preBatchGetIPSByGSLB(EnvVar.acceptableHostList, true)
                    } else {
                        KLog.logInfo(TAG, "Network is unavailable!")
                    }
                }
            }

        })
    }

    /**
     * URL, method, headers and body are copied onto the Cronet builder. The body is written fully
     * into memory and uploaded from a byte array on the given executor.
     */
    @Throws(IOException::class)
    fun buildRequest(
        cronetEngine: ExperimentalCronetEngine, request: Request,
        executorService: ExecutorService, callback: UrlRequest.Callback, retryCount: Int,
        listener: RequestFinishedInfo.Listener?
    ): UrlRequest {
        val builder: ExperimentalUrlRequest.Builder = cronetEngine.newUrlRequestBuilder(
            request.url().toString(),
            callback, executorService
        )

        builder.setHttpMethod(request.method())

        // Request headers
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            builder.addHeader(headers.name(i), headers.value(i))
        }

        // Request body (if present)
        val body: RequestBody? = request.body()
        if (body != null) {
            body.contentType()?.let {
                // The body's content type is added as a header in addition to the request's own
                // headers.
                builder.addHeader("Content-Type", it.toString())
            }
            val buffer = Buffer()
            body.writeTo(buffer)
            builder.setUploadDataProvider(
                UploadDataProviders.create(buffer.readByteArray()),
                executorService
            )
        }

        builder.setRequestFinishedListener(listener)

        // Priority is looked up per host of the request URL.
        builder.setHasPriority(EnvVar.isRequestPriorityEnable)
        builder.setPriority(
            EnvVar.getPriority(
                request.url().url().host
            )
        )
        // -1 leaves the builder's default retry count unchanged.
        if (retryCount != -1) {
            builder.setRetryCnt(retryCount)
        }

        return builder.build()
    }


    /**
     * 构造CronetEngine:
     * 1. 添加hostResolve返回HttpDNS的结果
     * 2. 本地无结果时异步进行HttpDNS请求
     */
    fun constructCronetEngine(
        context: Context,
        enableGslb: Boolean,
        forceInit: Boolean,
        builder: ExperimentalCronetEngine.Builder
    ): ExperimentalCronetEngine {
        // The resolver is installed when any of the three flags is true, but it only answers from
        // HttpDNS when enableGslb is true and the service exists. Otherwise lookup returns null
        // without using the callback.
        if (FNProxy.Config.isEnable || enableGslb || forceInit) {
            FLAG_HOST_RESOLVER = true
            // Captured only for the log line in lookup.
            val enableFastnet = FNProxy.Config.isEnable
            builder.setHostResolver(object : ICronetHostResolverDelegate() {
                override fun lookup(
                    hostname: String, dnsOptMaxTime: Long, dnsiMaxTime: Long,
                    callback: HostResolveCompletionCallback
                ): List<InetAddress>? {
                    KLog.logInfo(
                        TAG,
                        "lookup hostName=$hostname enableGslb=$enableGslb enableFastnet: $enableFastnet"
                    )

                    // 优先使用HttpDns
                    if (enableGslb && HttpDnsService.getInstance() != null) {
                        val ips = getIP(hostname, HttpDnsService.getInstance())
                        KLog.logInfo(
                            TAG,
                            "lookup gslb hostName=$hostname, local cache ipList=$ips"
                        )
                        // On a cache miss the result comes later through the callback. An async
                        // full HttpDNS query ignores the black/white lists and reports only a
                        // non-empty list, or onError(-1) if it throws. lookup itself returns null.
                        if (ips!!.isEmpty()) {
                            GlobalScope.async {
                                try {
                                    val dnsResult = HttpDnsService.getInstance().getDnsResult(hostname)
                                    var hostAddresses = dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsResult)
                                    KLog.logInfo(TAG, "lookup gslb hostName=$hostname, async ipList=$hostAddresses")
                                    if (!hostAddresses.isEmpty()) {
                                        callback.onSucces(hostAddresses)
                                        putIpv6HostRandom(hostname)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback.onError(-1)
                                }
                            }
                            // Also on the first miss only, a batch prefetch starts, so later
                            // lookups and pushes find cached addresses.
                            if (onceSyncGsbl.getAndSet(false)) {
                                preBatchGetIPSByGSLB(
                                    EnvVar.acceptableHostList,
                                    true
                                )
                            }
                            return null
                        }
                        // On a cache hit the same list is both passed to the callback and
                        // returned.
                        callback.onSucces(ips)
                        return ips
                    }
                    return null
                }
            })
            // The application context is used because the listener lives as long as the
            // registration.
            updateIpsOnNetwrokUpdate(context.applicationContext)
        }
        KLog.logDebug(TAG, "flag_host_resolver=" + FLAG_HOST_RESOLVER)

        // The engine is built first, then passed to configEngine.
        val iCronetEngine = builder.build()
        configEngine(iCronetEngine)
        return iCronetEngine
    }


    @Suppress("DEPRECATION")
    fun constructNormalCronetEngineBuilder(
        context: Context, enableGslb: Boolean,
        config: FastNet.Config
    ): ExperimentalCronetEngine.Builder {
        // Enables HTTP/2, the engine's own GSLB flag and the quality estimator, and permits
        // FNProxy.Config.FN_IP.
        val builder = ExperimentalCronetEngine.Builder(context)

        builder.enableHttp2(true)
            .enableGslb(enableGslb)  // without a custom host resolver
            .enableNetworkQualityEstimator(config.m_enableNetworkQualityEstimator)
            .addPermittedHosts(listOf(FNProxy.Config.FN_IP))
        // Disk cache of 10 * 1024 * 1024 = 10485760 bytes under cacheDir/cronet-cache. If this
        // throws, the stack trace is printed and the builder is returned without a storage path.
        try {
            //使用内部缓存
            val cachePathDir = File(context.cacheDir, "cronet-cache")
            // 创建文件夹
            cachePathDir.mkdirs()
            builder.setStoragePath(cachePathDir.absolutePath).enableHttpCache(
                CronetEngine.Builder.HTTP_CACHE_DISK,
                10 * 1024 * 1024L
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        KLog.logInfo(
            TAG,
            "enableGslb: $enableGslb," +
                    "enableNetworkQualityEstimator: ${config.m_enableNetworkQualityEstimator}"
        )
        // All QUIC settings, including the experimental options below, apply only when QUIC is
        // enabled.
        if (config.m_enableQuic) {
            KLog.logInfo(
                TAG,
                "enableQuic: " + config.m_enableQuic + ", " +
                        "enablePersistQuic: " + config.m_enablePersistQuic + ", " +
                        "quickHints: " + config.m_quickHints
            )
            builder.enableQuic(config.m_enableQuic)
            for (quickHintItem in config.m_quickHints) {
                builder.addQuicHint(
                    quickHintItem.host, quickHintItem.port, quickHintItem.alternatePort
                )
            }
            // Two fixed hosts are hinted at port 443 in addition to the configured hints.
            if (config.m_enablePersistQuic) {
                builder.addQuicHint("fasttest04.yy.com", 443, 443)
                builder.addQuicHint("fastnet.yy.com", 443, 443)
            }

            //设置quic版本号
            if (config.m_quicProtocolVersions.isNotEmpty()) {
                var quicVersionJSON = JSONObject()
                quicVersionJSON.put("quic_version", config.m_quicProtocolVersions)
                if (!TextUtils.isEmpty(config.quicCongestionAlgorith)) {
                    quicVersionJSON.put("client_connection_options", config.quicCongestionAlgorith)
                }

                var sslKey = ""
                if (config.m_enableSSLKeyLogFile) {
                    val f = File(context.externalCacheDir, "ssl_key_log.txt")
                    KLog.logInfo(TAG, "ssl_key_log_file " + f.absolutePath)
                    sslKey = f.absolutePath
                }
                // Wraps the inner object under the "QUIC" key. The key log path sits beside it at
                // the top level, not inside it.
                quicVersionJSON = JSONObject().put("QUIC", quicVersionJSON)
                if (sslKey.isNotEmpty()) {
                    // 无论debug还是release都可以开启
                    quicVersionJSON.put("ssl_key_log_file", sslKey)
                }
                builder.setExperimentalOptions(quicVersionJSON.toString())
                KLog.logInfo(TAG, "quic params: $quicVersionJSON")
            }
        }

        return builder
    }

    /**
     * Returns 0 when an init config exists with enableForceNewSession false, and also when the
     * host has no stamp. A null config counts as enabled.
     */
    fun getIpv6HostRandom(host: String): Long {
        val cFastNetInit = EnvVar.initConfig
        if (cFastNetInit != null && !cFastNetInit.enableForceNewSession) {
            return 0
        }
        rHostRandomLock.withLock {
            return if (ipv6HostRandom.containsKey(host)) {
                ipv6HostRandom[host]!!
            } else {
                0
            }
        }
    }

    /**
     * Gated the same way as the getter; each call overwrites the host's stamp with the current
     * millis.
     */
    fun putIpv6HostRandom(host: String) {
        val cFastNetInit = EnvVar.initConfig
        if (cFastNetInit != null && !cFastNetInit.enableForceNewSession) {
            return
        }
        wHostRandomLock.withLock {
            ipv6HostRandom[host] = System.currentTimeMillis()
        }
    }

    /**
     * 进行优选
     * sync:本地缓存无结果时是否同步请求HttpDNS
     */
    fun preBatchGetIPSByGSLB(hostsList: HashSet<String>, sync: Boolean) {
        KLog.logInfo(
            TAG,
            "preBatchGetIPSByGSLB enableGslb: ${EnvVar.enableGslb} sync=$sync"
        )
        if (!EnvVar.enableGslb) {
            return
        }
        GlobalScope.async {
            // 先清除
            clearHostInetAddressCache()
            hostsList.forEach { hostName ->
                val ips = getIP(hostName, EnvVar.httpDnsService)
                KLog.logInfo(TAG, "preBatchGetIPSByGSLB hostName=$hostName, local cache ipList=$ips")
                if (ips == null || ips.isEmpty()) {
                    // With sync false, a host with no cached result is simply skipped.
                    if (sync) {
                        try {
                            val dnsResult = EnvVar.httpDnsService.getDnsResult(hostName)
                            val hostAddresses = dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsResult)
                            KLog.logInfo(TAG, "preBatchGetIPSByGSLB hostName=$hostName, sync ipList=$hostAddresses")
                            cacheHostInetAddress(hostName, hostAddresses)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    cacheHostInetAddress(hostName, ips)
                }
                // Pushes after each host, so each push carries at most the entry just cached, and
                // the flag and engine checks run once per host.
                pushInetAddressToCronet()
            }
        }
    }
}
