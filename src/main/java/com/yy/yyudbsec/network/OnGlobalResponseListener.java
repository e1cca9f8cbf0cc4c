/*
 * Callback added through IProtoManager.addGlobalListener that receives a request, its response and
 * the log record.
 */
package com.yy.yyudbsec.network;

import com.yy.yyudbsec.log.LogInfo;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;

public interface OnGlobalResponseListener {
    public void onGlobalResponse(BaseReq req, BaseRes res, LogInfo logInfo);
}
