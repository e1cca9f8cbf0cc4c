/*
 * getRomInfo captures Build.MANUFACTURER and Build.DISPLAY in a RomInfo, and display (also its
 * toString) joins them with Build.VERSION.RELEASE, read at call time, into one slash-separated
 * string.
 */
package com.yy.pushsvc.util;

import android.os.Build;

/**
 * Which system build the device runs (maker, display id, release), for reports.
 */
public class RomUtils {

    public static class RomInfo {
        private final String mName;
        private final String mVersion;

        RomInfo(String name, String version) {
            mName = name;
            mVersion = version;
        }

        /** "maker/display-id/release". */
        public String display() {
            return mName + "/" + mVersion + "/" + Build.VERSION.RELEASE;
        }

        @Override
        public String toString() {
            return display();
        }
    }

    public static RomInfo getRomInfo() {
        return new RomInfo(Build.MANUFACTURER, Build.DISPLAY);
    }
}
