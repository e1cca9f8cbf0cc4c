/*
 * Public entry point for the network stack, a single object that starts, tunes and queries a
 * shared Cronet engine and the persistent-proxy layer. init caches its arguments in the main
 * process, installs a Cronet log printer, prepares EnvVar, and then builds CronetNetworkingModule,
 * whose engine most other methods reach through CronetNetworkingModule.getCronetEngine() and skip
 * when it is null. Host lists, retry count and DNS options go into EnvVar or
 * EnvVar.httpDnsService. The optional FNProxy is created only by initPersist and torn down by
 * deInit. Config is a chained builder that init stores as EnvVar.initConfig.
 */
package com.yy.fastnet

import android.content.Context
import android.text.TextUtils
import com.yy.fastnet.interceptor.CronetNetworkingModule
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.interceptor.QuicInterceptor
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNConfig
import com.yy.fastnet.persist.FNProxy
import com.yy.fastnet.util.NetworkUtils
import com.yy.gslb.HttpDnsService
import java.net.InetAddress
import java.net.URI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.chromium.net.CronetEngine
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.impl.CronetUrlRequestContext
import tv.athena.klog.logger.KLog
import tv.athena.util.ProcessUtils

// Kotlin wrapper
object FastNet {
  const val TAG = "FastNet"
  const val REQUEST_PRIORITY_HIGHEST = "3" //最高
  const val REQUEST_PRIORITY_MEDIUM = "2" //普通
  const val REQUEST_PRIORITY_LOW = "1" //低
  const val REQUEST_PRIORITY_TAG = "FNRequestPriority"
  /**
   * Header name that cancel passes with the caller's tag, so only requests carrying this header
   * with a matching value are cancelled.
   */
  const val REQUEST_HEADER_TAG = "fastnet-tag"

  /**
   * Set only by the first initPersist call and cleared by deInit, so a new proxy can be created
   * only after deInit.
   */
  private var fnPersistProxy: FNProxy? = null

  fun cancel(tag: String) {
    CronetNetworkingModule.getCronetEngine()?.cancelRequestByTag(REQUEST_HEADER_TAG, tag)
  }

  fun addFnProxyConfig(item: FNConfig.ConfItem) {
    FNProxy.Config.addConfig(item)
  }

  fun deInit() {
    // Releases the engine before EnvVar is reset; nulling the proxy afterwards lets a later
    // initPersist build a fresh one.
    CronetNetworkingModule.releaseEngine()
    EnvVar.reset()
    fnPersistProxy?.destroy()
    fnPersistProxy = null
  }

  fun init(applicationContext: Context,
            enablePersist: Boolean,
            enableGslb: Boolean,
            supportIPV6: Boolean,
            gslbAccount: String,
            config: FastNet.Config,
            requestFinishedInfoListener: RequestFinishedInfo.Listener? = null,
            callback: (() -> Unit)? = null,
            enableGslbExtra: Boolean = false) {
    // Only the main process caches the init configuration
    GlobalScope.launch {
      // Runs on GlobalScope, so the cache write may finish after init returns and after callback
      // has run.
      val curProcessName = ProcessUtils.currentProcessName()
      // Only the process named like the package writes the cache; other processes skip it, and
      // getFNConfig reads this cache.
      if (TextUtils.equals(applicationContext.packageName, curProcessName)) {
        EnvVar.saveConfToCache(FNConfig.InitConfItem(
          enablePersist,
          enableGslb,
          supportIPV6,
          gslbAccount))
      }
    }

    // Routes every Cronet log line to KLog under the tag "cronet-info" for the life of the
    // process.
    CronetUrlRequestContext.setLogPrinter(object : CronetUrlRequestContext.OnLogListener {
      override fun onLog(log: String?) {
        KLog.logInfo("cronet-info", log!!)
      }
    })

    EnvVar.preInit(applicationContext, enableGslb, gslbAccount, supportIPV6)
    EnvVar.initConfig = config
    // Sets the shared persist flag before CronetNetworkingModule is built.
    setPersistEnable(enablePersist)
    CronetNetworkingModule(applicationContext, enableGslb, config, requestFinishedInfoListener, enableGslbExtra)
    NetworkUtils.init(applicationContext)
    // Invoked synchronously once the module and NetworkUtils are set up.
    callback?.invoke()
  }

