package com.yy.pushsvc.util;

/**
 * A third-party token and whether the push server has it yet.
 */
public class TokenUploadState {
    private final String mToken;
    private final boolean mUploaded;

    public TokenUploadState(String token, boolean uploaded) {
        mToken = token;
        mUploaded = uploaded;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getIsUploaded() {
        return mUploaded;
    }
}
