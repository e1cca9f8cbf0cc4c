package com.yy.udbauth.crypto;

/**
 * Thrown by Encryptor when the public key does not parse or the text cannot be encrypted.
 */
public class RsaException extends Exception {
    public RsaException(String message, Throwable cause) {
        super(message, cause);
    }
}
