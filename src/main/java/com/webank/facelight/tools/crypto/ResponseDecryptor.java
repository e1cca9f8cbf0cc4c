package com.webank.facelight.tools.crypto;

import android.util.Base64;

import com.google.gson.Gson;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads an encrypted server answer: Base64 of the AES-encrypted JSON, under the session key the
 * request sent (RSA-wrapped); the same cipher encrypts a request body (LoginRequest).
 */
public class ResponseDecryptor {

    public static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static final ResponseDecryptor INSTANCE = new ResponseDecryptor();
    private final Gson gson = new Gson();

    public static ResponseDecryptor getInstance() {
        return INSTANCE;
    }

    public <T> T decrypt(String encrypted, Class<T> type, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf8"), "AES"));
        String json = new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "utf8");
        return gson.fromJson(json, type);
    }
}
