package com.yy.fastnet.netstack;

import android.content.Context;
import android.util.Log;

import b.a.ae;
import b.f.a.a_2;
import b.f.b.i;
import b.f.b.m;
import b.f.b.o;
import b.f_2;
import b.h.e_2;
import b.j.g;

import com.yy.fastnet.FastNet;
import com.yy.fastnet.persist.FNConfig;
import com.yy.fastnet.util.GsonUtils;
import com.yy.gslbsdk.HttpDnsService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.athena.util.cache.CommonPrefCache;

/**
 * Process-wide settings for the network stack. Only the GSLB black and white lists are guarded by
 * rwLock; the other fields are plain static fields.
 */
public final class EnvVar {
    static final e_2[] $$delegatedProperties = {(e_2) o.a(new m(o.a(EnvVar.class), "httpDnsService", "getHttpDnsService()Lcom/yy/gslbsdk/HttpDnsService;"))};
    public static final EnvVar INSTANCE = new EnvVar();
    private static final ReentrantReadWriteLock.ReadLock rLock;
    private static final b.e_2 httpDnsService$delegate = f_2.a((a_2) EnvVar$httpDnsService$2.INSTANCE);
    private static final List<String> mGslbBlackList = new ArrayList<>();
    private static final List<String> mGslbWhiteList = new ArrayList<>();
    private static Context applicationContext;
    private static boolean enableGslb;
    private static String gslbAccount;
    private static FastNet.Config initConfig;
    private static boolean supportIPV6;
    private static final ReentrantReadWriteLock.WriteLock wLock;
    /**
     * Starting value until setRetryCount replaces it.
     */
    private static int retryCount = 2;
    private static HashSet<String> highPriorityHosts = ae.a(new String[]{""});
    private static HashSet<String> lowPriorityHosts = ae.a(new String[]{""});
    private static HashSet<String> acceptableHostList = ae.a(new String[]{""});
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static boolean isRequestPriorityEnable;
    private static final String TAG = "FastNet-EvnVar";

    static {
        rLock = rwLock.readLock();
        wLock = rwLock.writeLock();
    }

    private EnvVar() {
    }

