package com.tencent.turingcam;

import android.content.Context;

/**
 * Stands in for Tencent's Turing face-defence SDK (device risk checks during face verification),
 * which is not here: init has nothing to start, and the SDK version it reports is empty.
 */
public class TuringFaceDefender {

    public static void init(Context appContext) {
    }

    public static String getSDKVersion() {
        return "";
    }
}
