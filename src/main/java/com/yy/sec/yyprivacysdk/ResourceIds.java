/*
 * Re-exports layout and view ids from the com.yy.android.udbsec R class as constants in nested
 * classes; the private constructor keeps it from being instantiated.
 */
package com.yy.sec.yyprivacysdk;

import com.yy.android.udbsec.R;

/**
 * The SDK's resources, as the app's R names them.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class LayoutIds {
        public static final int activity_privacy = R.layout.activity_privacy;
    }

    public static final class ViewIds {
        public static final int iv_back = R.id.iv_back;
        public static final int tv_title = R.id.tv_title;
        public static final int frame_webview = R.id.frame_webview;
    }
}
