package com.tencent.turingcam;

import android.content.Context;

/**
 * Stands in for Tencent's Turing face-defence SDK (device risk checks during face verification),
 * which is not here: init keeps the context, and the SDK version it reports is empty.
 */
public class TuringFaceDefender {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static String getSDKVersion() {
        return "";
    }
}
