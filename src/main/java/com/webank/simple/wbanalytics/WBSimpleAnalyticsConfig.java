/*
 * Holds process-wide analytics settings in static fields: two flags, a base URL, and string values
 * for unionId, ecifNo and twenty keys field_y_0 to field_y_19. Setters for unionId, ecifNo and the
 * field_y keys store the value here and then pass the same value to ConfigForwarder, so both
 * copies change together; the flags and baseUrl stay local. Outside code reaches the field_y
 * setters only through setFieldValue, which maps a key string to one of them, and can read back
 * only field_y_0.
 */
package com.webank.simple.wbanalytics;

import android.text.TextUtils;

public class WBSimpleAnalyticsConfig {

    /**
     * Tag for the warning logged when the service is disabled.
     */
    private static final String TAG = WBSimpleAnalyticsConfig.class.getSimpleName();
    /**
     * Starts false until setLogEnable is called.
     */
    private static boolean logEnable;
    /**
     * Starts true, so the service counts as enabled until setEnableWBAService(false) is called.
     */
    private static boolean enableWBAService = true;

    /**
     * Null until setBaseUrl runs; unlike the identifiers below, it is kept only here and not
     * forwarded.
     */
    private static String baseUrl;

    /**
     * Kept here and also passed to ConfigForwarder by setUnionId.
     */
    private static String unionId;

    /**
     * Kept here and also passed to ConfigForwarder by setEcifNo.
     */
    private static String ecifNo;

    /**
     * Values for the twenty field_y keys; they change only through setFieldValue, which calls the
     * matching private setter.
     */
    private static String field_y_0;
    private static String field_y_1;

    /**
     * The only public getter for the field_y values; field_y_1 to field_y_19 have private getters.
     */
    public static String getField_y_0() {
        return field_y_0;
    }

    private static String field_y_2;
    private static String field_y_3;
    private static String field_y_4;
    private static String field_y_5;
    private static String field_y_6;
    private static String field_y_7;
    private static String field_y_8;
    private static String field_y_9;
    private static String field_y_10;
    private static String field_y_11;
    private static String field_y_12;
    private static String field_y_13;
    private static String field_y_14;
    private static String field_y_15;
    private static String field_y_16;
    private static String field_y_17;
    private static String field_y_18;
    private static String field_y_19;


