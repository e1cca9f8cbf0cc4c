package com.yy.yyudbsec.utils;

/**
 * RC4 stream cipher. The key stream runs on across calls, so one instance encrypts (or decrypts)
 * one stream; doFinal works in place.
 */
public class RC4 {
    private final int[] state = new int[256];
    private int x;
    private int y;

    public RC4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
    }

    public void doFinal(byte[] data) {
        doFinal(data, 0, data.length);
    }

    public void doFinal(byte[] data, int offset, int length) {
        for (int k = offset; k < offset + length; k++) {
            x = (x + 1) & 0xFF;
            y = (y + state[x]) & 0xFF;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            data[k] ^= (byte) state[(state[x] + state[y]) & 0xFF];
        }
    }
}
