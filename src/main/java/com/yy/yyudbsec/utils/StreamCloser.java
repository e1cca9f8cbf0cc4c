package com.yy.yyudbsec.utils;

import java.io.Closeable;

public class StreamCloser {

    /** Closes c, ignoring null and any error from close. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
