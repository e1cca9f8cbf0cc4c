/*
 * Wraps a SharedPreferences store for string reads and writes, rejecting null keys and values
 * before touching it. getString and putString are the public entry points, and they delegate to
 * readString and writeString, which access the preferences directly. Subclasses can override
 * putString to add work around writes, while the final writeString remains a direct write path.
 */
package tv.athena.util.cache;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public abstract class BasePreferences {

    private final SharedPreferences prefs;

    public BasePreferences(SharedPreferences mPref) {
        Intrinsics.checkParameterIsNotNull(mPref, "mPref");
        this.prefs = mPref;
    }

    /**
     * 获取一条数据
     */
    public final String getString(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return readString(key);
    }

    /**
     * 保存一条数据
     */
    public void putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Overriding putString is how subclasses hook writes; writeString is final and bypasses
        // those hooks.
        writeString(key, value);
    }

    /**
     * 直接读取某个Key对应的数据。
     */
    public final String readString(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // A null default means a missing key comes back as null rather than an empty string.
        return prefs.getString(key, null);
    }

    /**
     * 直接修改某个数据
     */
    public final void writeString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");

        // apply() updates the in-memory map at once and persists to disk asynchronously, so an
        // immediate read sees the value but a failed disk write is not reported here.
        prefs.edit().putString(key, value).apply();
    }
}
