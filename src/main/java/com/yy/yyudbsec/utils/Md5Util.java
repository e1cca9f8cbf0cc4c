/*
 * Computes the MD5 digest of a byte array as a 32-character lowercase hex string. It returns null
 * for null input or when no MD5 provider is available.
 */
package com.yy.yyudbsec.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5Hex(byte[] b) {
        if (b == null) {
            return null;
        }

        MessageDigest localMessageDigest;
        try {
            localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        byte[] arrayOfByte = localMessageDigest.digest(b);

        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < arrayOfByte.length; i++) {
            // Masking turns the signed byte into 0–255; for example, -1 becomes 255 and prints
            // "ff". Values under 16 get a leading "0" so each byte gives two digits; for example,
            // 10 gives "0a".
            int j = arrayOfByte[i] & 0xFF;
            if (j < 16) {
                localStringBuffer.append("0");
            }
            localStringBuffer.append(Integer.toHexString(j));
        }
        return localStringBuffer.toString();
    }
}
