/*
 * Per-request result hook; ResponseDispatcher calls it on the main thread.
 */
package com.yy.yyudbsec.net;

import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;

public interface ResultCallback {
    void onResult(BaseReq req, BaseRes response, LogEntry info);
}
