package com.yy.pushsvc;

import android.content.Context;

/**
 * Constants and process-wide flags of the push SDK: its version, the actions of its broadcasts,
 * the chosen push channel, and the flags kept in PushConfig.
 */
public class CommonHelper {

    /** App key of the push SDK's own statistics. */
    public static final String HIIDO_APP_KEY = "pushsvc";

    private static final String SDK_VERSION = "214.1.749-UDB";
    private static final int VERSION = 214;
    private static final String PUSH_IDENTIFICATION = "yypush";
    private static final String ACTION_PREFIX = "com.yy.yypush.action.";

    private static volatile String sPushType = "yypush";
    private static volatile boolean sThirdPartyPush = false;
    private static volatile String sAppVer = "";
    private static volatile boolean sRestartFlag = true;
    private static volatile boolean sYYTokenCallBackFlag = false;
    private static volatile boolean sUseXiaomiPush = true;
    private static volatile boolean sUseHuaweiPush = true;

    /** Version code sent to the push server and compared with its control messages. */
    public static int getVersion() {
        return VERSION;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** Folder name of the SDK's files under the cache dir. */
    public static String getPushIdentification() {
        return PUSH_IDENTIFICATION;
    }

    /** Action of every broadcast to the app's receiver for this app key. */
    public static String getAppKeyStringByAppID(int appKey) {
        return ACTION_PREFIX + "APP_" + appKey;
    }

    /** Action of the broadcasts the app sends back to the push service. */
    public static String getPushServiceAction(int appKey) {
        return ACTION_PREFIX + "SERVICE_" + appKey;
    }

    /** Action of the token broadcasts inside the app process (ThirdpartyPushTokenReceiver). */
    public static String getPushMgrTokenReceiverAction() {
        return ACTION_PREFIX + "TOKEN";
    }

    /** Action the push service is bound with; null without a context. */
    public static String getPushAction(Context context) {
        if (context == null) {
            return null;
        }
        return "com.yy.pushsvc.IPushSvc";
    }

    /** Action of a tap on the service's own plain notification. */
    public static String getBroadcastFilterStr() {
        return ACTION_PREFIX + "NOTIFICATION_CLICK";
    }

    /** Action of the keep-alive alarm. */
    public static String getAlarmFilterStr() {
        return ACTION_PREFIX + "ALARM";
    }

    public static void setPushType(String type) {
        sPushType = type;
    }

    public static String getPushType() {
        return sPushType;
    }

    public static void setThirdPartyPush(boolean use) {
        sThirdPartyPush = use;
    }

    public static boolean getThirdPartyPush() {
        return sThirdPartyPush;
    }

    public static void setAppVer(String ver) {
        sAppVer = ver;
    }

    public static String getAppVer() {
        return sAppVer;
    }

    public static void setRestartFlag(boolean flag) {
        sRestartFlag = flag;
    }

    public static boolean getRestartFlag() {
        return sRestartFlag;
    }

    public static void setYYTokenCallBackFlag(boolean flag) {
        sYYTokenCallBackFlag = flag;
    }

    public static boolean getYYTokenCallBackFlag() {
        return sYYTokenCallBackFlag;
    }

    public static void setUseXiaomiPush(boolean use) {
        sUseXiaomiPush = use;
    }

    public static boolean getUseXiaomiPush() {
        return sUseXiaomiPush;
    }

    public static void setUseHuaweiPush(boolean use) {
        sUseHuaweiPush = use;
    }

    public static boolean getUseHuaweiPush() {
        return sUseHuaweiPush;
    }

    public static void setTestFlag(Context context, boolean isTest) {
        PushConfig.getPushConfig().setPushEnv(context, isTest ? 1 : 0);
    }

    public static boolean getTestFlag(Context context) {
        return getTestFlagValue(context) != 0;
    }

    public static int getTestFlagValue(Context context) {
        return PushConfig.getPushConfig().getPushEnv(context);
    }

    public static void setUseIpv6(Context context, boolean use) {
        PushConfig.getPushConfig().setPushUseIpv6(context, use ? 1 : 0);
    }

    public static int getUseIpv6(Context context) {
        return PushConfig.getPushConfig().getPushUseIpv6(context);
    }

    public static void clearDebugData(Context context) {
        PushConfig.getPushConfig().clearDebugData(context);
    }

    public static void setPushDelayFlag(Context context, int flag) {
        PushConfig.getPushConfig().setPushDelayShowFlag(context, flag);
    }

    public static void setLocalPushConfig(Context context, int config) {
        PushConfig.getPushConfig().setLocalPushConfig(context, config);
    }

    /** Channel number the server knows a push type by. */
    public static int thirdPartyPushType2Channel(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "Xiaomi":
                return 1;
            case "HUAWEI":
                return 2;
            case "Umeng":
                return 3;
            case "OPPO":
                return 11;
            case "vivo":
                return 12;
            case "Meizu":
                return 13;
            default:
                return 0;
        }
    }

    /** DB key of a server channel switch ("on"/"off"), read by AppPackageUtil.getChannelSwitch. */
    public static String channle2PushChannelName(int channel) {
        switch (channel) {
            case 1:
                return "xiaomi";
            case 2:
                return "huawei";
            case 3:
                return "umeng";
            case 11:
                return "oppo";
            case 12:
                return "vivo";
            case 13:
                return "meizu";
            default:
                return "channel" + channel;
        }
    }

    /** Event label of a JiGuang wake-up type. */
    public static String jiGuangWakeType2WakeName(int wakeType) {
        return "JiGuangWake" + wakeType;
    }
}
