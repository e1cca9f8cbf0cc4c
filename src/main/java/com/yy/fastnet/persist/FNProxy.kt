/*
 * Routes requests for selected hosts through a proxy gateway by keeping, for each configured
 * domain, a hash of its proxy list plus the item's JSON. The process-wide state lives in the
 * companion object: config and hostIPHashMap are swapped together under configLock, and
 * getHostIpHash reads them when deciding whether a host goes through the proxy. The expected order
 * is to set isEnable and hosts, then call init(), which picks the gateway and first-config hosts,
 * then config(). config() creates FNNetMgr and FNPingMgr, loads the cached table and then fetches
 * a fresh one. Each successful table swap sends one ping per group, and scheduled ping tasks
 * remove themselves once their hash is no longer in the map.
 */
package com.yy.fastnet.persist

import android.text.TextUtils
import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.yy.gslb.network.NetworkStatus
import com.yy.fastnet.FastNet
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.util.GsonUtils

import java.net.URL
import java.util.Timer
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.chromium.net.RequestFinishedInfo

import tv.athena.klog.logger.KLog
import tv.athena.util.cache.CommonPrefCache

@Suppress("PrivatePropertyName")
class FNProxy {
    /**
     * Companion state is shared by every FNProxy instance, and init() writes into it through the
     * Config.x qualifiers.
     */
    companion object Config {
        const val FN_HOST_DEV = "gateway-test.example"
        const val FN_HOST_PRO = "gateway.example"
        const val FN_HOST_QUIC_FC_DEV = "quic-config-test.example"
        const val FN_HOST_QUIC_FC_PRO = "quic-config.example"
        /**
         * init() rewrites this from the isDev flag, and getHostIpHash refuses any host containing
         * it, so requests to the gateway itself never get a proxy entry.
         */
        var FN_HOST: String = FN_HOST_PRO

        val FN_IP = "203.0.113.56"
        /**
         * fetchConfig falls back to this plain-HTTP address when the request to the first-config
         * host fails.
         */
        var FN_IP_URL = "http://$FN_IP"
        var FN_BASE_URL = "https://" + FN_HOST
        /**
         * Starts equal to the gateway URL, and init() may switch it to the QUIC config host.
         */
        var FN_FIRST_CONFIG_URL = FN_BASE_URL
        const val FN_TIMER_PREFIX = "timer-fastnet"
        /**
         * Passed to FNPingMgr as its second constructor argument when config() builds the manager.
         */
        const val FN_PING_MAX_TASK = 5
        const val FN_PING_MIN_TASK = 1
        const val FN_PING_CANCEL_PERIOD = 4L
        const val FN_PING_MIN_PERIOD = 5L
        const val FN_PING_DEFAULT_PERIOD = 10L
        const val FN_PING_MAX_PERIOD = 60L
        /**
         * Must be set to true before init(), otherwise init() returns without any setup and
         * getHostIpHash always returns null.
         */
        var isEnable = false

        // header key
        const val FN_HEADER_HS = "fast-net-hs"
        const val FN_HEADER_IPS = "fast-net-ips"
        const val FN_HEADER_DOMAIN = "fast-net-domain"
        const val FN_HEADER_PORT = "fast-net-port"
        const val FN_HEADER_URI = "fast-net-uri"
        const val FN_HEADER_IGNOREALTSRCBROKEN = "fast-net-ignore-broken"

        // err
        const val FN_ERR_DISPATCH = 599

        /**
         * Preference key under which the serialized config table is saved and read back on the
         * next config().
         */
        const val FN_CACHE_CONF_TABLE_KEY = "FNConfigTable"

        const val TAG = "FastNet-FNProxy"

        val isTestEnv get() = isDev

        private var needIgnoreAltBroken = true
        /**
         * The result is computed at most once: apply clears needIgnoreAltBroken whatever the
         * outcome, so the first call returns true only if enableIgnoreQuicBroken is set, and every
         * later call returns false.
         */
        fun ignoreAltBroken() = (needIgnoreAltBroken && EnvVar.initConfig?.enableIgnoreQuicBroken == true).apply {
            needIgnoreAltBroken = false
        }

        private var enablePing = true
        /**
         * The value is treated as seconds, since config() converts it with
         * TimeUnit.SECONDS.toMillis; the default of 10 gives a 10000 ms period. A new value only
         * takes effect for a ping manager created after the change.
         */
        private var pingPeriodMills = FN_PING_DEFAULT_PERIOD

        fun setPersistPing(enable: Boolean, period: Long){
            enablePing = enable
            pingPeriodMills = period
        }

        /**
         * Keyed by domain, and replaced as a whole by generateIPHashCache under configLock rather
         * than edited entry by entry.
         */
        var hostIPHashMap = HashMap<String, HostIPHash>(20)

        private var extConfigs = mutableListOf<FNConfig.ConfItem>()

        /**
         * Rejects items with an empty domain or with null or empty proxys. Accepted items are kept
         * in extConfigs so tables parsed later also include them. If a table is already loaded,
         * the item is appended to its rt and the hash cache is rebuilt, which also saves the
         * table. With no table loaded, generateHostCache(null) returns false and nothing else
         * changes.
         */
        fun addConfig(item: FNConfig.ConfItem){
            if(TextUtils.isEmpty(item.domain)){
                KLog.logInfo(TAG, "addConfig failed, domain is null")
                return
            }

            val proxys = item.proxys
            if(proxys == null || proxys.isEmpty()){
                KLog.logInfo(TAG, "addConfig failed, proxys is empty")
                return
            }

            extConfigs.add(item)
            // Builds a new list with the item appended instead of mutating rt, so a table without
            // rt gets nothing.
            config?.confTable?.rt?.let {
                config?.confTable?.rt = it + item
            }

            generateHostCache(config)
        }

        private var appKey = ""
        private var appVer = ""
        private var sdkVer = ""
        private var hdid = ""
        private var isDev = false
        /**
         * Guards the joint replacement of config and hostIPHashMap, and the reads in getHostIpHash
         * and ping.
         */
        private val configLock = Any()

        // ---------------------配置缓存-----------------------------------
        private var config : FNConfig.ConfTableRes? = null
        // ---------------------配置定义-----------------------------------
        private val innerHosts = listOf("push.example")
        /**
         * Domains the app wants proxied: they are sent as the first-config request body and
         * checked by inHosts, and config() drops the loaded table when this is null or empty.
         */
        var hosts: HashSet<String>? = null

        /**
         * A linear scan over the map values comparing hash strings; ping() calls it while holding
         * configLock.
         */
        fun containIPHash(hs: String): Boolean {
            if (hostIPHashMap.isEmpty()) {
                return false
            }

            for (entry in hostIPHashMap.entries) {
                if (hs == entry.value.hs) {
                    return true
                }
            }
            return false
        }

        /**
         * Returns null for a null listener; otherwise returns a new listener on the same executor
         * that forwards each finished-request event unchanged.
         */
        fun wrap(originUrl: String, listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
            if(null == listener)
                return null

            return object : RequestFinishedInfo.Listener(listener.executor) {
                override fun onRequestFinished(requestInfo: RequestFinishedInfo?) {
                    listener.onRequestFinished(requestInfo)
                }
            }
        }

        /**
         * The tag parameter is the hashCode of tag, or of url when tag is empty or the literal
         * text "null"; for example, an empty tag makes the query end in url.hashCode().
         */
        fun getProxyDispatchURL(url:String, tag: String): URL {
            return URL(
                StringBuilder()
                    .append(FN_BASE_URL) // 完整路径
                    .append("/dispatch?") // 分发请求路径
                    .append("appkey=").append(appKey)
                    .append("&appver=").append(appVer)
                    .append("&sdkver=").append(sdkVer)
                    .append("&pt=android")
                    .append("&hdid=").append(hdid)
                    .append("&tag=")
                    .append(if (TextUtils.isEmpty(tag) || "null" == tag) url.hashCode() else tag.hashCode())
                    .toString()
            )
        }

        /**
         * Returns an entry only if every gate passes in order: proxying is enabled,
         * CronetUtil.FLAG_HOST_RESOLVER is set, networkType() is not 2, the host is non-empty, it
         * is not the gateway host, it is listed in innerHosts or hosts, and it appears in the
         * loaded table's rt.
         */
        fun getHostIpHash(host: String): HostIPHash? {
            if (!isEnable || !CronetUtil.FLAG_HOST_RESOLVER) {
                return null
            }
            val networkStatus = NetworkStatus.getInstanceClone()
            if (2 == networkStatus.networkType()){
                return null
            }

            if (TextUtils.isEmpty(host)){
                return null
            }

            // This is a substring test, so any host that contains FN_HOST is also excluded.
            if (host.contains(FN_HOST)){
                return null
            }

            if (!inHosts(host)){
                return null
            }

            if (!inConfig(host)) {
                return null
            }

            synchronized(configLock) {
                if (!hostIPHashMap.containsKey(host)) {
                    return null
                }

                return hostIPHashMap[host]
            }
        }

        /**
         * Returns an empty string when there is no preference cache or no stored value, and null
         * only if reading throws; parseConfTable skips only the null case.
         */
        fun getConfTableFromCache(): String? {
            return try {
                val prefCache = CommonPrefCache.getInstance()
                if(prefCache != null){
                    prefCache.getString(FN_CACHE_CONF_TABLE_KEY) ?: ""
                }else{
                    ""
                }
            } catch (e: Throwable) {
                Log.e(TAG, "getConfTableFromCache: ", e)
                null
            }
        }

        /**
         * Adds extConfigs to the parsed rt, then swaps the table in. A successful swap triggers
         * one round of group pings through FastNet.getProxy(). fromCache=true stops a table that
         * was just read from the cache from being written back.
         */
        private fun parseConfTable(str: String?, fromCache:Boolean = false) {
            if(str != null) {
                val res = GsonUtils.fromJson(str, FNConfig.ConfTableRes::class.java)
                if(extConfigs.isNotEmpty() && res != null){
                    res.confTable?.rt?.let {
                        res.confTable?.rt = it + extConfigs
                    }
                }
                if(generateHostCache(res, fromCache)) {
                    FastNet.getProxy()?.fakePingRequest(res)
                }
            }
        }

        /**
         * The write runs in a GlobalScope coroutine, so it completes after this method returns,
         * and a failure is only logged.
         */
        fun saveConfTableToCache(res: FNConfig.ConfTableRes?) {
            Log.i(TAG, "saveConfTableToCache")
            GlobalScope.launch {
                try {
                    val sharedMd5File = CommonPrefCache.getInstance()
                    if(sharedMd5File != null){
                        sharedMd5File.putString(FN_CACHE_CONF_TABLE_KEY, GsonUtils.toJson(res))
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "saveConfTableToCache: ", e)
                }
            }
        }

        /**
         * The ping manager is reset before the rebuild, even when the rebuild then fails. config
         * is replaced only if the new hash map is non-empty, so a null table or one with no usable
         * items leaves the previous table and map in place. The save happens outside the lock.
         */
        private fun generateHostCache(res: FNConfig.ConfTableRes?, fromCache:Boolean = false): Boolean {
            var successed = false
            Log.i(TAG, "generateHostCache fromCache: $fromCache")
            if (res != null) {
                FastNet.getProxy()?.resetPingMgr()
                synchronized(configLock){
                    // generate ip hash cache
                    if(generateIPHashCache(res)){
                        config = res
                        successed = true
                    }
                }

                if(successed){
                    Log.i(TAG, "generateHostCache sussess.")
                    if(!fromCache) {
                        saveConfTableToCache(res)
                    }
                    return true
                }
            }

            return false
        }

        /**
         * Builds into a fresh map first, so that a table yielding no entries leaves hostIPHashMap
         * untouched. Items whose proxys is null are skipped.
         */
        private fun generateIPHashCache(res: FNConfig.ConfTableRes?): Boolean {
            val newMap = HashMap<String, HostIPHash>(20)
            if (res != null) {
                res.confTable?.rt?.let { array ->
                    for (item in array) {
                        // The whole item's JSON becomes HostIPHash.ips, which is sent in the
                        // fast-net-ips header, while hs hashes only the JSON of the proxy list.
                        val itemStr = GsonUtils.toJson(item) ?: continue
                        item.proxys?.let { list ->
                            val arrStr = GsonUtils.toJson(list)
                            if (arrStr != null) {
                                val hash = oneByOneHash(arrStr)
                                // hs is the decimal text of the unsigned 32-bit hash.
                                val hs = hash.toString()

                                Log.i(
                                    TAG,
                                    "array of ip:$arrStr is not null，hs=$hs"
                                )

                                newMap[item.domain!!] = HostIPHash(hs, itemStr)
                            }
                        }
                    }
                }
            }

            Log.i(TAG, "generateIPHashCache $newMap")
            if (newMap.isEmpty()) {
                return false
            }
            hostIPHashMap.clear()
            hostIPHashMap.putAll(newMap)
            return true
        }

        /**
         * Joins the items with commas inside brackets; ["a","b"] gives "[a,b]" and an empty list
         * gives "[]".
         */
        private fun ipsToString(list: List<String>): String {
            var rst = "["
            for (i in list.indices) {
                rst += list[i]
                if (i < list.size - 1) {
                    rst += ","
                }
            }
            rst += "]"
            return rst
        }

        /**
         * Jenkins one-at-a-time hash over the UTF-16 code units, with UInt arithmetic wrapping at
         * 32 bits. For the single character 'a' (97), the loop gives 97, then 97 + 99328 = 99425,
         * then 99425 xor 1553 = 98928, before the final mixing steps.
         */
        private fun oneByOneHash(str: String): UInt {
            var hash = 0u
            val count = str.length
            for (i in 0 until count) {
                hash += str[i].toInt().toUInt()
                hash += hash shl 10
                hash = hash xor (hash shr 6)
            }
            hash += hash shl 3
            hash = hash xor (hash shr 11)
            hash += hash shl 15
            return hash
        }

        /**
         * Returns false when no table is loaded, which is the case after config() clears config
         * because hosts is empty.
         */
        private fun inConfig(host: String): Boolean {
            config?.confTable?.rt?.let {
                for (item in it) {
                    if (host == item.domain) {
                        return true
                    }
                }
            }

            return false
        }

        private fun inHosts(host: String): Boolean {
            if(innerHosts.contains(host)){
                return true
            }

            hosts?.let {
                if(it.contains(host)){
                    return true
                }
            }

            return false
        }
    }

