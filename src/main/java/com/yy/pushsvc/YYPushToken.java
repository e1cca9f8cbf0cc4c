package com.yy.pushsvc;

/**
 * Where the app's token callback is registered; every channel reports its token to it through
 * YYPushCallBackManager.
 */
public class YYPushToken {

    /** Receives each token as "type:token" (e.g. "xiaomi:abc"), or why none came. */
    public interface IYYPushTokenCallback {
        void onSuccess(String token);

        void onFailed(YYPushKitErrorCodes errorCode);
    }

    private static final YYPushToken sInstance = new YYPushToken();

    public static YYPushToken getInstance() {
        return sInstance;
    }

    private YYPushToken() {
    }

    public void register(IYYPushTokenCallback callback) {
        YYPushCallBackManager.getInstance().setPushTokenCallBack(callback);
    }
}
