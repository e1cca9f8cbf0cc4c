/*
 * Stand-in for Baidu's pass SDK account-tools callback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface AccountToolsCallback {
    void onFinish(SapiResult result);
}
