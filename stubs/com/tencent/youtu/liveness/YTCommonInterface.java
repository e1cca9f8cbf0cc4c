package com.tencent.youtu.liveness;

/**
 * Stands in for the YouTu liveness engine's common interface (a native library that is not here).
 * a(licence, extra) is its licence check, where 0 means the licence is valid. There is no licence
 * engine here: every licence is refused.
 */
public class YTCommonInterface {

    /** What the stand-in answers for every licence: not valid. */
    public static final int LICENCE_REFUSED = -1;

    public static int a(String licence, String extra) {
        return LICENCE_REFUSED;
    }
}
