package com.yy.sec.yyprivacysdk.account;

import com.yy.sec.yyprivacysdk.PrvControlManager;

/**
 * The signed-in user's uid and verify token (the ticket), read from the host's callback given to
 * PrvControlManager.init each time they are asked for; "" when the SDK is not set up or nobody is
 * signed in.
 */
public final class TokenProvider {
    public static final TokenProvider INSTANCE = new TokenProvider();

    private TokenProvider() {
    }

    private static PrvControlManager.ICallBack loggedIn() {
        PrvControlManager.ICallBack callBack = PrvControlManager.getInstance().getCallBack();
        return callBack != null && callBack.isLogin() ? callBack : null;
    }

    public String getUid() {
        PrvControlManager.ICallBack callBack = loggedIn();
        return callBack == null || callBack.getUid() == null ? "" : callBack.getUid();
    }

    public String getVerifyToken() {
        PrvControlManager.ICallBack callBack = loggedIn();
        return callBack == null || callBack.getTicket() == null ? "" : callBack.getTicket();
    }
}
