package com.yy.pushsvc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network facts the push SDK reports and reacts to.
 */
public class NetUtil {

    /** The network kind; its ordinal goes to the native core and into the DB, keep the order. */
    public enum ENetworkState {
        NET_DISABLE,
        WIFI,
        MOBILE
    }

    /** Whether the current network reaches the push servers. */
    public enum ENetworkAccess {
        ACCESS,
        NO_ACCESS,
        NET_DISABLE
    }

    /** The host tried by getAccessToCurrentNetwork. */
    public static String sAccessCheckHost = "push-api.example";
    public static int sAccessCheckPort = 443;
    private static final int ACCESS_TIMEOUT_MS = 3000;

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static ENetworkState getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return ENetworkState.NET_DISABLE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ENetworkState.WIFI : ENetworkState.MOBILE;
    }

    /** "wifi", "mobile" or "none", for reports. */
    public static String getNetWorkType(Context context) {
        switch (getNetworkState(context)) {
            case WIFI:
                return "wifi";
            case MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    /** Tries a connection to the push server; blocks up to 3 s, so not on the main thread. */
    public static ENetworkAccess getAccessToCurrentNetwork(Context context) {
        if (!isNetworkAvailable(context)) {
            return ENetworkAccess.NET_DISABLE;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(sAccessCheckHost, sAccessCheckPort), ACCESS_TIMEOUT_MS);
            return ENetworkAccess.ACCESS;
        } catch (Throwable t) {
            return ENetworkAccess.NO_ACCESS;
        } finally {
            try {
                socket.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
