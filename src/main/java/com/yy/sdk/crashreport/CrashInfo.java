/*
 * Adds a crashType string to the fields of ReportInfo; CrashType holds the integer crash kinds,
 * and toString maps each to its name.
 */
package com.yy.sdk.crashreport;

/**
 * A crash record as CrashDB stored it.
 */
public class CrashInfo extends ReportInfo {
    public String crashType;

    public static class CrashType {
        public static final int JAVA_CRASH = 1;
        public static final int NATIVE_CRASH = 2;
        public static final int ANR_CRASH = 3;

        /**
         * Example: 2 gives "NATIVE_CRASH"; any code outside 1 to 3 gives "UNKNOWN".
         */
        public static String toString(int type) {
            switch (type) {
                case JAVA_CRASH:
                    return "JAVA_CRASH";
                case NATIVE_CRASH:
                    return "NATIVE_CRASH";
                case ANR_CRASH:
                    return "ANR_CRASH";
                default:
                    return "UNKNOWN";
            }
        }
    }
}