    public static boolean isEnableWBAService() {
        return enableWBAService;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    /**
     * Logs a warning only when disabling; enabling logs nothing, and each call with false logs
     * again.
     */
    public static void setEnableWBAService(boolean truthy) {
        enableWBAService = truthy;
        if (!truthy) {
            WBSLogger.w(TAG, "!!!!!!WBAnalyticsService has been disabled!!!!!!");
        }
    }

    public static void setLogEnable(boolean truthy) {
        logEnable = truthy;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stores the URL as given, with no check for null or empty.
     */
    public static void setBaseUrl(String baseUrl) {
        WBSimpleAnalyticsConfig.baseUrl = baseUrl;
    }

    /**
     * Assigns locally first, then passes the same value, null included, to ConfigForwarder.
     */
    public static void setUnionId(String unionId) {
        WBSimpleAnalyticsConfig.unionId = unionId;
        ConfigForwarder.setUnionId(unionId);
    }

    /**
     * Same store-then-forward order as setUnionId, for ecifNo.
     */
    public static void setEcifNo(String ecifNo) {
        WBSimpleAnalyticsConfig.ecifNo = ecifNo;
        ConfigForwarder.setEcifNo(ecifNo);
    }

    /**
     * Private getters for field_y_1 to field_y_19; only code in this class can call them.
     */
    private static String getField_y_1() {
        return field_y_1;
    }

    private static String getField_y_2() {
        return field_y_2;
    }

    private static String getField_y_3() {
        return field_y_3;
    }

    private static String getField_y_4() {
        return field_y_4;
    }

    private static String getField_y_5() {
        return field_y_5;
    }

    private static String getField_y_6() {
        return field_y_6;
    }

    private static String getField_y_7() {
        return field_y_7;
    }

    private static String getField_y_8() {
        return field_y_8;
    }

    private static String getField_y_9() {
        return field_y_9;
    }

    private static String getField_y_10() {
        return field_y_10;
    }

    private static String getField_y_11() {
        return field_y_11;
    }

    private static String getField_y_12() {
        return field_y_12;
    }

    private static String getField_y_13() {
        return field_y_13;
    }

    private static String getField_y_14() {
        return field_y_14;
    }

    private static String getField_y_15() {
        return field_y_15;
    }

    private static String getField_y_16() {
        return field_y_16;
    }

    private static String getField_y_17() {
        return field_y_17;
    }

    private static String getField_y_18() {
        return field_y_18;
    }

    private static String getField_y_19() {
        return field_y_19;
    }

    /**
     * Each private setter below stores its value, then forwards that same value to the matching
     * ConfigForwarder setter; within this class only setFieldValue calls them.
     */
    private static void setField_y_0(String fieldY0) {
        field_y_0 = fieldY0;
        ConfigForwarder.setField_y_0(fieldY0);
    }

    private static void setField_y_1(String fieldY1) {
        field_y_1 = fieldY1;
        ConfigForwarder.setField_y_1(fieldY1);
    }

    private static void setField_y_2(String fieldY2) {
        field_y_2 = fieldY2;
        ConfigForwarder.setField_y_2(fieldY2);
    }

    private static void setField_y_3(String fieldY3) {
        field_y_3 = fieldY3;
        ConfigForwarder.setField_y_3(fieldY3);
    }

    private static void setField_y_4(String fieldY4) {
        field_y_4 = fieldY4;
        ConfigForwarder.setField_y_4(fieldY4);
    }

    private static void setField_y_5(String fieldY5) {
        field_y_5 = fieldY5;
        ConfigForwarder.setField_y_5(fieldY5);
    }

    private static void setField_y_6(String fieldY6) {
        field_y_6 = fieldY6;
        ConfigForwarder.setField_y_6(fieldY6);
    }

    private static void setField_y_7(String fieldY7) {
        field_y_7 = fieldY7;
        ConfigForwarder.setField_y_7(fieldY7);
    }

    private static void setField_y_8(String fieldY8) {
        field_y_8 = fieldY8;
        ConfigForwarder.setField_y_8(fieldY8);
    }

    private static void setField_y_9(String fieldY9) {
        field_y_9 = fieldY9;
        ConfigForwarder.setField_y_9(fieldY9);
    }

    private static void setField_y_10(String fieldY10) {
        field_y_10 = fieldY10;
        ConfigForwarder.setField_y_10(fieldY10);
    }

    private static void setField_y_11(String fieldY11) {
        field_y_11 = fieldY11;
        ConfigForwarder.setField_y_11(fieldY11);
    }

    private static void setField_y_12(String fieldY12) {
        field_y_12 = fieldY12;
        ConfigForwarder.setField_y_12(fieldY12);
    }

    private static void setField_y_13(String fieldY13) {
        field_y_13 = fieldY13;
        ConfigForwarder.setField_y_13(fieldY13);
    }

    private static void setField_y_14(String fieldY14) {
        field_y_14 = fieldY14;
        ConfigForwarder.setField_y_14(fieldY14);
    }

    private static void setField_y_15(String fieldY15) {
        field_y_15 = fieldY15;
        ConfigForwarder.setField_y_15(fieldY15);
    }

    private static void setField_y_16(String fieldY16) {
        field_y_16 = fieldY16;
        ConfigForwarder.setField_y_16(fieldY16);
    }

    private static void setField_y_17(String fieldY17) {
        field_y_17 = fieldY17;
        ConfigForwarder.setField_y_17(fieldY17);
    }

    private static void setField_y_18(String fieldY18) {
        field_y_18 = fieldY18;
        ConfigForwarder.setField_y_18(fieldY18);
    }

    private static void setField_y_19(String fieldY19) {
        field_y_19 = fieldY19;
        ConfigForwarder.setField_y_19(fieldY19);
    }

    /**
     * Returns true only when key equals one of field_y_0 through field_y_19 exactly, after storing
     * and forwarding value (null allowed); any other key returns false and changes nothing. For
     * example, "field_y_7" updates field_y_7 and returns true, while "field_y_20" or "Field_y_1"
     * returns false.
     */
    public static boolean setFieldValue(String key, String value) {
        // The empty check also rules out a null key, which the switch below could not take, since
        // switching on a null String throws NullPointerException.
        if (!TextUtils.isEmpty(key) && key.startsWith("field_y_")) {
            // String cases compare with equals, so matching is exact and case-sensitive; a key
            // like "field_y_07" passes the prefix test but matches no case.
            switch (key) {
                case "field_y_0":
                    setField_y_0(value);
                    return true;
                case "field_y_1":
                    setField_y_1(value);
                    return true;
                case "field_y_2":
                    setField_y_2(value);
                    return true;
                case "field_y_3":
                    setField_y_3(value);
                    return true;
                case "field_y_4":
                    setField_y_4(value);
                    return true;
                case "field_y_5":
                    setField_y_5(value);
                    return true;
                case "field_y_6":
                    setField_y_6(value);
                    return true;
                case "field_y_7":
                    setField_y_7(value);
                    return true;
                case "field_y_8":
                    setField_y_8(value);
                    return true;
                case "field_y_9":
                    setField_y_9(value);
                    return true;
                case "field_y_10":
                    setField_y_10(value);
                    return true;
                case "field_y_11":
                    setField_y_11(value);
                    return true;
                case "field_y_12":
                    setField_y_12(value);
                    return true;
                case "field_y_13":
                    setField_y_13(value);
                    return true;
                case "field_y_14":
                    setField_y_14(value);
                    return true;
                case "field_y_15":
                    setField_y_15(value);
                    return true;
                case "field_y_16":
                    setField_y_16(value);
                    return true;
                case "field_y_17":
                    setField_y_17(value);
                    return true;
                case "field_y_18":
                    setField_y_18(value);
                    return true;
                case "field_y_19":
                    setField_y_19(value);
                    return true;
            }
        }
        // Reached for null, empty, wrongly prefixed or unmatched keys; no field is touched in
        // those cases.
        return false;
    }
}
