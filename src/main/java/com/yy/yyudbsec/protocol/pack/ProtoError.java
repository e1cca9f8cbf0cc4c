/*
 * Fixed set of four failures, each with a negative code from -10 to -13, a message and a key
 * string; only code and message have getters.
 */
package com.yy.yyudbsec.protocol.pack;

public enum ProtoError {

    TimeOut(-10, "请求超时，请稍候重试", "timeout"),
    ProtoMgr_Error(-11, "网络不可用，请稍候再试", "send_proto_error"),
    ProtoMgr_NotReady(-12, "当前网络不可用，请稍候重试", "send_proto_not_ready"),
    NetWork_Unavailable(-13, "当前网络不可用，请检查您的网络", "network_unavailable"),
    ;

    int code;
    String message;
    String key;

    ProtoError(int code, String message, String key) {
        this.code = code;
        this.message = message;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
