/*
 * Pairs two RC4 objects built from the same key, one used only for encryption and one only for
 * decryption, so the two directions never share an RC4 instance. The array overloads return the
 * same array they were given.
 */
package com.yy.yyudbsec.utils;

public class RC4Cipher {
    private RC4 mEncrypt;
    private RC4 mDecrypt;
    public RC4Cipher(byte[] key) {
        mEncrypt = new RC4(key);
        mDecrypt = new RC4(key);
    }
    public void decrypt(byte[] data, int offset, int length) {
        mDecrypt.doFinal(data, offset, length);
    }
    public byte[] decrypt(byte[] data) {
        mDecrypt.doFinal(data);
        return data;
    }
    public void encrypt(byte[] data, int offset, int length) {
        mEncrypt.doFinal(data, offset, length);
    }
    public byte[] encrypt(byte[] data) {
        mEncrypt.doFinal(data);
        return data;
    }
}
