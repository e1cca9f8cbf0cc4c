/*
 * Starts a Baidu pass SDK web login in the given activity with the requested login type. On
 * success, it hands the signed-in account's bduss to BaiduLoginBinder to bind it, using the same
 * activity. On failure, it logs the result code and message and shows the message as a short
 * toast.
 */
package com.yy.yyudbsec.baidu;

import android.app.Activity;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.callback.WebAuthListener;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ToastUtils;

/**
 * Runs the Baidu pass SDK login and, once a Baidu account is signed in, binds it through
 * BaiduLoginBinder.
 */
public class PassportSdkManager {
    private static final String TAG = "PassportSdkManager";
    private final Activity activity;

    public PassportSdkManager(Activity activity) {
        this.activity = activity;
    }

    public void login(String loginType) {
        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = loginType;
        PassportSDK.getInstance().startLogin(activity, new WebAuthListener() {
            @Override
            public void onSuccess(SapiAccount account) {
                LogUtils2.info(TAG, "baidu login success, uid = " + account.uid);
                // Only bduss goes on to the binder; the uid is just logged.
                BaiduLoginBinder.getInstance().bind(activity, account.bduss);
            }

            @Override
            public void onFailure(SapiResult result) {
                LogUtils2.infoFormat(TAG, "baidu login failed: %d %s", result.getResultCode(), result.getResultMsg());
                ToastUtils.showShort(result.getResultMsg());
            }
        }, dto);
    }
}
