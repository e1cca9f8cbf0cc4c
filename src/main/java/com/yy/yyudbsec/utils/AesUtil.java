/*
 * Encrypts and decrypts with AES in CBC mode and PKCS5 padding, using a key and IV built once in
 * the constructor from the bytes of two strings. The constructor prepares a single Cipher. Every
 * encrypt or decrypt call re-initialises that cipher in its own mode, with the same key and IV,
 * before doFinal. Ciphertext travels as Base64 text, and failures are printed and returned as null
 * instead of being thrown.
 */
package com.yy.yyudbsec.utils;

import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private Key key;
    final String keyAlgorithm = "AES";
    final String algorithmStr = "AES/CBC/PKCS5Padding";
    private Cipher cipher;
    private byte[] iv;
    private String securityText;

    /**
     * 使用给定的密钥文本和 IV 初始化 AES/CBC 加解密器
     *
     * @param securityText 密钥文本
     * @param ivStr IV 文本
     */
    public AesUtil(String securityText, String ivStr) {
        this.securityText = securityText;
        // AES/CBC needs a 16-byte IV; any other length makes init throw in each call, which is
        // caught and turns the result into null.
        this.iv = ivStr.getBytes();
        // The key is the text's bytes in the platform default charset; AES accepts only 16, 24 or
        // 32 bytes, so other lengths fail at init and every call returns null.
        key = new SecretKeySpec(this.securityText.getBytes(), keyAlgorithm);
        try {
            // Any failure with the "BC" provider leaves cipher null, which triggers the
            // default-provider lookup below.
            cipher = Cipher.getInstance(algorithmStr, "BC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // If both lookups fail, cipher stays null and each later call hits a NullPointerException
        // inside its try, so it returns null.
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance(algorithmStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] decrypt(String edata) {
        // Malformed Base64 throws IllegalArgumentException here, outside the try, so it reaches
        // the caller instead of becoming null.
        byte[] sourceBytes = Base64.decode(edata, Base64.DEFAULT);
        byte[] original = null;
        try {
            // A wrong key, bad padding or altered data fails in init or doFinal and yields null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            original = cipher.doFinal(sourceBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return original;
    }

    public String encrypt(String source) {
        byte[] cipherByte = null;
        try {
            cipher.init(cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            cipherByte = cipher.doFinal(source.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DEFAULT flags wrap the output every 76 characters and end it with a newline.
        return cipherByte == null ? null : Base64.encodeToString(cipherByte, Base64.DEFAULT);
    }

    /**
     * Same as the String overload but takes raw bytes, so non-text data is encrypted without a
     * charset conversion.
     */
    public String encrypt(byte[] source){
        byte[] cipherByte = null;
        try {
            cipher.init(cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            cipherByte = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherByte == null ? null : Base64.encodeToString(cipherByte, Base64.DEFAULT);
    }

}
