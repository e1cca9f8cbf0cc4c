/*
 * Stand-in for Baidu's pass SDK pages (login, account tools). Baidu's sign-in service cannot be
 * reached from here, so each page request ends at once in its callback with
 * SapiResult.ERROR_CODE_UNAVAILABLE.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.AccountToolsCallback;
import com.baidu.sapi2.callback.WebAuthListener;
import com.baidu.sapi2.dto.AccountToolsDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();
    private static final String UNAVAILABLE = "Baidu sign-in is not available";

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void startLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        listener.onFailure(new SapiResult(SapiResult.ERROR_CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void loadAccountTools(AccountToolsDTO dto, AccountToolsCallback callback) {
        callback.onFinish(new SapiResult(SapiResult.ERROR_CODE_UNAVAILABLE, UNAVAILABLE));
    }
}