  fun setPriority(priority: Int) {

  }

  fun setRequestPriorityHosts(highHosts: List<String>, lowHosts: List<String>) {
    // toHashSet copies the inputs, so later changes to the caller's lists do not reach EnvVar.
    EnvVar.highPriorityHosts = highHosts.toHashSet()
    EnvVar.lowPriorityHosts = lowHosts.toHashSet()
  }

  fun setRequestPriorityEnable(enable: Boolean) {
    EnvVar.isRequestPriorityEnable = enable
  }

  fun requestFinishListenerWrap(traceId: String?, l: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
    return if (l == null) {
      null
    } else object : RequestFinishedInfo.Listener(l.executor) {
      fun getHostName(url: String): String? {
        try {
          return URI(url).host?.let {
            if (it.startsWith("www.")) {
              it.substring(4)
            } else {
              it
            }
          }
        } catch (e: Exception) {
          return ""
        }
      }

      override fun onRequestFinished(rq: RequestFinishedInfo?) {
        // The caller's listener always runs first, even when rq is null; logging happens only
        // afterwards and only when response info exists.
        l.onRequestFinished(rq)
        rq ?: return
        rq.responseInfo?.let {
          val host = getHostName(rq.url)
          KLog.logInfo("FastNet",
            "RequestFinishedInfoWrap host: ${host}, httpStatusCode: ${it.httpStatusCode}, x-traceid: ${traceId}, protocol: ${it.negotiatedProtocol}，" +
              " wasCached: ${it.wasCached()}, receivedByteCount: ${it.receivedByteCount}, content-length: ${it.getAllHeaders()?.get("content-length")}, ip: ${rq.metrics?.ip}")
        }

      }
    }
  }

