/*
 * Base for response packets: a header of context, resCode, reason, description and timestamp, then
 * a subclass body, then a trailer of uname, yyid, yyuid and extra. The BaseRes accessors map onto
 * these fields: code is resCode, message is description, status is reason and account is context.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

/**
 * 安全SDK的应答包基类
 */
public abstract class YYRes extends BaseRes {
    /** 用户ID */
    public String context;

    /** 返回码:正常为0，其他值表示错误 */
    public int resCode;

    /** 错误异常短代码 */
    public String reason;

    /** 错误异常描述 */
    public String description;

    /** 用户名 */
    public String uname;

    /** 服务端时间戳 */
    public long timestamp;

    /** 用户yyid */
    public long yyid;

    /** 用户yyuid */
    public long yyuid;

    /** 扩展字段，用于传送附加信息 */
    public String extra;

    @Override
    public String getAccount() {
        return context;
    }

    @Override
    public void setAccount(String account) {
        context = account;
    }

    /**
     * Header order must match read. uname, yyid and yyuid are not part of the header; they go in
     * the trailer written by packExtra.
     */
    @Override
    public void write(PacketWriter w) {
        w.writeString(context).writeInt(resCode).writeString(reason).writeString(description).writeLong(timestamp);
    }

    @Override
    public void read(PacketReader r) {
        context = r.readString();
        resCode = r.readInt();
        reason = r.readString();
        description = r.readString();
        timestamp = r.readLong();
    }

    @Override
    public int getCode() {
        return resCode;
    }

    /**
     * Plain setter; UIActionRes overrides it to set uiStatus as well.
     */
    @Override
    public void setCode(int value) {
        resCode = value;
    }

    /**
     * Written after the subclass body; unpackExtra reads the same four fields in the same order,
     * yyid before yyuid.
     */
    protected void packExtra(PacketWriter w) {
        w.writeString(uname).writeLong(yyid).writeLong(yyuid).writeString(extra);
    }

    protected void unpackExtra(PacketReader r) {
        uname = r.readString();
        yyid = r.readLong();
        yyuid = r.readLong();
        extra = r.readString();
    }

    @Override
    public String getMessage() {
        return description;
    }

    @Override
    public void setMessage(String message) {
        description = message;
    }

    @Override
    public String getStatus() {
        return reason;
    }

    /**
     * @return 当前数据的具体描述
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Prints yyuid before yyid, the reverse of wire order, and appends getDescription at the end.
     */
    @Override
    public String toString() {
        return String.format(
                getClass().getSimpleName() + "[context=%s,resCode=%s,reason=%s,description=%s," +
                        "uname=%s,yyuid=%s,yyid=%s,extra=%s,%s]",
                context, resCode, reason, description,
                uname, yyuid, yyid, extra, getDescription());
    }
}
