/*
 * Builds JSON request bodies for SMS, password, credit and user-check operations. Each subclass
 * fills a nested object under an operation-specific key and attaches it to the JSON object held by
 * BaseRequest. Most subclasses also write a "req_log" event through LogManager. Each then calls
 * BaseRequest.toBytes, which adds "op_cmd" and "json_ver" and serializes the whole object. A
 * password login, for example, produces an object holding "pwd_login", "op_cmd":"1" and
 * "json_ver":"0".
 */
package com.yy.udbauth;

import java.io.Serializable;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.log.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest {
    /**
     * JSONException is printed and swallowed, so a failed put just leaves the key out. With
     * org.json, a null value removes the key, so a null field such as strategyToken is left out of
     * the body rather than sent as null.
     */
    protected static void putString(JSONObject json, String name, String str) {
        try {
            json.put(name, str);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected static void putObject(JSONObject json, String name, JSONObject obj) {
        try {
            json.put(name, obj);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Holds the top-level JSON object that subclasses nest their payload into. Fields must be set
     * before toBytes runs, because the payload is read only at that point.
     */
    public static class BaseRequest implements Serializable {
        private transient JSONObject json = new JSONObject();

        protected int getOpCode() {
            return -1;
        }

        protected int getJsonVersion() {
            return 0;
        }

        /**
         * The op code and JSON version are written last, next to the payload key that a subclass
         * has already added. Calling this again overwrites the same keys with current values. The
         * bytes use the platform default charset.
         */
        public byte[] toBytes() {
            putString(json, "op_cmd", Integer.toString(getOpCode()));
            putString(json, "json_ver", Integer.toString(getJsonVersion()));
            body = json.toString();

            return body.getBytes();
        }

        protected JSONObject getJson() {
            return json;
        }

        /**
         * Starts as "{}" and holds the most recently serialized body after each toBytes call.
         */
        protected String body = "{}";

    }

    /**
     * Op code 4, payload under "send_sms". Unlike the other subclasses, it writes no log event.
     */
    public static class SendSmsRequest extends BaseRequest {
        public String user;
        public String mobile;
        public boolean userType;
        public int type = 1;
        public int strategy = 0;
        public String strategyToken;
        public String context;

        private final String zeroFlag = "0";
        private final String oneFlag = "1";

        public SendSmsRequest(String user, String mobile, boolean userType, int type,
                              int strategy, String strategyToken, String context) {
            this.user = user;
            this.mobile = mobile;
            this.userType = userType;
            this.type = type;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public int getOpCode() {
            return 4;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "user", user);
            putString(request, "sec_mobile", mobile);
            // The boolean is sent as the string "1" for true and "0" for false.
            putString(request, "user_type", userType ? oneFlag : zeroFlag);
            putString(request, "type", Integer.toString(type));
            putString(request, "strategy", Integer.toString(strategy));
            putString(request, "stra_token", strategyToken);
            putString(request, "context", context);

            putObject(super.getJson(), "send_sms", request);

            return super.toBytes();
        }
    }

    /**
     * Fields are public and have no constructor, so callers assign them before calling toBytes.
     */
    public static class SmsLoginRequest extends BaseRequest {
        public String mobile;
        public String smsCode;
        public String password;
        public String context;

        /**
         * True only when "sms_reglogin.type" is 1. Malformed JSON or a missing key is caught and
         * yields false. For example, {"sms_reglogin":{"type":1}} gives true here and false in
         * SmsRegisterRequest.isRegisterResponse.
         */
        public static boolean isSmsLoginResponse(String response) {
            boolean ret = false;
            try {
                JSONObject content = new JSONObject(response);
                int type = content.getJSONObject("sms_reglogin").getInt("type");
                ret = (type == 1);
            } catch (JSONException ex) {

            }
            return ret;
        }

        @Override
        public int getOpCode() {
            return 5;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "mobile", mobile);
            putString(request, "sms_code", smsCode);
            putString(request, "password", password);
            // Type 1 marks a login. It shares op code 5 and the "sms_reglogin" key with
            // SmsRegisterRequest, which sends type 0.
            putString(request, "type", Integer.toString(1));
            putString(request, "context", context);

            putObject(super.getJson(), "sms_reglogin", request);

            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), mobile, "0"
                    , Integer.toString(5), null, context, "0", null);
            return super.toBytes();
        }
    }

    public static class SmsRegisterRequest extends BaseRequest {
        public String mobile;
        public String smsCode;
        public String password;
        public String context;
        public boolean bindMobile;

        /**
         * Mirror of isSmsLoginResponse: true only for "sms_reglogin.type" equal to 0. Parse errors
         * give false.
         */
        public static boolean isRegisterResponse(String response) {
            boolean ret = false;
            try {
                JSONObject content = new JSONObject(response);
                int type = content.getJSONObject("sms_reglogin").getInt("type");
                ret = (type == 0);
            } catch (JSONException ex) {

            }
            return ret;
        }

        @Override
        public int getOpCode() {
            return 5;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "mobile", mobile);
            putString(request, "sms_code", smsCode);
            putString(request, "password", password);
            putString(request, "type", Integer.toString(0));
            putString(request, "context", context);

            putObject(super.getJson(), "sms_reglogin", request);

            // This key is added to the payload after it has been attached to the top-level object,
            // but before toBytes serializes it.
            putString(request, "bind_mobile", bindMobile ? "true" : "false");
            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), mobile, "0"
                    , Integer.toString(5), null, context, "0", null);
            return super.toBytes();
        }
    }

    /**
     * Op code 24, payload under "check_user_exist". The log event carries the user and the
     * strategy.
     */
    public static class CheckUserExistRequest extends BaseRequest {
        public String user;
        public int strategy = 0;
        public String strategyToken;
        public Map<String, String> extras = null;
        public String context;

        public CheckUserExistRequest(String user, int strategy, String strategyToken, Map<String, String> extras, String context) {
            this.user = user;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
            this.extras = extras;
        }

        @Override
        public int getOpCode() {
            return 24;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            // A null extras map still produces an empty "extend" object, so the key is always
            // present. Otherwise each map entry becomes a string member.
            JSONObject extend = (extras != null) ? new JSONObject(extras) : new JSONObject();
            putString(request, "user", user);
            putString(request, "strategy", Integer.toString(strategy));
            putString(request, "stra_token", strategyToken);
            putString(request, "context", context);
            putObject(request, "extend", extend);

            putObject(super.getJson(), "check_user_exist", request);
            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), user, "0"
                    , Integer.toString(24), Integer.toString(strategy), context, "0", null);

            return super.toBytes();
        }
    }

    /**
     * Op code 2, payload under "credit_login". The log event passes an empty string in the slot
     * where other requests pass the user, and the uid in the slot after it.
     */
    public static class CreditLoginRequest extends BaseRequest {
        public String uid;
        public String credit;
        public int strategy = 0;
        public String strategyToken;
        public String context;

        public CreditLoginRequest(String id, String creditKey, int strategy, String strategyToken, String context) {
            this.uid = id;
            this.credit = creditKey;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public int getOpCode() {
            return 2;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "uid", uid);
            putString(request, "credit", credit);
            putString(request, "strategy", Integer.toString(strategy));
            putString(request, "stra_token", strategyToken);
            putString(request, "context", context);
            putObject(super.getJson(), "credit_login", request);

            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), "", uid
                    , Integer.toString(2), Integer.toString(strategy), context, "0", null);

            return super.toBytes();
        }
    }

    /**
     * Op code 102, payload under "credit_login_auth". It extends the credit login fields with the
     * app id, app signature and device id.
     */
    public static class CreditLoginAuthRequest extends BaseRequest {
        public String uid;
        public String credit;
        public int strategy = 0;
        public String strategyToken;
        public String context;
        public String appId;
        public String appSign;
        public String deviceId;

        public CreditLoginAuthRequest(String id, String creditKey, int strategy, String strategyToken, String appId, String appSign, String deviceId, String context) {
            this.uid = id;
            this.credit = creditKey;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.appId = appId;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.context = context;
        }

        @Override
        public int getOpCode() {
            return 102;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "uid", uid);
            putString(request, "credit", credit);
            putString(request, "strategy", Integer.toString(strategy));
            putString(request, "stra_token", strategyToken);
            putString(request, "appid", appId);
            putString(request, "appsign", appSign);
            putString(request, "device_id", deviceId);
            putString(request, "context", context);
            putObject(super.getJson(), "credit_login_auth", request);

            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), uid, "0"
                    , Integer.toString(102), Integer.toString(strategy), context, "0", null);

            return super.toBytes();
        }
    }

    /**
     * Op code 1, payload under "pwd_login". bindMobile is not set by the constructor and stays
     * false unless the field is assigned before toBytes.
     */
    public static class PasswordLoginRequest extends BaseRequest {
        public String user;
        public String password;
        public int strategy = 0;
        public boolean bindMobile = false;
        public String strategyToken;
        public String context;

        public PasswordLoginRequest(String user, String password, int strategy, String strategyToken,
                                    String context) {
            this.user = user;
            this.password = password;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public int getOpCode() {
            return 1;
        }

        @Override
        public byte[] toBytes() {
            // 创建请求内容
            JSONObject request = new JSONObject();
            putString(request, "user", user);
            putString(request, "password", password);
            putString(request, "strategy", Integer.toString(strategy));
            putString(request, "stra_token", strategyToken);
            putString(request, "bind_mobile", bindMobile ? "true" : "false");
            putString(request, "context", context);

            putObject(super.getJson(), "pwd_login", request);

            LogManager.getInstance().logEventForUser("req_log", 1, AppInfo.getAppId(), user, "0"
                    , Integer.toString(1), Integer.toString(strategy), context, "0", null);

            return super.toBytes();
        }
    }
}
