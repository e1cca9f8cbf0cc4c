/*
 * Masks a phone number for display, keeping a prefix that depends on the country code and, for
 * full-length numbers, the last two characters.
 */
package com.yy.yyudbsec.protocol.util;

public class PhoneMasker {
    public static String mask(String mobile) {
        if (mobile == null || mobile.length() <= 0) {
            return "";
        }
        int len = mobile.length();
        if (mobile.startsWith("+86")) {
            // A 14-character +86 value keeps its first six and last two characters with four stars
            // between them; other lengths over six keep only the prefix plus two stars.
            if (len == 14) {
                return String.format("%s****%s", mobile.substring(0, 6), mobile.substring(len - 2));
            }
            if (len > 6) {
                return String.format("%s**", mobile.substring(0, 6));
            } else {
                return mobile;
            }
        } else if (mobile.startsWith("0086")) {
            if (len == 15) {
                return String.format("%s****%s", mobile.substring(0, 7), mobile.substring(len - 2));
            }
            if (len > 7) {
                return String.format("%s**", mobile.substring(0, 7));
            } else {
                return mobile;
            }
        } else {
            // Without a recognised prefix, 12345678901 becomes 123****01, and values of three
            // characters or fewer come back unmasked.
            if (len == 11){
                return String.format("%s****%s", mobile.substring(0, 3), mobile.substring(len - 2));
            }
            if (len > 3) {
                return String.format("%s**", mobile.substring(0, 3));
            } else {
                return mobile;
            }
        }
    }
}
