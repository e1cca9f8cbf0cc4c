/*
 * Callback pair for success or failure, each keyed by integer uri with raw bytes.
 */
package com.yy.udbauth;

public interface ResponseCallback {
    void onResponse(int uri, final byte[] data);
    void onFailure(int uri, final byte[] data);
}
