/*
 * Stand-in for the Hydra SDK's Data: the body bytes of a Message.
 */
package com.renvaza;

public class Data {
    public final byte[] bytes;

    public Data(byte[] bytes) {
        this.bytes = bytes;
    }
}
