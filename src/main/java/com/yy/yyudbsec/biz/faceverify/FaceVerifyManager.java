package com.yy.yyudbsec.biz.faceverify;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.webank.facelight.types.VerifyTypes.FaceVerifyLevel;
import com.webank.facelight.verify.FaceVerifySdk;
import com.webank.facelight.verify.error.FaceErrorInfo;
import com.webank.facelight.verify.listener.ErrorListener;
import com.webank.facelight.verify.listener.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face verification asked for by a web page (the bridge's faceAuthCerticate). The page's data is
 * a JSON object with the verification's parameters from its server: faceId, agreementNo,
 * openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, and optionally
 * resultUrl. The WeBank SDK logs in with them and, once logged in, runs its verify pages.
 * <p>
 * The page hears the outcome through window.unifiedResultToWeb('faceAuthCerticate', json), json
 * being {"code", "msg", "reason"} (code "0" when verified). When the verify pages have finished
 * and the page gave a resultUrl, that URL is loaded instead.
 */
public class FaceVerifyManager {

    private static final String TAG = "FaceVerifyManager";

    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.unifiedResultToWeb('%s' , '%s');}catch(e){if(console)console.log(e)}";
    private static final String CALLBACK_ID = "faceAuthCerticate";

    /** The YouTu liveness licence this app holds for the SDK. */
    private static final String KEY_LICENCE = "YOUR_KEY_LICENCE";

    private final Activity activity;
    private FaceVerifyCallback callback;
    private String resultUrl;

    public FaceVerifyManager(Activity activity) {
        this.activity = activity;
    }

    public void handleVerifyResult(FaceVerifyCallback callback) {
        this.callback = callback;
    }

    public void startVerify(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null ? "" : data);
        } catch (JSONException e) {
            // The SDK reports the missing parameters to the page.
            Log.e(TAG, "startVerify: data is not JSON: " + data);
            json = new JSONObject();
        }
        resultUrl = json.optString("resultUrl", null);

        FaceVerifySdk.InputData inputData = new FaceVerifySdk.InputData(
                json.optString("faceId", null),
                json.optString("agreementNo", null),
                json.optString("openApiAppId", null),
                json.optString("openApiAppVersion", null),
                json.optString("openApiNonce", null),
                json.optString("openApiUserId", null),
                json.optString("openApiSign", null),
                FaceVerifyLevel.GRADE,
                KEY_LICENCE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", inputData);

        Log.i(TAG, "startVerify " + inputData);
        final FaceVerifySdk sdk = FaceVerifySdk.getInstance();
        sdk.initCommonSdk(activity, bundle, new ErrorListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "login success, start verify");
                sdk.startVerify(activity, new ResultListener() {
                    @Override
                    public void onFinish(boolean success, FaceErrorInfo error) {
                        Log.i(TAG, "verify finished: success=" + success + " " + error);
                        if (!TextUtils.isEmpty(resultUrl)) {
                            notifyReload(resultUrl);
                        } else {
                            notifyPage(success ? null : error);
                        }
                    }
                });
            }

            @Override
            public void onError(FaceErrorInfo error) {
                Log.w(TAG, "verify stopped: " + error);
                notifyPage(error);
            }
        });
    }

    /** error null: verified. */
    private void notifyPage(FaceErrorInfo error) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", error == null ? "0" : error.getCode());
            result.put("msg", error == null ? "success" : error.getDesc());
            result.put("reason", error == null ? "" : error.getReason());
        } catch (JSONException e) {
            Log.e(TAG, "notifyPage", e);
        }
        callback.onCallbackWebWithScript(String.format(RESULT_TO_WEB_STRING, CALLBACK_ID, result.toString()));
    }

    private void notifyReload(String url) {
        if (callback != null) {
            callback.onReloadUrl(url);
        }
    }
}
