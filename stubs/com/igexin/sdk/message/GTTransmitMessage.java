// Stand-in for a Getui pass-through message: its payload.
package com.igexin.sdk.message;

/**
 * Stand-in for a Getui pass-through message: its payload.
 */
public class GTTransmitMessage {
    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
