/*
 * Callback that takes an observer id with data and context byte arrays and returns a boolean.
 */
package com.yy.udbauth.ui;

public interface ResultCallback {
    boolean onResult(int observerId, byte[] data, byte[] context);
}
