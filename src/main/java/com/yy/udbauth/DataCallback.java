/*
 * Single-method callback receiving a byte payload tagged with an integer type.
 */
package com.yy.udbauth;

public interface DataCallback {
    void onData(int type, final byte[] data);
}
