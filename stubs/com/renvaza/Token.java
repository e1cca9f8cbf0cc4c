/*
 * Stand-in for the Hydra SDK's Token (the SDK's Java classes beside Hydra are not in the tree and
 * no registry serves them): the login token bytes.
 */
package com.renvaza;

public class Token {
    private final byte[] token;

    public Token(byte[] token) {
        this.token = token;
    }

    public byte[] getToken() {
        return token;
    }
}
