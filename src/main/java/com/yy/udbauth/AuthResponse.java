package com.yy.udbauth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login results as the native library reports them: a JSON body laid out like the request
 * (AuthRequest), with one nested object keyed by the operation name. Numbers may come as strings,
 * as the requests send them.
 */
public class AuthResponse {

    /**
     * Picks the response type from the operation key. A body with none of the known keys, or one
     * that is not JSON, gives null.
     */
    public static LoginResponse parse(byte[] extra) {
        if (extra == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(extra));
            LoginResponse response;
            JSONObject body;
            if ((body = json.optJSONObject("pwd_login")) != null) {
                response = new PasswordLoginResponse();
            } else if ((body = json.optJSONObject("credit_login_auth")) != null
                    || (body = json.optJSONObject("credit_login")) != null) {
                response = new CreditLoginResponse();
            } else if ((body = json.optJSONObject("check_user_exist")) != null) {
                response = new CheckUserResponse();
            } else if ((body = json.optJSONObject("send_sms")) != null) {
                response = new SendSmsResponse();
            } else {
                return null;
            }
            response.read(body);
            return response;
        } catch (JSONException e) {
            UdbAuth.logMessage("AuthResponse parse error:" + e.getMessage());
            return null;
        }
    }

    /**
     * One step the server asks for before the operation can finish. For type 16 (web check),
     * data is the Base64 page URL or script and dataType says which (4 URL, 5 script).
     */
    public static class NextVerifyItem {
        public int type;
        public String data;
        public int dataType;
    }

    public static class LoginResponse {
        /** 2 means further verification (nextVerifyItems) is needed. */
        public int nextStatus;
        public List<NextVerifyItem> nextVerifyItems = new ArrayList<NextVerifyItem>();

        void read(JSONObject body) throws JSONException {
            nextStatus = body.optInt("next_status", 0);
            JSONArray items = body.optJSONArray("next_verify");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    NextVerifyItem item = new NextVerifyItem();
                    item.type = obj.optInt("type", 0);
                    item.data = obj.optString("data", "");
                    item.dataType = obj.optInt("data_type", 0);
                    nextVerifyItems.add(item);
                }
            }
        }
    }

    public static class PasswordLoginResponse extends LoginResponse {
    }

    /** Also the reply to credit_login_auth. */
    public static class CreditLoginResponse extends LoginResponse {
    }

    public static class CheckUserResponse extends LoginResponse {
    }

    public static class SendSmsResponse extends LoginResponse {
    }
}
