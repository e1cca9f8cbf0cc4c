package com.webank.facelight.net;

import android.util.Base64;

import com.google.gson.Gson;
import com.webank.facelight.net.model.Param;
import com.webank.facelight.tools.crypto.ResponseDecryptor;
import com.webank.mbank.b.q;
import com.webank.mbank.b.r;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login to the KYC server: a POST to the login path (which carries app id, version, nonce,
 * user id and sign) whose body is the verification's details encrypted with the session key, sent
 * with that key wrapped for the server. The answer's enMsg is encrypted with the same key.
 */
public class LoginRequest {

    public static class LoginResponse {
        public String code;
        public String msg;
        public String debugMsg;
        public String enMsg;
    }

    static class LoginBody {
        String orderNo = Param.getOrderNo();
        String faceId = Param.getFaceId();
        String compareMode = Param.getCompareMode();
        String deviceInfo = Param.getDeviceInfo();
        String blinkInfo = Param.getBlinkInfo();
    }

    static class EncryptedBody {
        String encryptKey;
        String encryptBody;
    }

    public static void requestExec(q client, String path, String aesKey, String encryptedKey, r.a_2<LoginResponse> callback) {
        EncryptedBody body = new EncryptedBody();
        body.encryptKey = encryptedKey;
        try {
            Cipher cipher = Cipher.getInstance(ResponseDecryptor.CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes("utf8"), "AES"));
            byte[] plain = new Gson().toJson(new LoginBody()).getBytes("utf8");
            body.encryptBody = Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            callback.a(null, r.b_2.LOCAL, -1, "encrypt login body failed: " + e.getMessage(), null);
            callback.a();
            return;
        }
        client.post(path).bodyJson(body).execute(LoginResponse.class, callback);
    }
}
