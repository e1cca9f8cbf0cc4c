package tv.athena.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current network, as a type number or a name for reports.
 */
public final class NetworkUtil {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_OTHER = 3;

    private NetworkUtil() {
    }

    /**
     * @return one of NETWORK_TYPE_*: none when not connected (or the state can't be read)
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return NETWORK_TYPE_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_TYPE_MOBILE;
                default:
                    return NETWORK_TYPE_OTHER;
            }
        } catch (SecurityException e) {
            return NETWORK_TYPE_NONE;
        }
    }

    /**
     * @return "wifi", "mobile", "other" or "none"
     */
    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case NETWORK_TYPE_WIFI:
                return "wifi";
            case NETWORK_TYPE_MOBILE:
                return "mobile";
            case NETWORK_TYPE_OTHER:
                return "other";
            default:
                return "none";
        }
    }

    /**
     * @return the SIM's operator name, "" when there is none
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getSimOperatorName() : null;
        return name == null ? "" : name;
    }
}
