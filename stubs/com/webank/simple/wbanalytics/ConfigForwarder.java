/*
 * Holds the user ids and twenty custom fields in static state shared by the whole process;
 * describe() turns them into the text that WBSimpleAnalyticsService logs with each event.
 */
package com.webank.simple.wbanalytics;

/**
 * Stands in for the WeBank analytics SDK's report settings, which WBSimpleAnalyticsConfig passes
 * on: the user ids and the custom fields field_y_0..19 that go with every event.
 */
public class ConfigForwarder {

    private static String unionId;
    private static String ecifNo;
    private static final String[] fieldY = new String[20];

    public static void setUnionId(String value) {
        unionId = value;
    }

    public static void setEcifNo(String value) {
        ecifNo = value;
    }

    public static void setField_y_0(String value) { fieldY[0] = value; }
    public static void setField_y_1(String value) { fieldY[1] = value; }
    public static void setField_y_2(String value) { fieldY[2] = value; }
    public static void setField_y_3(String value) { fieldY[3] = value; }
    public static void setField_y_4(String value) { fieldY[4] = value; }
    public static void setField_y_5(String value) { fieldY[5] = value; }
    public static void setField_y_6(String value) { fieldY[6] = value; }
    public static void setField_y_7(String value) { fieldY[7] = value; }
    public static void setField_y_8(String value) { fieldY[8] = value; }
    public static void setField_y_9(String value) { fieldY[9] = value; }
    public static void setField_y_10(String value) { fieldY[10] = value; }
    public static void setField_y_11(String value) { fieldY[11] = value; }
    public static void setField_y_12(String value) { fieldY[12] = value; }
    public static void setField_y_13(String value) { fieldY[13] = value; }
    public static void setField_y_14(String value) { fieldY[14] = value; }
    public static void setField_y_15(String value) { fieldY[15] = value; }
    public static void setField_y_16(String value) { fieldY[16] = value; }
    public static void setField_y_17(String value) { fieldY[17] = value; }
    public static void setField_y_18(String value) { fieldY[18] = value; }
    public static void setField_y_19(String value) { fieldY[19] = value; }

    /** The ids and fields set so far, as they go with an event. */
    static String describe() {
        // Ids that were never set print as null, for example "unionId=null,ecifNo=null", while
        // unset fields are left out.
        StringBuilder sb = new StringBuilder("unionId=").append(unionId).append(",ecifNo=").append(ecifNo);
        for (int i = 0; i < fieldY.length; i++) {
            if (fieldY[i] != null) {
                sb.append(",field_y_").append(i).append('=').append(fieldY[i]);
            }
        }
        return sb.toString();
    }
}
