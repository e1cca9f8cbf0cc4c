/*
 * Enumerates client-side failures that happen before any server reply, each with a negative code,
 * a user-facing message in desc and a short ASCII reason tag.
 */
package com.yy.yyudbsec.protocol.pack;

public enum BaseError{

    TimeOut(-10, "请求超时，请稍候重试", "timeout"),
    ProtoMgr_Error(-11, "网络不可用，请稍候再试", "send_proto_error"),
    ProtoMgr_NotReady(-12, "当前网络不可用，请稍候重试", "send_proto_not_ready"),
    NetWork_Unavailable(-13, "当前网络不可用，请检查您的网络", "network_unavailable");

    int code;
    String desc;
    String reason;

    BaseError(int code, String desc, String reason){
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public int getCode(){
        return code ;
    }

    public String getDesc(){
        return desc ;
    }

    public String getReason(){
        return reason ;
    }

    /**
     * These setters change the shared enum constant itself, so a new value is seen by every later
     * caller in the process.
     */
    public void setCode(int code){
        this.code = code;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public void setReason(String reason){
        this.reason = reason;
    }
}
