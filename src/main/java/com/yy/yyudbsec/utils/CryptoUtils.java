package com.yy.yyudbsec.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests sent in place of a password: SHA-1 of the UTF-8 text as 40 lowercase hex characters.
 * The bind request, the password checks and the new password of a password change all carry this
 * one digest, so the server can compare them.
 */
public class CryptoUtils {

    public static String sha1(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils2.logException("CryptoUtils", e);
            return null;
        }
    }

    public static String encodePassword(String password) {
        return sha1(password);
    }

    public static String encode(String password) {
        return sha1(password);
    }

    /**
     * Digest of a shared value (the gesture password handed to other apps as the agent key, the
     * feedback token).
     */
    public static String hash(String text) {
        return sha1(text);
    }
}
