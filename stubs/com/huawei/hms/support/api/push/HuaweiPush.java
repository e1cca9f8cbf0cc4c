// Stand-in for Huawei HMS push: the push API handle and the token request.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;

/**
 * Stand-in for Huawei HMS push: the push API handle and the token request. Without the HMS push
 * service no token is had; the result carries a non-zero code and no token.
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult getToken(HuaweiApiClient client) {
            return new PendingResult(client);
        }
    }

    public static class PendingResult {
        private final HuaweiApiClient mClient;

        PendingResult(HuaweiApiClient client) {
            mClient = client;
        }

        public Object await() {
            int code = mClient != null && mClient.isConnected() ? 907122030 : 907135000;
            return new TokenResult(new TokenResult.TokenResp(code, ""));
        }
    }
}
