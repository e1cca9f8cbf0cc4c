package com.webank.facelight.net.model;

/**
 * The values of one verification that every request to the KYC server carries. checkParams and
 * the login fill them in; they stay until the next init replaces them.
 */
public class Param {

    private static String appId;
    private static String orderNo;
    private static String userId;
    private static String version;
    private static String faceId;
    private static String compareMode;
    private static String gradeCompareType;
    private static String csrfToken;
    private static String imei;
    private static String deviceInfo;
    private static String blinkInfo = "";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Param.appId = appId;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Param.userId = userId;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Param.version = version;
    }

    public static String getFaceId() {
        return faceId;
    }

    public static void setFaceId(String faceId) {
        Param.faceId = faceId;
    }

    public static String getCompareMode() {
        return compareMode;
    }

    public static void setCompareMode(String compareMode) {
        Param.compareMode = compareMode;
    }

    public static void setGradeCompareType(String gradeCompareType) {
        Param.gradeCompareType = gradeCompareType;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }

    public static void setImei(String imei) {
        Param.imei = imei;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

    /**
     * One "1" or "0" per config request (close-eye detection on or off), in the order they came.
     */
    public static void appendBlinkInfo(String flag) {
        blinkInfo += flag;
    }

    public static String getBlinkInfo() {
        return blinkInfo;
    }
}
