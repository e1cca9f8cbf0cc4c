/*
 * Stand-in for Baidu's pass SDK login callback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;

public interface WebAuthListener {
    void onSuccess(SapiAccount account);

    void onFailure(SapiResult result);
}