  fun setHostCache(hosts: Map<String, String>, port: Int) {
    KLog.logInfo("FastNet", "setHostCache hosts: $hosts port:$port")
    CronetNetworkingModule.getCronetEngine()?.apply {
      // One try wraps the whole loop, so if resolving any entry throws, the entries after it are
      // not applied.
      try {
        hosts.entries.forEach {
          setHostCache(it.key, listOf(InetAddress.getByName(it.value)), port)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  fun setLoggingLevel(level: Int) {
    // setLogLevel is static, but it is called only when an engine of this concrete type exists;
    // otherwise the call does nothing.
    if (getCronetEngine() is CronetUrlRequestContext) {
      CronetUrlRequestContext.setLogLevel(level)
    }
  }

  /**
   * 设置最大连接线程池数可选值[1, 30]
   */
  fun setMaxSocketsPerGroup(num: Int) {
    KLog.logInfo("FastNet", "setMaxSocketsPerGroup num: $num")
    // Accepts only 1..30 inclusive; for example, 0 or 31 logs a warning and leaves the engine
    // untouched.
    if (1 > num || 30 < num) {
      KLog.logWarn("FastNet", "setMaxSocketsPerGroup, num value illegal, should between 1 and 30.")
      return;
    }
    CronetNetworkingModule.getCronetEngine()?.setMaxSocketsPerGroup(num)
  }

  fun setEnableHostWhiteList(enable: Boolean) {
    KLog.logInfo("FastNet", "setEnableHostWhiteList enable: " + enable)
    // Has no effect until init has stored a Config in EnvVar.initConfig.
    EnvVar.initConfig?.enableHostWhiteList(enable)
  }

  fun setExternalIpEnable(enable: Boolean) {
    EnvVar.httpDnsService.setExternalIpEnable(enable)
  }

  fun setExternalIpData(data: Map<String, Map<String, List<String>>>) {
    EnvVar.httpDnsService.setExternalIpData(data)
  }

  fun setExternalIpData(data: Map<String, Map<String, List<String>>>, openServer: Int) {
    EnvVar.httpDnsService.setExternalIpData(data, openServer)
  }

  fun setExternalIpScene(scene: Int) {
    EnvVar.httpDnsService.setExternalIpScene(scene)
  }

  fun setExternalIpNetType(netType: HttpDnsService.NetType) {
    EnvVar.httpDnsService.setExternalIpNetType(netType)
  }

  fun setCntRetry(cntRetry: Int) {
    EnvVar.retryCount = cntRetry
  }

  fun setAcceptableHosts(hostsList: HashSet<String>) {
    // Stores the caller's set itself, not a copy, and then asks CronetUtil to resolve all of these
    // hosts in one batch.
    EnvVar.acceptableHostList = hostsList
    CronetUtil.preBatchGetIPSByGSLB(hostsList, false)
  }

  fun preConnect(numStreams: Int, urls: Array<String>) {
    CronetNetworkingModule.getCronetEngine()?.preConnectStreams(numStreams, urls)
  }

  internal fun getProxy(): FNProxy? {
    return fnPersistProxy
  }

  fun getNetworkQualityEstimatorInfo(): Triple<Int, Int, Int> {
    // Each value is -1 unless the estimator was enabled in Config; even when it is enabled, a
    // missing engine yields -1 for every value.
    var resultTriple = Triple(-1, -1, -1)
    if(EnvVar.initConfig?.m_enableNetworkQualityEstimator == true){
      val engine = CronetNetworkingModule.getCronetEngine()
      resultTriple = Triple(engine?.httpRttMs ?: -1, engine?.transportRttMs ?: -1, engine?.downstreamThroughputKbps ?: -1)
    }
    return resultTriple
  }

  fun getVersion(): String {
    return "2.2.1.72"
  }

  fun getCronetEngine(): CronetEngine? {
    return CronetNetworkingModule.getCronetEngine()
  }

  fun getFNConfig(): FNConfig.InitConfItem? {
    // Returns what init cached in the main process, read back through EnvVar.
    return EnvVar.getConfFromCache()
  }

  fun getMetricsListener(): RequestFinishedInfo.Listener? {
    return CronetNetworkingModule.getListener()
  }

  /**
   * 修改GSLB的黑名单、白名单
   */
  fun updateGslbBlackWhiteList(blackList: List<String>?, whiteList: List<String>?) {
    EnvVar.updateGslbBlackWhiteList(blackList, whiteList)
  }

  fun setPersistHosts(hosts: HashSet<String>?) {
    KLog.logInfo("FastNet", "setPersistHosts, hosts=$hosts")
    // The host set is always stored in the shared config; it is pushed to a running proxy only
    // when initPersist has already created one.
    FNProxy.Config.hosts = hosts
    fnPersistProxy?.config {
      KLog.logInfo("FastNet", "setPersistHosts result=$it")
    }
  }

  fun setPersistEnable(enable: Boolean) {
    KLog.logInfo("FastNet", "setPersistEnable, enable=$enable")
    FNProxy.Config.isEnable = enable
  }

  fun setPersistPingConfig(enable: Boolean, periodMills: Long) {
    KLog.logInfo("FastNet", "setPersistPingConfig, enablePing=$enable, periodMills=$periodMills")
    // Periods outside 5..60 are replaced, not rejected: for example, periodMills 3 stores a period
    // of 10 with the given enable flag.
    if(5 > periodMills || 60 < periodMills){
      KLog.logWarn("FastNet", "setPersistPingConfig, periodMills value illegal, should between 5 and 60.")
      FNProxy.Config.setPersistPing(enable, 10)
      return;
    }
    FNProxy.Config.setPersistPing(enable, periodMills)
  }

  fun initPersist(
    appKey: String,
    appVer: String,
    hdidi: String,
    isDev: Boolean = false,
    onResult: ((Int) -> Unit)? = null
  ) {
    KLog.logInfo("FastNet", "initPersist, appKey=$appKey, appVer=$appVer, hdidi: $hdidi, isDev=$isDev")
    // Only the first call builds the proxy; later calls are logged and ignored until deInit clears
    // it.
    if (null == fnPersistProxy) {
      fnPersistProxy = FNProxy().init(appKey, appVer, hdidi, "2.2.1.72", isDev, onResult)
    } else {
      KLog.logInfo("FastNet", "initPersist ignored, already init")
    }
  }

  fun loadAssetsIp(name: String) {
    EnvVar.httpDnsService.loadAssetsIp(name)
  }

  fun newCronetInterceptor(): QuicInterceptor {
    return QuicInterceptor()
  }

  fun interceptNetLog(isLogMode: Boolean) {
    val engine = getCronetEngine()
    // This net-log method and the two after it act only when the engine is a
    // CronetUrlRequestContext and otherwise do nothing.
    if (engine is CronetUrlRequestContext) {
      engine.interceptNetLog(isLogMode)
    }
  }

  fun startNetlog(netlogPath: String, isDebugNetlog: Boolean) {
    val engine = getCronetEngine()
    if (engine is CronetUrlRequestContext) {
      engine.startNetLogToFile(netlogPath, isDebugNetlog)
    }
  }

  fun closeNetLog() {
    val engine = getCronetEngine()
    if (engine is CronetUrlRequestContext) {
      engine.stopNetLog()
    }
  }


  /**
   * 设置网络库日志监听
   * @param logListener 日志监听
   */
  fun setOnLogListener(logListener: OnLogListener) {
    // Forwards each raw log string unchanged to the caller's listener through a static hook; this
    // is separate from the printer installed by init.
    CronetUrlRequestContext.setOnLogListener(object : CronetUrlRequestContext.OnLogListener {
      override fun onLog(log: String?) {
        logListener.onLog(log)
      }
    })
  }

  /**
   * Chained builder: each setter logs the new value, stores it and returns this. Fields are
   * internal and read after init stores this object in EnvVar.initConfig.
   */
  public class Config {
    internal var m_enableQuic = false
    internal var m_enablePersistQuic = false
    internal var m_quickHints: ArrayList<FastNet.QuicHint>
    internal var enableIgnoreQuicBroken = false
    internal var enableForceNewSession = false
    internal var m_quicProtocolVersions: String
    internal var quicCongestionAlgorith: String
    internal var m_enableNetworkQualityEstimator = false
    /**
     * The only flag that defaults to true; setEnableHostWhiteList can change it after init through
     * EnvVar.initConfig.
     */
    internal var enableHostWhiteList = true
    internal var m_enableSSLKeyLogFile = false

    fun enableQuic(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableQuic " + enable)
      this.m_enableQuic = enable
      return this
    }

    fun enablePersistQuic(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enablePersistQuic " + enable)
      this.m_enablePersistQuic = enable
      return this
    }

    fun addQuicHint(host: String, port: Int, alternatePort: Int): FastNet.Config {
      KLog.logInfo("FastNet", "Config.addQuicHint " + host + ", " + port + ", " + alternatePort)
      // Hints accumulate in insertion order, and duplicates are kept as separate entries.
      this.m_quickHints.add(FastNet.QuicHint(host, port, alternatePort))
      return this
    }

    fun enableIgnoreQuicBroken(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableIgnoreQuicBroken " + enable)
      this.enableIgnoreQuicBroken = enable
      return this
    }

    fun enableForceNewSession(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableForceNewSession " + enable)
      this.enableForceNewSession = enable
      return this
    }

    fun setQuicProtocolVersions(versions: String): FastNet.Config {
      KLog.logInfo("FastNet", "Config.setQuicProtocolVersions " + versions)
      this.m_quicProtocolVersions = versions
      return this
    }

    fun setQuicCongestionAlgorith(algorith: String): FastNet.Config {
      KLog.logInfo("FastNet", "Config.setQuicCongestionAlgorith " + algorith)
      this.quicCongestionAlgorith = algorith
      return this
    }

    fun enableNetworkQualityEstimator(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableNetworkQualityEstimator " + enable)
      this.m_enableNetworkQualityEstimator = enable
      return this
    }

    fun enableHostWhiteList(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableHostWhiteList " + enable)
      this.enableHostWhiteList = enable
      return this
    }

    fun enableSSLKeyLogFile(enable: Boolean): FastNet.Config {
      KLog.logInfo("FastNet", "Config.enableSSLKeyLogFile " + enable)
      this.m_enableSSLKeyLogFile = enable
      return this
    }

    /**
     * Gives the fields declared without initializers their defaults: empty strings and an empty
     * hint list with initial capacity 20, which does not limit how many hints can be added.
     */
    init {
      this.m_quicProtocolVersions = ""
      this.quicCongestionAlgorith = ""
      this.m_quickHints = ArrayList<FastNet.QuicHint>(20)
    }
  }

  /**
   * One entry per addQuicHint call, holding the host, its port and the alternate port.
   */
  data class QuicHint(val host: String, val port: Int, val alternatePort: Int)
}
