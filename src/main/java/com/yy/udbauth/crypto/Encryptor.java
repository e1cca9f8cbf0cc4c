package com.yy.udbauth.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption of log payloads. The key is an X.509 public key written as hex. The
 * text is encrypted as UTF-8 in blocks of (key bytes - 11) with PKCS#1 v1.5 padding, and the joined
 * blocks come back as upper-case hex (safe in an unencoded form field).
 */
public class Encryptor {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static Encryptor last;

    private final String keyHex;
    private PublicKey publicKey;

    private Encryptor(String keyHex) {
        this.keyHex = keyHex;
    }

    /**
     * The instance for the last key asked for is kept, so a repeated key is parsed once.
     */
    public static synchronized Encryptor getInstance(String keyHex) {
        if (last == null || !last.keyHex.equals(keyHex)) {
            last = new Encryptor(keyHex);
        }
        return last;
    }

    public String encrypt(String text) throws RsaException {
        try {
            PublicKey key = publicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = cipher.getOutputSize(0) - 11;
            byte[] data = text.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
            }
            return toHex(out.toByteArray());
        } catch (RsaException e) {
            throw e;
        } catch (Exception e) {
            throw new RsaException("encrypt failed", e);
        }
    }

    private synchronized PublicKey publicKey() throws RsaException {
        if (publicKey == null) {
            try {
                byte[] der = fromHex(keyHex);
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
                throw new RsaException("bad public key", e);
            }
        }
        return publicKey;
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    private static byte[] fromHex(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex key of length " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex key");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
