/*
 * Provides one process-wide string cache backed by the private "CommonPref" preferences file,
 * created lazily from RuntimeInfo's application context. Writes made through putString are stored
 * by the base class first. Afterwards, if an OversizeListener has been set and the value is longer
 * than 300 characters, that listener receives the key, the value and the file name. The listener
 * can be set or replaced at any time.
 */
package tv.athena.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import tv.athena.util.RuntimeInfo;

/**
 * 功能描述: 通用SharedPreference缓存的工具类，数据保存在 "CommonPref" 文件中。
 * 注意事项: 写入长度超过300的值时，会通知 OversizeListener。
 */
public final class CommonPrefCache extends BasePreferences {

    /**
     * Marked volatile so that the double-checked locking in Companion.getInstance publishes a
     * fully constructed instance to other threads.
     */
    private static volatile CommonPrefCache instance = null;
    public static final Companion Companion = new Companion();
    private OversizeListener oversizeListener;

    private CommonPrefCache(SharedPreferences pref) {
        super(pref);
    }

    /**
     * The one instance, created on first use (same as Companion.getInstance()).
     */
    public static final CommonPrefCache getInstance() {
        return Companion.getInstance();
    }

    /**
     * Companion.getInstance stores its newly created cache through this setter; passing null makes
     * the next getInstance call build a fresh one.
     */
    public static final void setInstance(CommonPrefCache instance) {
        CommonPrefCache.instance = instance;
    }

    @Override
    public void putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        super.putString(key, value);
        // The check runs after the value is saved, so oversize values are still stored. For
        // example, a 301-character value is written and then reported, while a 300-character value
        // is not reported.
        if ((oversizeListener != null) && (value.length() > 300)) {
            // Reads the field into a local so that the null check and the call use the same
            // reference.
            OversizeListener oversizeListener = this.oversizeListener;
            if (oversizeListener == null) {
                Intrinsics.throwNpe();
            }
            oversizeListener.onOversizeValue(key, value, "CommonPref");
        }
    }

    public final void setOversizeListener(OversizeListener oversizeListener) {
        this.oversizeListener = oversizeListener;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * 获取单例，首次调用时创建
         */
        public final CommonPrefCache getInstance() {
            // This first check skips locking once the instance exists. The second check inside the
            // lock stops two racing threads from each creating an instance.
            if (CommonPrefCache.instance == null) {
                synchronized (CommonPrefCache.class) {
                    if (CommonPrefCache.instance == null) {
                        // Depends on RuntimeInfo already holding an application context when the
                        // first call is made.
                        SharedPreferences pref = RuntimeInfo.getSAppContext().getSharedPreferences("CommonPref", Context.MODE_PRIVATE);
                        Intrinsics.checkExpressionValueIsNotNull(pref, "RuntimeInfo.sAppContext.\u2026ME, Context.MODE_PRIVATE)");
                        CommonPrefCache.setInstance(new CommonPrefCache(pref));
                    }

                }
            }
            return CommonPrefCache.instance;
        }
    }
}
