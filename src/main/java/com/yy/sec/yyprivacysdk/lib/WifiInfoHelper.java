/*
 * Wraps the two MAC address reads, WifiInfo.getMacAddress and NetworkInterface.getHardwareAddress,
 * in an ApiGuard call with a per-call key strategy. A value is cached only when the guard actually
 * ran the read. Each public method shares a one-element int array with its private reader. The
 * reader sets the array to 1 before touching the system API, so the caller can tell a real read
 * from a result returned without one. If anything throws, the method returns an empty result when
 * the read had run, or calls the system API directly when it had not.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.guard.ApiGuard;
import com.yy.sec.yyprivacysdk.guard.InterfaceNameStrategy;
import com.yy.sec.yyprivacysdk.guard.MacKeyStrategy;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

import java.net.NetworkInterface;
import java.net.SocketException;

public class WifiInfoHelper {
    public static final String LOCAL_CACHE_MAC_NET = "local_mc_net_";
    public static final String LOCAL_CACHE_MAC_WIFI = "local_mc_wf";

    @SuppressLint("HardwareIds")
    public static String getMac(WifiInfo info) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke wifiInfo.getMacAddress");
        ApiGuard<String> guard = new ApiGuard<>();
        // set to 1 once the system API has actually been called through the guard
        int[] resultFlag = {0};
        try {
            guard.hook = new MacKeyStrategy("mac");
            // The lambda can only capture effectively final locals, so the one-element array is
            // how it reports back that it ran.
            String result = guard.call(() -> readWifiMacAddress(resultFlag, info));
            // Only a value read from the system is cached, under the wifi cache name. A result
            // obtained without the read is returned but not stored.
            if (resultFlag[0] == 1) {
                LocalCacheUtil.save("MAC_ADDR", result, LOCAL_CACHE_MAC_WIFI);
            }
            return result;
        } catch (Throwable e) {
            // The read already ran, so an empty string is returned instead of calling the system
            // API a second time. If the failure came before the read, the system API is called
            // directly.
            if (resultFlag[0] == 1) {
                return "";
            } else {
                return info.getMacAddress();
            }
        }
    }

    /**
     * The flag is set before the read, so even a throwing getMacAddress leaves it at 1.
     */
    private static String readWifiMacAddress(int[] resultFlag, WifiInfo info) {
        resultFlag[0] = 1;
        return info.getMacAddress();
    }

    public static byte[] getMac(NetworkInterface ni) throws SocketException {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke wifiInfo.getHardwareAddress");
        ApiGuard<String> guard = new ApiGuard<>();
        // set to 1 once the system API has actually been called through the guard
        int[] resultFlag = {0};

        try {
            if (ni != null) {
                guard.hook = new InterfaceNameStrategy(ni.getName());
            }
            // The guard is declared over String, so the reader hands the bytes back as Base64 text
            // and they are decoded below.
            String rawMac = guard.call(() -> readInterfaceMacBase64(resultFlag, ni));
            // Empty covers two cases: null, which the reader returns on a SocketException, and "",
            // which means the interface has no address. Only "" from a real read is cached, as an
            // empty entry. Both cases return a zero-length array.
            if (TextUtils.isEmpty(rawMac)) {
                if (resultFlag[0] == 1 && rawMac != null) {
                    LocalCacheUtil.save("MAC_ADDR", "", LOCAL_CACHE_MAC_NET + ni.getName());
                }
                return new byte[0];
            }
            if (resultFlag[0] == 1) {
                // The interface name is part of the cache key, so each interface gets its own
                // entry.
                LocalCacheUtil.save("MAC_ADDR", rawMac, LOCAL_CACHE_MAC_NET + ni.getName());
            }
            // Base64.DEFAULT appends a newline, which decode skips. A 6-byte address is encoded as
            // 8 characters plus the newline and comes back as 6 bytes.
            byte[] result = Base64.decode(rawMac, Base64.DEFAULT);
            return result;
        } catch (Throwable e) {
            if (resultFlag[0] == 1) {
                return new byte[0];
            } else {
                return ni.getHardwareAddress();
            }
        }
    }

    /**
     * Returns "" for a null or empty address, null on SocketException, and Base64 text otherwise.
     */
    private static String readInterfaceMacBase64(int[] resultFlag, NetworkInterface ni) {
        resultFlag[0] = 1;
        try {
            byte[] originMac = ni.getHardwareAddress();
            if (originMac == null || originMac.length == 0) {
                return "";
            } else {
                return Base64.encodeToString(originMac, Base64.DEFAULT);
            }
        } catch (SocketException e) {
            return null;
        }
    }
}
