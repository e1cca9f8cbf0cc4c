package com.yy.pushsvc.log;

import android.content.Context;

import com.yy.pushsvc.CommonHelper;

import tv.athena.klog.a.d;
import tv.athena.klog.a.e;
import tv.athena.util.a_2;
import tv.athena.util.c_2;
import tv.athena.util.d_2;

public class KLogHandler implements ILogHandler {

    public KLogHandler(Context context, LogConfig logConfig) {
        // Sets up the underlying logger first. Configuration and the final b() call below must
        // follow this.
        d_2.g_3
                .a(context)
                .b(context.getPackageName())
                .a(c_2.a.a())
                .a(true)
                .b(a_2.a(d_2.b_4, d_2.a));

        // Size limits come from logConfig, the test flag picks between two levels, and a key is
        // passed only when encryption is enabled.
        tv.athena.a.a.a_2.a.a(tv.athena.klog.a.c_2.class)
                .a()
                .a(logConfig.getCacheMaxSize())
                .b(logConfig.getSingleMaxSize())
                .a(CommonHelper.getTestFlag(context) ? e.a.a() : e.a.b())
                .a("YYPushSDK")
                .b(logConfig.getLogpath())
                .c(logConfig.isNeedEncrypt() ?
                        "YOUR_LOG_ENCRYPT_KEY"
                        : "")
                .a();
        tv.athena.a.a.a_2.a.a(tv.athena.klog.a.c_2.class).b();
    }

    @Override
    public void i(final String log) {
        // Every message is written under the tag "PushLog".
        d.a("PushLog", log);
    }

}
