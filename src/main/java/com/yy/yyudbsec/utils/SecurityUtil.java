/*
 * Builds lowercase hex digests with two characters per byte: MD5 of a string or a byte array, and
 * SHA-1 of a string. Empty or null input, or an unavailable algorithm, yields null.
 */
package com.yy.yyudbsec.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

public class SecurityUtil {
    public static final String TAG = "SecurityUtil";

    /**
     * Each byte is masked with 0xFF so that negatives do not sign-extend: (byte)-1 gives "ff", not
     * "ffffffff". A single digit is padded, so 0x0A gives "0a". An empty array gives "".
     */
    public static String bytes2Hex(byte[]bts) {
        String des="";

        String tmp=null;

        for(int i=0;i<bts.length;i++){

            tmp = (Integer.toHexString(bts[i] & 0xFF));

            if(tmp.length() == 1){

                des+= "0";

            }

            des+=tmp.toLowerCase(Locale.ENGLISH);

        }

        return des;
    }

    /**
     * 提供字符串的md5摘要.
     * @param content to calculate md5
     * @return md5 string
     */
    public static String getMD5(final String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Each char is cut to its low 8 bits rather than encoded, so for example U+4E2D hashes as
        // 0x2D; only ISO-8859-1 text matches a normal byte encoding.
        char[] cs = content.toCharArray();
        byte[] bs = new byte[cs.length];
        for (int i = 0; i < cs.length; i++) {
            bs[i] = (byte) cs[i];
        }
        byte[] buf = md.digest(bs);

        StringBuffer res = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking gives 0..255; values under 16 print as one hex digit and need the padding
            // zero.
            int c = buf[i] & 0xFF;
            if (c < 16) { // 如果不足两位，前面补0
                res.append("0");
            }
            res.append(Integer.toHexString(c));
        }
        return res.toString();
    }

    /**
     * Only null is rejected; an empty array is still hashed.
     */
    public static String getMD5(final byte[] content) {
        if (content == null) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] buf = md.digest(content);

        StringBuffer res = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            int c = buf[i] & 0xFF;
            if (c < 16) { // 如果不足两位，前面补0
                res.append("0");
            }
            res.append(Integer.toHexString(c));
        }
        return res.toString();
    }


    public static String getSHA1(String s) {
        if(TextUtils.isEmpty(s)){

            return null;

        }

        MessageDigest digest;
        try {

            digest = MessageDigest.getInstance("SHA-1");

            // getBytes uses the platform default charset, unlike the per-char truncation in
            // getMD5(String).
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);

            // Any exception is swallowed and falls through to return null.
            return bytes2Hex(digest.digest());
        } catch (Exception e) {

        }

        return null;

    }

}
