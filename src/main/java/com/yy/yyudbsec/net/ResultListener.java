/*
 * Global observer; ResponseDispatcher notifies each registered listener of every dispatched
 * result.
 */
package com.yy.yyudbsec.net;

import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;

public interface ResultListener {
    void onResult(BaseReq req, BaseRes response, LogEntry info);
}
