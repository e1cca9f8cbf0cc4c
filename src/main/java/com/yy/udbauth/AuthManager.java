/*
 * Intercepts login results delivered through AuthJNI's result callback and, while enabled, decides
 * whether an extra web verification step must run before the login can go on. The callback reads
 * the request JSON to find the login kind and parses the extra bytes into a response. When that
 * response has next-status 2 and a type-16 verify item, it launches a URL or JS page through
 * WebAuthActivity. A ResultReceiver then takes the page's outcome and either resends the original
 * request with the returned token (relogin) or sends a credit login. Progress goes to the optional
 * AuthListener. registerLoginCallback must have run and setEnabled(true) must be set before any
 * result is intercepted.
 */
package com.yy.udbauth;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.ui.ResultCallback;
import com.yy.udbauth.ui.WebAuthActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    /**
     * Read on every callback; while false the callback returns false at once without parsing
     * anything.
     */
    private boolean enabled = false;
    /**
     * Optional observer; every use checks for null, so leaving it unset only silences
     * notifications.
     */
    private AuthListener listener = null;

    /**
     * Eagerly created singleton shared by all callers of getInstance, so the enabled flag and
     * listener are process-wide.
     */
    private static AuthManager instance = new AuthManager();

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * The Context is captured by the callback and later passed to every WebAuthActivity launch it
     * starts.
     */
    public void registerLoginCallback(final Context context) {
        AuthJNI.instance().setLoginResCallback(new ResultCallback() {
            @Override
            public boolean onResult(int rescode, byte[] jsonByte, byte[] extraByte) {
                // Returns true only when a verification page was started; every other path,
                // including exceptions, ends in false.
                logMessage("onLoginResCallback:" + enabled);

                if (!enabled) {
                    return false;
                }

                try {
                    // Decoded with the platform default charset.
                    String json = new String(jsonByte);
                    JSONObject loginObject = new JSONObject(json);
                    final int loginType = getLoginType(loginObject);
                    // -1 means none of the known request keys is present, so the result is left
                    // alone.
                    if (loginType == -1) {
                        return false;
                    }

                    logMessage("loginType:" + loginType);

                    // Only the four response classes below are examined; any other parsed type
                    // skips every branch and reaches the final false.
                    AuthResponse.LoginResponse loginResponse = AuthResponse.parse(extraByte);
                    if (loginResponse instanceof AuthResponse.PasswordLoginResponse) {
                        AuthResponse.PasswordLoginResponse passResponse = (AuthResponse.PasswordLoginResponse) loginResponse;
                        // Any next-status other than 2 stops interception.
                        if (passResponse.nextStatus != 2) {
                            logMessage("cancel");
                            return false;
                        }
                        // Items are scanned in order and each handled branch returns, so the first
                        // matching item wins.
                        for (AuthResponse.NextVerifyItem item : passResponse.nextVerifyItems) {
                            if (item.type != 16) {
                                continue;
                            }
                            // Flag 0 is Base64.DEFAULT; the decoded text is the address the
                            // verification page opens.
                            final String nextData = new String(Base64.decode(item.data, 0));
                            logMessage("nextVerify dataType:" + item.dataType);
                            // URL verification is offered only for password responses and is
                            // started whatever the login type is.
                            if (item.dataType == 4) {
                                startUrlVerify(context, nextData, loginObject);
                                if (listener != null) {
                                    listener.onMessage(item.dataType, json);
                                }
                                return true;
                            } else if (item.dataType == 5) {
                                // Type 2 is excluded because relogin sends no request for it; for
                                // example a type-2 login with dataType 5 is skipped, the loop goes
                                // on and the callback returns false.
                                if (loginType == 0 || loginType == 1|| loginType == 3) {
                                    startJsVerify(context, nextData, loginObject, loginType);
                                    if (listener != null) {
                                        listener.onMessage(item.dataType, json);
                                    }
                                    return true;
                                }
                            }
                        }
                    } else if (loginResponse instanceof AuthResponse.CreditLoginResponse) {
                        AuthResponse.CreditLoginResponse creditResponse = (AuthResponse.CreditLoginResponse) loginResponse;
                        if (creditResponse.nextStatus != 2) {
                            logMessage("cancel");
                            return false;
                        }
                        for (AuthResponse.NextVerifyItem item : creditResponse.nextVerifyItems) {
                            if (item.type == 16) {
                                final String nextData = new String(Base64.decode(item.data, 0));
                                logMessage("nextVerify dataType:" + item.dataType);
                                if (item.dataType == 5 ) {
                                    // Same login-type filter as the password branch, but credit
                                    // responses have no URL (dataType 4) path.
                                    if (loginType == 0 ||loginType == 1|| loginType == 3) {
                                        startJsVerify(context, nextData, loginObject, loginType);
                                        if (listener != null) {
                                            listener.onMessage(item.dataType, json);
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (loginResponse instanceof AuthResponse.CheckUserResponse) {
                        AuthResponse.CheckUserResponse checkUserResponse = (AuthResponse.CheckUserResponse) loginResponse;
                        if (checkUserResponse.nextStatus != 2) {
                            logMessage("cancel");
                            return false;
                        }
                        for (AuthResponse.NextVerifyItem item : checkUserResponse.nextVerifyItems) {
                            if (item.type == 16) {
                                final String nextData = new String(Base64.decode(item.data, 0));
                                logMessage("nextVerify dataType:" + item.dataType);
                                if (item.dataType == 5) {
                                    // A check-user response is handled only when the request
                                    // itself was a check_user_exist request.
                                    if (loginType == 4) {
                                        startJsVerify(context, nextData, loginObject, loginType);
                                        if (listener != null) {
                                            listener.onMessage(item.dataType, json);
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (loginResponse instanceof AuthResponse.SendSmsResponse) {
                        AuthResponse.SendSmsResponse sendsmsResponse = (AuthResponse.SendSmsResponse) loginResponse;
                        if (sendsmsResponse.nextStatus != 2) {
                            logMessage("cancel");
                            return false;
                        }
                        for (AuthResponse.NextVerifyItem item : sendsmsResponse.nextVerifyItems) {
                            if (item.type == 16) {
                                final String nextData = new String(Base64.decode(item.data, 0));
                                logMessage("nextVerify dataType:" + item.dataType);
                                if (item.dataType == 5) {
                                    // A send-sms response is handled only for a send_sms request,
                                    // matching relogin's case 5.
                                    if (loginType == 5) {
                                        startJsVerify(context, nextData, loginObject, loginType);
                                        if (listener != null) {
                                            listener.onMessage(item.dataType, json);
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // JSON, Base64 or parse failures are logged and fall through to the false
                    // return.
                    ThrowableExtension.printStackTrace(e);
                    logMessage("Exception:" + e.toString());
                }

                logMessage("cancel");
                return false;
            }
        });
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 0 = password, 1 = credit, 2 = third party token, 3 = open credit, 4 = check user exist, 5 = send sms
    private int getLoginType(JSONObject json) {
        if (!json.isNull("pwd_login")) {
            return 0;
        } else if (!json.isNull("credit_login_auth")) {
            return 3;
        } else if (!json.isNull("credit_login")) {
            return 1;
        } else if (!json.isNull("3rdtoken_login")) {
            return 2;
        } else if (!json.isNull("check_user_exist")) {
            return 4;
        } else if (!json.isNull("send_sms")) {
            return 5;
        }

        return -1;
    }

    /**
     * Returns the nested object under the first present key; with none present it returns the
     * whole input, so callers still get an object.
     */
    private JSONObject getLoginObject(JSONObject loginObject) throws JSONException {
        JSONObject obj = null;
        if (!loginObject.isNull("pwd_login")) {
            obj = loginObject.getJSONObject("pwd_login");
        } else if (!loginObject.isNull("credit_login_auth")) {
            obj = loginObject.getJSONObject("credit_login_auth");
        } else if (!loginObject.isNull("credit_login")) {
            obj = loginObject.getJSONObject("credit_login");
        } else if (!loginObject.isNull("3rdtoken_login")) {
            obj = loginObject.getJSONObject("3rdtoken_login");
        } else if (!loginObject.isNull("check_user_exist")) {
            obj = loginObject.getJSONObject("check_user_exist");
        } else if (!loginObject.isNull("send_sms")) {
            obj = loginObject.getJSONObject("send_sms");
        } else {
            return loginObject;
        }
        return obj;
    }

    /**
     * Rebuilds the original request from its saved fields, adding 16 and the page's token, and
     * sends it through AuthJNI. A missing field throws JSONException, which startJsVerify's
     * receiver turns into onCode(5, 1001).
     */
    private void relogin(int loginType, JSONObject loginObject, String token) throws JSONException {
        JSONObject obj = getLoginObject(loginObject);
        String message = "";
        switch (loginType) {
            case 0:
                AuthRequest.PasswordLoginRequest req1 = new AuthRequest.PasswordLoginRequest(obj.getString("user"), obj.getString("password"),
                        16, token, obj.getString("context"));
                AuthJNI.sendRequest(req1.toBytes());
                message = "relogin LOGIN_TYPE_PASSWD";
                break;
            case 1: {
                AuthRequest.CreditLoginRequest req2 = new AuthRequest.CreditLoginRequest(obj.getString("uid"), obj.getString("credit"),
                        16, token, obj.getString("context"));
                AuthJNI.sendRequest(req2.toBytes());
                message = "relogin LOGIN_TYPE_CREDIT";
                break;
            }
            // Nothing is sent for this type; only the log line is written.
            case 2:
                message = "relogin LOGIN_TYPE_3RD";
                break;
            case 3: {
                AuthRequest.CreditLoginAuthRequest req4 = new AuthRequest.CreditLoginAuthRequest(obj.getString("uid"), obj.getString("credit"),
                        16, token, obj.getString("appid"), obj.getString("appsign"),
                        obj.getString("device_id"), obj.getString("context"));
                AuthJNI.sendRequest(req4.toBytes());
                message = "relogin LOGIN_TYPE_OPEN_CREDIT";
                break;
            }
            case 4: {
                // Extend entries are copied as strings; an entry whose value getString cannot read
                // is skipped, and the rest are kept.
                Map<String, String> extendMap = new HashMap<>();
                JSONObject extendObj = obj.optJSONObject("extend");
                if (extendObj != null) {
                    Iterator it = extendObj.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        try {
                            String value = extendObj.getString(key);
                            extendMap.put(key, value);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
                AuthRequest.CheckUserExistRequest req5 = new AuthRequest.CheckUserExistRequest(obj.getString("user"), 16,
                        token, extendMap, obj.getString("context"));

                AuthJNI.sendRequest(req5.toBytes());
                message = "reCheck LOGIN_TYPE_CHECK_USER_EXIST";
                break;
            }
            case 5: {
                // sec_mobile is optional and stays null when absent.
                String secMobile = null;
                if (obj.has("sec_mobile")) {
                    secMobile = obj.getString("sec_mobile");
                }
                // Only the string "1" gives true. A non-numeric "type" makes parseInt throw, which
                // the receiver's catch reports as onCode(5, 1001).
                boolean userType = obj.getString("user_type").equals("1") ? true : false;
                AuthRequest.SendSmsRequest sendSmsReq = new AuthRequest.SendSmsRequest(obj.getString("user"), secMobile, userType,
                        Integer.parseInt(obj.getString("type")), 16, token, obj.getString("context"));
                AuthJNI.sendRequest(sendSmsReq.toBytes());
                message = "relogin LOGIN_TYPE_SEND_SMS";
                break;
            }
            default:
                message = "relogin UNKNOW";
                break;
        }
        logMessage(message);
    }

    private void startUrlVerify(Context context, String url, final JSONObject loginObject) {
        logMessage("doUrlVerify");
        // With a null handler, onReceiveResult runs directly on whichever thread calls send.
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                logMessage("onReceiveResult:" + resultCode);

                // Code 0 means the page returned data; any other code is reported only as
                // onStatus(4).
                if (resultCode == 0) {
                    try {
                        // The returned JSON must hold yyuid and credit; if either is missing, or
                        // the bundle has no JSON, the catch reports onCode(4, 1001).
                        String json = resultData.getString("URL_KEY_JSON");
                        JSONObject jsonObject = new JSONObject(json);
                        if (listener != null) {
                            listener.onError(4, json);
                        }
                        AuthRequest.CreditLoginRequest reqCredit = new AuthRequest.CreditLoginRequest(jsonObject.getString("yyuid"), jsonObject.getString("credit"),
                                0, "", getLoginObject(loginObject).getString("context"));
                        AuthJNI.sendRequest(reqCredit.toBytes());
                        logMessage("relogin CreditLoginReq");
                    } catch (Exception e) {
                        logMessage("Exception:" + e.toString());
                        ThrowableExtension.printStackTrace(e);
                        if (listener != null) {
                            listener.onCode(4, 1001);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onStatus(4);
                    }
                }
            }
        };
        WebAuthActivity.launchUrl(context, url, resultReceiver);
    }

    private void startJsVerify(final Context context, String url, final JSONObject loginObject, final int loginType) {
        logMessage("doJsVerify");
        // Same code-0 and status pattern as startUrlVerify, but the bundle carries a token and the
        // original request is resent by relogin.
        final ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                logMessage("onReceiveResult:" + resultCode);

                if (resultCode == 0) {
                    try {
                        // A missing token yields null, which is still passed to the listener and
                        // to relogin.
                        String token = resultData.getString("JS_KEY_TOKEN");
                        if (listener != null) {
                            listener.onError(5, token);
                        }
                        relogin(loginType, loginObject, token);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        if (listener != null) {
                            listener.onCode(5, 1001);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onStatus(5);
                    }
                }
            }
        };

        WebAuthActivity.launchFunction(context, url, resultReceiver);
    }

    /**
     * Prefixes every message from this class with ":UI:" before handing it to UdbAuth's logger.
     */
    private void logMessage(String message) {
        UdbAuth.logMessage(":UI:" + message);
    }
}
