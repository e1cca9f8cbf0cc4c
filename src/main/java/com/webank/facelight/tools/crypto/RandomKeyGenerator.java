package com.webank.facelight.tools.crypto;

import com.webank.normal.tools.random.RandomUtils;

/**
 * Makes the AES session key of one login: 16 random ASCII letters, so 16 bytes, an AES-128 key.
 * An empty string means the secure random source failed.
 */
public class RandomKeyGenerator {

    public static String generateKey() {
        return RandomUtils.secureLetters(16);
    }
}
