/*
 * Callback passed to sendReq that receives one request, its response and the log record.
 */
package com.yy.yyudbsec.network;

import com.yy.yyudbsec.log.LogInfo;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;

public interface OnResponseListener {
    public void onResponse(BaseReq req, BaseRes res, LogInfo logInfo);
}
