/*
 * Stand-in for Baidu's pass SDK pages (login, account tools). Baidu's sign-in service cannot be
 * reached from here: the login page (after asking the host to init the SDK when it is not
 * configured) hands over at once the session of the Baidu account signed in on this device
 * (SapiAccountManager), or fails with SapiResult.ERROR_CODE_UNAVAILABLE when none is; the
 * account-tools pages always end with that code.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.AccountToolsCallback;
import com.baidu.sapi2.callback.GlobalCallback;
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
        // Not configured yet: the host is asked to init the SDK first.
        GlobalCallback host = SapiAccountManager.getGlobalCallback();
        if (SapiAccountManager.getInstance().getConfiguration() == null && host != null) {
            host.onNeedInitPassSdk();
        }
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        if (session != null) {
            listener.onSuccess(session);
            return;
        }
        listener.onFailure(new SapiResult(SapiResult.ERROR_CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void loadAccountTools(AccountToolsDTO dto, AccountToolsCallback callback) {
        callback.onFinish(new SapiResult(SapiResult.ERROR_CODE_UNAVAILABLE, UNAVAILABLE));
    }
}
