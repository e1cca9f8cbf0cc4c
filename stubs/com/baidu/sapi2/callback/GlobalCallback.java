/*
 * Stand-in for Baidu's pass SDK global callback (events of the Baidu session).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;

public abstract class GlobalCallback {
    public void onNeedInitPassSdk() {
    }

    public void onLogoutSuccess(SapiAccount account) {
    }

    public void onLoginStatusChange() {
    }
}
