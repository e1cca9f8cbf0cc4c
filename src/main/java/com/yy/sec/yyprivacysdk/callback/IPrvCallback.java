package com.yy.sec.yyprivacysdk.callback;

import android.app.Activity;

/**
 * What the privacy page asks of the host app: onH5GotoSubPageEvent when the page wants a sub-page
 * opened, with the page's data.
 */
public interface IPrvCallback {
    enum AuthType {
        onH5GotoSubPageEvent
    }

    void onAuthRes(AuthType type, String data, Activity activity);
}
