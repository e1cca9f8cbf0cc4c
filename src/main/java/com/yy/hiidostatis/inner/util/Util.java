/*
 * Reports a string as empty only when it is null or has length zero; whitespace counts as content.
 */
package com.yy.hiidostatis.inner.util;

public class Util {
    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}