    /**
     * hs is the decimal hash of the proxy list JSON and ips is the full config item JSON; both are
     * sent as ping headers.
     */
    data class HostIPHash(val hs: String, val ips: String)

    /**
     * Null until config() finds a Cronet engine and creates the manager.
     */
    val netMgr
        get() = mNetMgr

    /**
     * Sends one ping per distinct groupId, and a later item with the same groupId overwrites an
     * earlier one. For rt [a(g1), b(g1), c(g2)], only b and c are pinged, and only if they have
     * entries in hostIPHashMap. The result code is ignored.
     */
    private fun fakePingRequest(res: FNConfig.ConfTableRes?) {
        KLog.logInfo(TAG, "fakePingRequest")

        if(!enablePing) {
            KLog.logInfo(TAG, "fakePingRequest has disable.")
            return
        }

        val groupIdHostMap = mutableMapOf<Long, String>()
        synchronized(configLock){
            // An exception, such as one from a null domain, stops filling the map but keeps the
            // entries added before it, so those groups are still pinged.
            try {
                res?.confTable?.rt?.let {
                    for (item in it) {
                        groupIdHostMap[item.groupId] = item.domain!!
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        KLog.logInfo(TAG, "fakePingRequest groupIdHostMap: $groupIdHostMap")
        groupIdHostMap.forEach { (gid, host) ->
            hostIPHashMap[host]?.let { it ->
                sendPingRequest(it){ _ ->

                }
            }
        }
    }

    /**
     * POSTs the hosts list as JSON to host/firstconfig. On success it parses the response and
     * reports 0. On failure it retries once against FN_IP_URL, and if that fails too it reports 1.
     * lastUpdateTime is only passed through to the retry. Nothing happens, and onInitFinish is
     * never called, if mNetMgr is null.
     */
    private fun fetchConfig(lastUpdateTime: Long?, host: String, onInitFinish: ((ret: Int) -> Unit)?) {
        KLog.logInfo(TAG, "fetchConfig $host hosts=$hosts")
        val url = "$host/firstconfig?" +
                "appkey=$appKey" +
                "&appver=$appVer" +
                "&sdkver=$sdkVer" +
                "&pt=android" +
                "&hdid=$hdid"

        mNetMgr?.sendReq(
            url,
            formatFirstConfigDomains(),
            RequestMethod.POST,
            null,
            true,
            object : NetCallBack {
                override fun onSuccess(res: String) {
                    KLog.logInfo(TAG, "fetchConfig $host onSuccess, url=$url, res=$res")
                    parseConfTable(res)
                    onInitFinish?.invoke(0)
                }

                override fun onFail(code: Int, msg: String) {
                    KLog.logInfo(TAG, "fetchConfig $host onFail, url=$url, code=$code, msg=$msg")
                    // The retry URL starts with FN_IP_URL, so a second failure takes the else
                    // branch and the recursion stops.
                    if (!url.startsWith(FN_IP_URL)) {
                        fetchConfig(lastUpdateTime, FN_IP_URL, onInitFinish)
                    } else {
                        onInitFinish?.invoke(1)
                    }
                }
            }
        )
    }

    private var mPingMgr: FNPingMgr? = null
    private var mNetMgr: FNNetMgr? = null

    /**
     * Stores the identity values used in every query string, then selects the gateway and
     * first-config hosts. The QUIC config host is used only when initConfig exists with both
     * m_enableQuic and m_enablePersistQuic set; quic off, persist off, or a null initConfig each
     * fall back to FN_HOST.
     */
    fun init(
        appKey: String,
        appVer: String,
        hdid: String,
        sdkVer: String,
        isDev: Boolean = false,
        onInitFinish: ((ret: Int) -> Unit)?
    ): FNProxy {
        KLog.logInfo(
            TAG,
            "init appKey: $appKey appVer: $appVer sdkVer: $sdkVer" +
                    "hdid: $hdid isDev: $isDev isEnable: $isEnable"
        )
        if (!isEnable) {
            KLog.logWarn(TAG, "init not enable.")
            return this
        }
        Config.appKey = appKey
        Config.appVer = appVer
        Config.sdkVer = sdkVer
        Config.isDev = isDev
        Config.hdid = hdid

        FN_HOST = if(isDev){
            FN_HOST_DEV
        }else{
            FN_HOST_PRO
        }

        FN_BASE_URL = "https://" + FN_HOST
        var fnFirstConfigHost = if(isDev){
            FN_HOST_QUIC_FC_DEV
        }else{
            FN_HOST_QUIC_FC_PRO
        }

        EnvVar.initConfig?.let {
            fnFirstConfigHost = if(it.m_enableQuic){
                if(!it.m_enablePersistQuic){
                    FN_HOST
                }else{
                    fnFirstConfigHost
                }
            }else{
                FN_HOST
            }
        } ?: run {
            fnFirstConfigHost = FN_HOST
        }

        FN_FIRST_CONFIG_URL = "https://" + fnFirstConfigHost
        config(onInitFinish)
        return this
    }

    /**
     * Resets the ping manager and then reruns config(), which reuses the existing managers and
     * reloads the table from the cache and the network.
     */
    fun reset(onInitFinish: ((ret: Int) -> Unit)?) {
        KLog.logInfo(TAG, "reset")

        resetPingMgr()

        KLog.logInfo(TAG, "reset config")
        config(onInitFinish)
    }

    /**
     * If hosts is empty, it only clears config, leaving hostIPHashMap as it was. With no Cronet
     * engine, it returns without calling onInitFinish. The managers are created only once. The
     * cached table is applied before the network fetch so that proxying can work before the
     * response arrives.
     */
    fun config(onInitFinish: ((ret: Int) -> Unit)?) {
        KLog.logInfo(TAG, "config")

        if (hosts.isNullOrEmpty()) {
            KLog.logInfo(TAG, "clear config")
            config = null
            return
        }

        val engine = FastNet.getCronetEngine()
        if (engine == null) {
            KLog.logWarn(TAG, "init FNNetMgr & FNPingMgr failed, cronet engine is null")
            return
        }

        if (mNetMgr == null) {
            KLog.logInfo(TAG, "create net mgr")
            mNetMgr = FNNetMgr(engine)
        }

        if (mPingMgr == null) {
            KLog.logInfo(TAG, "create ping mgr")
            // Starts immediately (delay 0) and repeats every pingPeriodMills seconds, converted to
            // milliseconds.
            mPingMgr = FNPingMgr(Timer(FN_TIMER_PREFIX), FN_PING_MAX_TASK).apply {
                start(0, TimeUnit.SECONDS.toMillis(pingPeriodMills))
            }
        }

        KLog.logInfo(TAG, "start fetchConfig, hosts=$hosts")
        parseConfTable(getConfTableFromCache(), true)
        fetchConfig(null, FN_FIRST_CONFIG_URL, onInitFinish)
    }

    /**
     * destroy
     */
    fun destroy() {
        // Only cancels the ping manager; mPingMgr stays non-null.
        mPingMgr?.cancel()
    }

    /**
     * start ping
     */
    fun startPing(level: FNPingTask.Level, key: HostIPHash) {

        if(!enablePing){
            KLog.logInfo(TAG, "startPing has disable.")
            return
        }

        if (mPingMgr == null) {
            KLog.logInfo(TAG, "schedulePing failed, pingMgr is null")
            return
        }
        mPingMgr?.scheduleTask(object : FNPingTask(level, key) {
            override fun run() {
                ping(key)
            }
        })
    }

    /**
     * cancel ping
     */
    fun cancelPing(ipHash: HostIPHash) {
        if (mPingMgr == null) {
            KLog.logInfo(TAG, "cancelPing failed, pingMgr is null")
            return
        }
        mPingMgr?.removeTask(ipHash)
    }

    fun resetPingMgr() {
        mPingMgr?.reset()
    }

    /**
     * A hash that has disappeared because a newer table replaced the map causes the task to be
     * removed, so old tasks stop pinging.
     */
    private fun ping(key: HostIPHash) {
        if(!enablePing) {
            KLog.logInfo(TAG, "ping has disable.")
            return
        }

        val contain = synchronized(configLock){
            containIPHash(key.hs)
        }
        if (!contain) {
            KLog.logInfo(TAG, "ping key=$key.hs not contained.")
            mPingMgr?.removeTask(key)
            return
        }

        sendPingRequest(key)
    }

    /**
     * GETs the gateway /ping with the hash and item JSON in headers. The callback receives 0 on
     * success or the failure code. Because ignoreAltBroken() is consumed by its first call, at
     * most one ping in the process carries "true".
     */
    private fun sendPingRequest(key: HostIPHash, callback: ((httpCode: Int) -> Unit)? = null) {
        KLog.logInfo(TAG, "sendPingRequest $key")
        val url = FN_BASE_URL +
                "/ping?" +
                "appkey=$appKey" +
                "&appver=$appVer" +
                "&sdkver=$sdkVer" +
                "&pt=android" +
                "&hdid=$hdid"

        val header = mapOf(
            FN_HEADER_HS to key.hs,
            FN_HEADER_IPS to key.ips,
            FN_HEADER_IGNOREALTSRCBROKEN to if (ignoreAltBroken()) "true" else "false"
        )
        mNetMgr?.sendReq(url, null, RequestMethod.GET, header, false,
            object : NetCallBack {
                override fun onSuccess(res: String) {
                    callback?.invoke(0)
                }

                override fun onFail(code: Int, msg: String) {
                    KLog.logInfo(TAG, "sendPingRequest $key onFail, code=$code, msg=$msg")
                    callback?.invoke(code)
                }
            }
        )
    }

    /**
     * Produces {"domain":[...]} from hosts, or {"domain":[]} when hosts is null. The order follows
     * HashSet iteration.
     */
    private fun formatFirstConfigDomains(): String {
        val jsonObject = JsonObject()
        val domains = JsonArray()
        hosts?.forEach { domains.add(it) }
        jsonObject.add("domain", domains)
        return jsonObject.toString()
    }

}