    public final HashSet<String> getAcceptableHostList() {
        return acceptableHostList;
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Any failure while reading or parsing is logged and turned into null, so callers must handle
     * a null result. A missing cache or key makes this parse an empty string.
     */
    public final FNConfig.InitConfItem getConfFromCache() {
        try {
            CommonPrefCache cache = CommonPrefCache.Companion.getInstance();
            String json;
            if (cache == null || (json = cache.getString("FNInitConf")) == null) {
                json = "";
            }
            return GsonUtils.Companion.fromJson(json, FNConfig.InitConfItem.class);
        } catch (Throwable throwable) {
            Log.e(TAG, "getConfFromCache: ", throwable);
            return null;
        }
    }

    public final boolean getEnableGslb() {
        return enableGslb;
    }

    public final HashSet<String> getHighPriorityHosts() {
        return highPriorityHosts;
    }

    public final HttpDnsService getHttpDnsService() {
        b.e_2 delegate = httpDnsService$delegate;
        e_2 property = $$delegatedProperties[0];
        return (HttpDnsService) delegate.a();
    }

    public final FastNet.Config getInitConfig() {
        return initConfig;
    }

    public final HashSet<String> getLowPriorityHosts() {
        return lowPriorityHosts;
    }

    /**
     * The high set is checked first, so it wins when a host is in both sets. A host in both gives
     * 4, a host only in the low set gives 2, and an unlisted host gives 3.
     */
    public final int getPriority(String host) {
        i.b(host, "host");
        return highPriorityHosts.contains(host) ? 4 : lowPriorityHosts.contains(host) ? 2 : 3;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final boolean getSupportIPV6() {
        return supportIPV6;
    }

    /**
     * The read lock keeps this from seeing a list halfway through updateGslbBlackWhiteList. An
     * empty list, as after reset, always gives false.
     */
    public final boolean inBlackList(String host) {
        i.b(host, "host");
        rLock.lock();
        try {
            for (String entry : mGslbBlackList) {
                if (g.c((CharSequence) entry, (CharSequence) host, false, 2, (Object) null)) {
                    return true;
                }
            }
            return false;
        } finally {
            rLock.unlock();
        }
    }

    public final boolean inWhiteList(String host) {
        i.b(host, "host");
        rLock.lock();
        try {
            for (String entry : mGslbWhiteList) {
                if (g.c((CharSequence) entry, (CharSequence) host, false, 2, (Object) null)) {
                    return true;
                }
            }
            return false;
        } finally {
            rLock.unlock();
        }
    }

    public final boolean isRequestPriorityEnable() {
        return isRequestPriorityEnable;
    }

    /**
     * Sets only these four fields and takes no lock; the black and white lists keep their
     * contents.
     */
    public final void preInit(Context applicationContext, boolean enableGslb, String gslbAccount, boolean supportIPV6) {
        i.b(applicationContext, "applicationContext");
        i.b(gslbAccount, "gslbAccount");
        EnvVar.applicationContext = applicationContext;
        EnvVar.enableGslb = enableGslb;
        EnvVar.gslbAccount = gslbAccount;
        EnvVar.supportIPV6 = supportIPV6;
    }

    /**
     * Clears only the context, the account and both lists. The GSLB flag, IPv6 flag, retry count,
     * priority sets and initConfig keep their values.
     */
    public final void reset() {
        wLock.lock();
        try {
            applicationContext = null;
            gslbAccount = null;
            mGslbBlackList.clear();
            mGslbWhiteList.clear();
        } finally {
            wLock.unlock();
        }
    }

    /**
     * Errors are logged and never thrown, and with no cache instance nothing is stored. A null
     * JSON result is stored as an empty string.
     */
    public final void saveConfToCache(FNConfig.InitConfItem conf) {
        i.b(conf, "conf");
        try {
            String json = GsonUtils.Companion.toJson(conf);
            if (json == null) {
                json = "";
            }
            CommonPrefCache cache = CommonPrefCache.Companion.getInstance();
            if (cache != null) {
                cache.putString("FNInitConf", json);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "saveConfToCache: ", throwable);
        }
    }

    /**
     * Replaces the reference; getAcceptableHostList returns this same set object.
     */
    public final void setAcceptableHostList(HashSet<String> acceptableHostList) {
        i.b(acceptableHostList, "<set-?>");
        EnvVar.acceptableHostList = acceptableHostList;
    }

    public final void setEnableGslb(boolean enableGslb) {
        EnvVar.enableGslb = enableGslb;
    }

    public final void setHighPriorityHosts(HashSet<String> highPriorityHosts) {
        i.b(highPriorityHosts, "<set-?>");
        EnvVar.highPriorityHosts = highPriorityHosts;
    }

    public final void setInitConfig(FastNet.Config initConfig) {
        EnvVar.initConfig = initConfig;
    }

    public final void setLowPriorityHosts(HashSet<String> lowPriorityHosts) {
        i.b(lowPriorityHosts, "<set-?>");
        EnvVar.lowPriorityHosts = lowPriorityHosts;
    }

    public final void setRequestPriorityEnable(boolean isRequestPriorityEnable) {
        EnvVar.isRequestPriorityEnable = isRequestPriorityEnable;
    }

    public final void setRetryCount(int retryCount) {
        EnvVar.retryCount = retryCount;
    }

    public final void setSupportIPV6(boolean supportIPV6) {
        EnvVar.supportIPV6 = supportIPV6;
    }

    /**
     * Both lists are cleared and refilled in place under one write lock, so a reader sees either
     * the old or the new contents. A null argument leaves that list empty, and null entries are
     * skipped.
     */
    public final void updateGslbBlackWhiteList(List<String> blackList, List<String> whiteList) {
        wLock.lock();
        try {
            List<String> currentBlackList = mGslbBlackList;
            currentBlackList.clear();
            if (blackList != null) {
                for (String item : blackList) {
                    if (item != null) {
                        currentBlackList.add(item);
                    }
                }
            }
            List<String> currentWhiteList = mGslbWhiteList;
            currentWhiteList.clear();
            if (whiteList != null) {
                for (String item : whiteList) {
                    if (item != null) {
                        currentWhiteList.add(item);
                    }
                }
            }
        } finally {
            wLock.unlock();
        }
    }
}
