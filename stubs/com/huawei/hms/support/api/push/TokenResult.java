// Stand-in for Huawei HMS push's token result: a return code and the token.
package com.huawei.hms.support.api.push;

/**
 * Stand-in for Huawei HMS push's token result: a return code and the token.
 */
public class TokenResult {
    private final TokenResp mResp;

    public TokenResult(TokenResp resp) {
        mResp = resp;
    }

    public TokenResp getTokenRes() {
        return mResp;
    }

    public static class TokenResp {
        private final int mRetCode;
        private final String mToken;

        public TokenResp(int retCode, String token) {
            mRetCode = retCode;
            mToken = token;
        }

        public int getRetCode() {
            return mRetCode;
        }

        public String getToken() {
            return mToken;
        }
    }
}
