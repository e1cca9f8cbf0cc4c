/*
 * Caches seven device identifiers in static fields (serial, IMSI, IMEI, Android ID, OAID, SIM
 * operator name, network operator), each with a 24-hour freshness window and an encrypted copy in
 * PrefsStore. Every getter first checks its own enable flag and CollectionGate, then tries the
 * in-memory value, then the stored value, and only reads the live value when the screen is on and
 * the app is in the foreground; a fresh live value is encrypted and stored with its timestamp. A
 * JSON config sets the enable flags from a list of disabled codes, plus the collectAlways switch;
 * it is read once from prefs by loadConfig or replaced by saveConfig. All state is static and
 * shared, and only loadConfig is synchronized. Failures are reported through ErrorReporter and
 * yield "" or whatever value is already cached.
 */
package com.baidu.sofire.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sofire.PrefsStore;
import com.baidu.sofire.oaid.OaidProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceInfoCache {
    /**
     * Each identifier pairs a cached value with the epoch-millis time it was read; a time of 0
     * makes the value count as stale.
     */
    private static String imei;
    private static long imeiTime;
    private static String androidId;
    private static long androidIdTime;
    private static String imsi;
    private static long imsiTime;
    private static String serial;
    private static long serialTime;
    private static String oaid;
    private static long oaidTime;
    private static String simOperator;
    private static long simOperatorTime;
    private static String networkOperator;
    private static long networkOperatorTime;
    /**
     * Enable flags default to true, so every identifier is collectable until a config lists its
     * code; simEnabled and networkEnabled only gate the canRead checks, not any getter.
     */
    private static boolean imeiEnabled = true;
    private static boolean androidIdEnabled = true;
    private static boolean imsiEnabled = true;
    private static boolean serialEnabled = true;
    private static boolean simEnabled = true;
    private static boolean networkEnabled = true;
    private static boolean simOperatorEnabled = true;
    private static boolean networkOperatorEnabled = true;
    /**
     * When true, isCollectAllowed returns true without the activity check; applyConfig sets it
     * false only when the config's int is 0, and treats an absent key as 1.
     */
    private static boolean collectAlways = true;
    private static boolean oaidEnabled = true;
    /**
     * Set before parsing in loadConfig, so a failed or malformed load is never retried by later
     * loadConfig calls.
     */
    private static boolean configLoaded = false;
    /**
     * Memo for isUserActive; starting at 0 means the first call always computes a fresh result.
     */
    private static long lastActiveCheckTime;
    private static boolean lastActiveResult;

    /**
     * Synchronized, so the stored config is parsed at most once across threads; an unparsable
     * stored string throws, is reported, and leaves every flag at its default.
     */
    public static synchronized void loadConfig(Context context) {
        if (context != null) {
            try {
                if (!configLoaded) {
                    // The flag is set before the read, so a parse that throws still counts as
                    // loaded.
                    configLoaded = true;
                    PrefsStore store = new PrefsStore(context);
                    String json = store.prefs.getString("", "");
                    applyConfig(new JSONObject(json));
                }
            } catch (Throwable error) {
                ErrorReporter.report();
            }
        }
    }

    /**
     * Writes the config with a synchronous commit and then applies it at once; it does not touch
     * configLoaded, so a later first loadConfig call will re-read and re-apply what was saved
     * here.
     */
    public static void saveConfig(Context context, JSONObject config) {
        if (context != null && config != null) {
            try {
                PrefsStore store = new PrefsStore(context);
                String json = config.toString();
                store.editor.putString("", json);
                store.editor.commit();
                applyConfig(config);
            } catch (Throwable error) {
                ErrorReporter.report();
            }

        }
    }

    /**
     * Without a disabled array, only collectAlways changes and the enable flags keep their
     * previous values; with an array, all nine flags are recomputed, so a code dropped from the
     * list re-enables its identifier.
     */
    private static void applyConfig(JSONObject config) {
        if (config != null) {
            int collectFlag = config.optInt("", 1);
            collectAlways = collectFlag != 0;
            JSONArray disabledArray = config.optJSONArray("");
            if (disabledArray != null) {
                HashSet disabled = new HashSet();

                for(int index = 0; index < disabledArray.length(); ++index) {
                    // optInt gives 0 for non-numeric entries, and the values are autoboxed, so
                    // contains with an int literal matches them; for example, [27, 44] turns off
                    // only imeiEnabled and serialEnabled.
                    disabled.add(disabledArray.optInt(index));
                }

                if (disabled.contains(27)) {
                    imeiEnabled = false;
                } else {
                    imeiEnabled = true;
                }

                if (disabled.contains(34)) {
                    simOperatorEnabled = false;
                } else {
                    simOperatorEnabled = true;
                }

                if (disabled.contains(40)) {
                    androidIdEnabled = false;
                } else {
                    androidIdEnabled = true;
                }

                if (disabled.contains(41)) {
                    oaidEnabled = false;
                } else {
                    oaidEnabled = true;
                }

                if (disabled.contains(42)) {
                    imsiEnabled = false;
                } else {
                    imsiEnabled = true;
                }

                if (disabled.contains(43)) {
                    simEnabled = false;
                } else {
                    simEnabled = true;
                }

                if (disabled.contains(44)) {
                    serialEnabled = false;
                } else {
                    serialEnabled = true;
                }

                if (disabled.contains(45)) {
                    networkEnabled = false;
                } else {
                    networkEnabled = true;
                }

                if (disabled.contains(46)) {
                    networkOperatorEnabled = false;
                } else {
                    networkOperatorEnabled = true;
                }
            }
        }
    }

    /**
     * The four canRead methods share one shape: a null context gives false, a disabled flag gives
     * false without consulting the gate, and otherwise both CollectionGate and isUserActive must
     * pass; none of them reads a value.
     */
    public static boolean canReadImsi(Context context) {
        if (context == null) {
            return false;
        } else {
            return !imsiEnabled ? false : isAllowedAndActive(context);
        }
    }

    public static boolean canReadSerial(Context context) {
        if (context == null) {
            return false;
        } else {
            return !serialEnabled ? false : isAllowedAndActive(context);
        }
    }

    public static boolean canReadSim(Context context) {
        if (context == null) {
            return false;
        } else {
            return !simEnabled ? false : isAllowedAndActive(context);
        }
    }

    public static boolean canReadNetwork(Context context) {
        if (context == null) {
            return false;
        } else {
            return !networkEnabled ? false : isAllowedAndActive(context);
        }
    }

    /**
     * Three-tier lookup: memory, then prefs, then a live read via ExtraDeviceInfo.readSerial,
     * which is attempted only if ProcessChecker allows serial access and the user is active.
     */
    public static String getSerial(Context context) {
        try {
            if (serialEnabled && CollectionGate.isCollectionAllowed(context)) {
                // Memory counts as fresh for 86400000 ms (24 hours); a value read at time t is
                // returned at t+23h but falls through at t+25h.
                if (!TextUtils.isEmpty(serial) && System.currentTimeMillis() - serialTime < 86400000L) {
                    return serial;
                }

                PrefsStore store = new PrefsStore(context);
                // Prefs are consulted only when memory is empty, so a stale in-memory value skips
                // straight to the live read and stays as the fallback.
                if (TextUtils.isEmpty(serial)) {
                    serial = store.getStoredSerial();
                    // A stored time of 0 makes the age huge, so a value loaded without a time is
                    // kept as the fallback but never returned as fresh here.
                    serialTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(serial) && System.currentTimeMillis() - serialTime < 86400000L) {
                        return serial;
                    }
                }

                // Only serial and IMEI have this extra process check; when it fails, the cached
                // value, which may be stale or unset, is returned instead of "".
                if (!ProcessChecker.isSerialAllowed(context)) {
                    return serial;
                }

                // An inactive user also returns the cached value rather than "", so callers can
                // get a stale identifier.
                if (!isUserActive(context)) {
                    return serial;
                }

                String value;
                try {
                    value = ExtraDeviceInfo.readSerial(context);
                    // An empty live read leaves both the value and its time unchanged, so the next
                    // call tries again.
                    if (!TextUtils.isEmpty(value)) {
                        serial = value;
                        serialTime = System.currentTimeMillis();
                        String current = serial;
                        if (TextUtils.isEmpty(current)) {
                            store.editor.putString("", "");
                            store.editor.commit();
                        } else {
                            // Stored encrypted and Base64 encoded (URL safe, no wrap)
                            String encoded = null;
                            try {
                                encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                        current.getBytes("UTF-8")), 10), "UTF-8");
                            } catch (Throwable error) {
                                ErrorReporter.report();
                            }
                            if (encoded != null) {
                                store.editor.putString("", encoded);
                                store.editor.commit();
                            }
                        }
                        // The timestamp is committed separately after the value, which is what the
                        // freshness checks of later calls and later processes read back.
                        store.editor.putLong("", serialTime);
                        store.editor.commit();
                    }
                } catch (Throwable error) {
                    ErrorReporter.report();
                }

                return serial;
            } else {
                // Reached when the identifier is disabled by config or CollectionGate refuses;
                // nothing is read or cached.
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Same three-tier flow as getSerial but with no ProcessChecker step; the live value comes from
     * ExtraDeviceInfo.readImsi.
     */
    public static String getImsi(Context context) {
        try {
            if (imsiEnabled && CollectionGate.isCollectionAllowed(context)) {
                if (!TextUtils.isEmpty(imsi) && System.currentTimeMillis() - imsiTime < 86400000L) {
                    return imsi;
                }

                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(imsi)) {
                    imsi = store.getStoredImsi();
                    imsiTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(imsi) && System.currentTimeMillis() - imsiTime < 86400000L) {
                        return imsi;
                    }
                }

                // When the user is inactive, the stale or unset cached IMSI is returned rather
                // than triggering a read.
                if (!isUserActive(context)) {
                    return imsi;
                } else {
                    String value;
                    try {
                        value = ExtraDeviceInfo.readImsi(context);
                        if (!TextUtils.isEmpty(value)) {
                            imsi = value;
                            imsiTime = System.currentTimeMillis();
                            String current = imsi;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            // The time is persisted so that a new process loading from prefs can
                            // judge freshness against the same 24-hour window.
                            store.editor.putLong("", imsiTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return imsi;
                }
            } else {
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Like getSerial, but it returns "" early when the package name matches a constant, before any
     * prefs access, and it reads the live value from TelephonyManager.
     */
    public static String getImei(Context context) {
        try {
            if (!imeiEnabled || !CollectionGate.isCollectionAllowed(context)) {
                return "";
            } else if (!TextUtils.isEmpty(imei) && System.currentTimeMillis() - imeiTime < 86400000L) {
                return imei;
            } else if ("".equals(context.getPackageName())) {
                return "";
            } else {
                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(imei)) {
                    imei = store.getStoredImei();
                    imeiTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(imei) && System.currentTimeMillis() - imeiTime < 86400000L) {
                        return imei;
                    }
                }

                // When ProcessChecker refuses IMEI access, the cached value is returned and no
                // telephony call is made.
                if (!ProcessChecker.isImeiAllowed(context)) {
                    return imei;
                } else if (!isUserActive(context)) {
                    return imei;
                } else {
                    String value;
                    try {
                        // getDeviceId needs the phone-state permission; a SecurityException or a
                        // null service lands in the catch below, so the cached value is returned.
                        value = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
                        if (!TextUtils.isEmpty(value)) {
                            imei = value;
                            imeiTime = System.currentTimeMillis();
                            String current = imei;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            store.editor.putLong("", imeiTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return imei;
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Three-tier lookup like getImsi, with the live value taken from the secure settings table.
     */
    public static String getAndroidId(Context context) {
        try {
            if (androidIdEnabled && CollectionGate.isCollectionAllowed(context)) {
                if (!TextUtils.isEmpty(androidId) && System.currentTimeMillis() - androidIdTime < 86400000L) {
                    return androidId;
                }

                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(androidId)) {
                    androidId = store.getStoredAndroidId();
                    androidIdTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(androidId) && System.currentTimeMillis() - androidIdTime < 86400000L) {
                        return androidId;
                    }
                }

                if (!isUserActive(context)) {
                    return androidId;
                } else {
                    String value;
                    try {
                        // Settings.Secure.getString returns null when the key is absent, which the
                        // emptiness check below treats as no new value.
                        value = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        if (!TextUtils.isEmpty(value)) {
                            androidId = value;
                            androidIdTime = System.currentTimeMillis();
                            String current = androidId;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            store.editor.putLong("", androidIdTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return androidId;
                }
            } else {
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Three-tier lookup like getImsi; the live value comes from the OaidProvider singleton.
     */
    public static String getOaid(Context context) {
        try {
            if (oaidEnabled && CollectionGate.isCollectionAllowed(context)) {
                if (!TextUtils.isEmpty(oaid) && System.currentTimeMillis() - oaidTime < 86400000L) {
                    return oaid;
                }

                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(oaid)) {
                    oaid = store.getStoredOaid();
                    oaidTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(oaid) && System.currentTimeMillis() - oaidTime < 86400000L) {
                        return oaid;
                    }
                }

                if (!isUserActive(context)) {
                    return oaid;
                } else {
                    String value;
                    try {
                        // If the provider has not produced an OAID yet, an empty result keeps the
                        // old cache and a later call retries.
                        value = OaidProvider.getInstance().getOaid();
                        if (!TextUtils.isEmpty(value)) {
                            oaid = value;
                            oaidTime = System.currentTimeMillis();
                            String current = oaid;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            store.editor.putLong("", oaidTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return oaid;
                }
            } else {
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Three-tier lookup like getImsi, using the carrier display name from the SIM.
     */
    public static String getSimOperator(Context context) {
        try {
            if (simOperatorEnabled && CollectionGate.isCollectionAllowed(context)) {
                if (!TextUtils.isEmpty(simOperator) && System.currentTimeMillis() - simOperatorTime < 86400000L) {
                    return simOperator;
                }

                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(simOperator)) {
                    simOperator = store.getStoredSimOperator();
                    simOperatorTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(simOperator) && System.currentTimeMillis() - simOperatorTime < 86400000L) {
                        return simOperator;
                    }
                }

                if (!isUserActive(context)) {
                    return simOperator;
                } else {
                    String value;
                    try {
                        // getSimOperatorName can be empty without a ready SIM, in which case
                        // nothing is cached or stored.
                        value = ((TelephonyManager)context.getSystemService("phone")).getSimOperatorName();
                        if (!TextUtils.isEmpty(value)) {
                            simOperator = value;
                            simOperatorTime = System.currentTimeMillis();
                            String current = simOperator;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            store.editor.putLong("", simOperatorTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return simOperator;
                }
            } else {
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Three-tier lookup like getImsi, using the operator of the currently registered network.
     */
    public static String getNetworkOperator2(Context context) {
        try {
            if (networkOperatorEnabled && CollectionGate.isCollectionAllowed(context)) {
                if (!TextUtils.isEmpty(networkOperator) && System.currentTimeMillis() - networkOperatorTime < 86400000L) {
                    return networkOperator;
                }

                PrefsStore store = new PrefsStore(context);
                if (TextUtils.isEmpty(networkOperator)) {
                    networkOperator = store.getStoredNetworkOperator();
                    networkOperatorTime = store.prefs.getLong("", 0L);
                    if (!TextUtils.isEmpty(networkOperator) && System.currentTimeMillis() - networkOperatorTime < 86400000L) {
                        return networkOperator;
                    }
                }

                if (!isUserActive(context)) {
                    return networkOperator;
                } else {
                    String value;
                    try {
                        // getNetworkOperator gives the numeric MCC+MNC of the registered network;
                        // it can be empty when the device is not registered, which leaves the
                        // cache as is.
                        value = ((TelephonyManager)context.getSystemService("phone")).getNetworkOperator();
                        if (!TextUtils.isEmpty(value)) {
                            networkOperator = value;
                            networkOperatorTime = System.currentTimeMillis();
                            String current = networkOperator;
                            if (TextUtils.isEmpty(current)) {
                                store.editor.putString("", "");
                                store.editor.commit();
                            } else {
                                String encoded = null;
                                try {
                                    encoded = new String(Base64.encode(CryptoUtil.encrypt("".getBytes(),
                                            current.getBytes("UTF-8")), 10), "UTF-8");
                                } catch (Throwable error) {
                                    ErrorReporter.report();
                                }
                                if (encoded != null) {
                                    store.editor.putString("", encoded);
                                    store.editor.commit();
                                }
                            }
                            store.editor.putLong("", networkOperatorTime);
                            store.editor.commit();
                        }
                    } catch (Throwable error) {
                        ErrorReporter.report();
                    }

                    return networkOperator;
                }
            } else {
                return "";
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Ignores CollectionGate and the per-identifier flags: only a null context, the collectAlways
     * switch and then the activity check decide.
     */
    public static boolean isCollectAllowed(Context context) {
        if (context == null) {
            return false;
        } else if (collectAlways) {
            return true;
        } else {
            return isUserActive(context);
        }
    }

    // Screen on and app in foreground; the result is cached for one second
    private static boolean isUserActive(Context context) {
        // A call within 1000 ms of the last computation reuses its result: computed at t=0, a call
        // at t=999 ms reuses it and one at t=1000 ms recomputes; the memo is shared by all callers
        // without locking.
        if (System.currentTimeMillis() - lastActiveCheckTime < 1000L) {
            return lastActiveResult;
        } else {
            // && short-circuits, so with the screen off the process or task list is not queried.
            lastActiveResult = isScreenOn(context) && isAppForeground(context);
            // The time is taken after evaluation, so the 1000 ms window starts when the result
            // became known.
            lastActiveCheckTime = System.currentTimeMillis();
            return lastActiveResult;
        }
    }

    /**
     * The gate is checked first and short-circuits, so the activity memo is refreshed only when
     * CollectionGate allows collection.
     */
    private static boolean isAllowedAndActive(Context context) {
        return CollectionGate.isCollectionAllowed(context) && isUserActive(context);
    }

    /**
     * A missing service or any error counts as screen off, which blocks live reads.
     */
    private static boolean isScreenOn(Context context) {
        try {
            return ((PowerManager)context.getSystemService("power")).isScreenOn();
        } catch (Throwable error) {
            ErrorReporter.report();
            return false;
        }
    }

    /**
     * Below API 21 it compares the top running task's package; from 21 on it scans running
     * processes for this package at IMPORTANCE_FOREGROUND (100) with importanceReasonCode 0
     * (REASON_UNKNOWN).
     */
    private static boolean isAppForeground(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                return isTopTask(context);
            } else {
                if (context != null) {
                    ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
                    // getRunningAppProcesses can return null; the resulting NullPointerException
                    // is caught below and treated as not in the foreground.
                    Iterator iterator = activityManager.getRunningAppProcesses().iterator();

                    while(iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
                        // The package list must be non-empty and contain this app's package, so
                        // another foreground process sharing no package does not count.
                        if (info.importance == 100 && info.importanceReasonCode == 0 && info.pkgList != null && info.pkgList.length != 0 && Arrays.asList(info.pkgList).contains(context.getPackageName())) {
                            return true;
                        }
                    }
                }

                return false;
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return false;
        }
    }

    /**
     * Queries the running tasks twice; an empty list makes get(0) throw and a null topActivity
     * throws too, and both cases are caught and give false.
     */
    private static boolean isTopTask(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
            if (activityManager.getRunningTasks(1) == null) {
                return false;
            } else {
                ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo)activityManager.getRunningTasks(1).get(0);
                if (info == null) {
                    return false;
                } else {
                    String packageName = info.topActivity.getPackageName();
                    return context.getPackageName().equals(packageName);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report();
            return false;
        }
    }
}
