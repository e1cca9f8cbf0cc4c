/*
 * Single-method callback for log text; UdbAuth.setLogCallback passes it to AuthJNI.
 */
package com.yy.udbauth;

public interface LogCallback {
    void onLog(String log);
}
