/*
 * Keeps the network stack's process-wide state in one object. preInit records the context, GSLB
 * switch, account and IPv6 support. updateGslbBlackWhiteList replaces both host lists under the
 * write lock, and inBlackList and inWhiteList read them under the shared read lock.
 * saveConfToCache stores the init flags as JSON in CommonPrefCache under "FNInitConf", and
 * getConfFromCache reads them back. getPriority turns a host into a request priority using the two
 * host sets.
 */
package com.yy.fastnet.netstack

import android.content.Context
import android.util.Log

import com.yy.fastnet.FastNet
import com.yy.fastnet.persist.FNConfig
import com.yy.fastnet.util.GsonUtils
import com.yy.gslb.HttpDnsService

import java.util.concurrent.locks.ReentrantReadWriteLock

import tv.athena.util.cache.CommonPrefCache

/**
 * Process-wide settings for the network stack. Only the GSLB black and white lists are guarded by
 * rwLock; the other fields are plain fields.
 */
object EnvVar {
    /**
     * A single lock spans both lists, so updateGslbBlackWhiteList replaces them inside one write
     * section.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val rLock: ReentrantReadWriteLock.ReadLock = rwLock.readLock()
    private val wLock: ReentrantReadWriteLock.WriteLock = rwLock.writeLock()

    /**
     * Supplies httpDnsService by returning HttpDnsService.getInstance().
     */
    val httpDnsService: HttpDnsService by lazy { HttpDnsService.getInstance() }
    private val mGslbBlackList: MutableList<String> = ArrayList()
    private val mGslbWhiteList: MutableList<String> = ArrayList()
    var applicationContext: Context? = null
        private set
    var enableGslb = false
    private var gslbAccount: String? = null
    var initConfig: FastNet.Config? = null
    var supportIPV6 = false
    var retryCount = 2
    /**
     * These sets start with the empty string as their only entry, so no real host name matches
     * until they are replaced.
     */
    var highPriorityHosts: HashSet<String> = hashSetOf("")
    var lowPriorityHosts: HashSet<String> = hashSetOf("")
    var acceptableHostList: HashSet<String> = hashSetOf("")
    var isRequestPriorityEnable = false
    private const val TAG = "FastNet-EvnVar"

    /**
     * If the cache instance or the key is absent, an empty string is handed to GsonUtils. Any
     * throwable during the read or the parse is logged and gives null.
     */
    fun getConfFromCache(): FNConfig.InitConfItem? {
        try {
            val json = CommonPrefCache.getInstance()?.getString("FNInitConf") ?: ""
            return GsonUtils.fromJson(json, FNConfig.InitConfItem::class.java)
        } catch (throwable: Throwable) {
            Log.e(TAG, "getConfFromCache: ", throwable)
            return null
        }
    }

    fun getPriority(host: String): Int {
        // This is an exact set lookup with the high set checked first. A host in both sets gets 4,
        // and a host in neither gets 3, which sits between high 4 and low 2.
        return if (highPriorityHosts.contains(host)) 4 else if (lowPriorityHosts.contains(host)) 2 else 3
    }

    /**
     * The read lock keeps this from seeing a list halfway through updateGslbBlackWhiteList. An
     * empty list, as after reset, always gives false. A host matches an entry it contains, so the
     * entry "yy.com" covers "a.yy.com".
     */
    fun inBlackList(host: String): Boolean {
        rLock.lock()
        try {
            for (entry in mGslbBlackList) {
                if (host.contains(entry)) {
                    return true
                }
            }
            return false
        } finally {
            rLock.unlock()
        }
    }

    /**
     * It uses the same substring rule and read lock as inBlackList: with the entry "yy.com",
     * "a.yy.com" matches, and an empty entry matches every host.
     */
    fun inWhiteList(host: String): Boolean {
        rLock.lock()
        try {
            for (entry in mGslbWhiteList) {
                if (host.contains(entry)) {
                    return true
                }
            }
            return false
        } finally {
            rLock.unlock()
        }
    }

    /**
     * reset later clears the context and the account but leaves enableGslb and supportIPV6 as set
     * here.
     */
    fun preInit(applicationContext: Context, enableGslb: Boolean, gslbAccount: String, supportIPV6: Boolean) {
        EnvVar.applicationContext = applicationContext
        EnvVar.enableGslb = enableGslb
        EnvVar.gslbAccount = gslbAccount
        EnvVar.supportIPV6 = supportIPV6
    }

    fun reset() {
        wLock.lock()
        try {
            applicationContext = null
            gslbAccount = null
            mGslbBlackList.clear()
            mGslbWhiteList.clear()
        } finally {
            wLock.unlock()
        }
    }

    /**
     * A null from GsonUtils.toJson is stored as an empty string, which getConfFromCache then reads
     * back. Failures are only logged.
     */
    fun saveConfToCache(conf: FNConfig.InitConfItem) {
        try {
            val json = GsonUtils.toJson(conf) ?: ""
            CommonPrefCache.getInstance()?.putString("FNInitConf", json)
        } catch (throwable: Throwable) {
            Log.e(TAG, "saveConfToCache: ", throwable)
        }
    }

    /**
     * Both lists are cleared and refilled in place inside one write section, so readers wait and
     * then see the complete new contents. A null list leaves its side empty, and null items are
     * skipped: the black list [null, "a.com"] gives ["a.com"].
     */
    fun updateGslbBlackWhiteList(blackList: List<String?>?, whiteList: List<String?>?) {
        wLock.lock()
        try {
            val currentBlackList = mGslbBlackList
            currentBlackList.clear()
            if (blackList != null) {
                for (item in blackList) {
                    if (item != null) {
                        currentBlackList.add(item)
                    }
                }
            }
            val currentWhiteList = mGslbWhiteList
            currentWhiteList.clear()
            if (whiteList != null) {
                for (item in whiteList) {
                    if (item != null) {
                        currentWhiteList.add(item)
                    }
                }
            }
        } finally {
            wLock.unlock()
        }
    }
}
