/*
 * Base for request packets: write and read handle a six-string header, and packExtra and
 * unpackExtra handle the trailing extra string. Subclasses place their own fields between the two.
 * Every subclass shares one service name, and the context field serves as the account.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

/**
 * 请求包基类
 */
public abstract class YYReq extends BaseReq {
    /** 用户ID */
    public String context;

    /** 设备ID */
    public String deviceId;

    /** 客户端token */
    public String clientToken;

    /** 会话ID */
    public String sessionId;

    /** 客户端版本 */
    public String appVer;

    /** 协议版本 */
    public String opsVer;

    /** 扩展字段，用于传送附加信息 */
    public String extra;

    /**
     * Fixed service name returned for every request subclass.
     */
    @Override
    public String getService() {
        return "lgaqcenter";
    }

    @Override
    public String getAccount() {
        return context;
    }

    @Override
    public void setAccount(String account) {
        context = account;
    }

    /**
     * Writes the header only; extra is left to packExtra, which subclasses call after their body.
     */
    @Override
    public void write(PacketWriter w) {
        w.writeString(context).writeString(deviceId).writeString(clientToken).writeString(sessionId).writeString(appVer).writeString(opsVer);
    }

    @Override
    public void read(PacketReader r) {
        context = r.readString();
        deviceId = r.readString();
        clientToken = r.readString();
        sessionId = r.readString();
        appVer = r.readString();
        opsVer = r.readString();
    }

    protected void packExtra(PacketWriter w) {
        w.writeString(extra);
    }

    protected void unpackExtra(PacketReader r) {
        extra = r.readString();
    }

    /**
     * @return 数据描述
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Builds the format from the class name and appends getDescription, so subclasses add fields
     * here by overriding that method.
     */
    @Override
    public String toString() {
        return String.format(
                getClass().getSimpleName() + "[context=%s,appVer=%s,opsVer=%s,extra=%s," + "%s]",
                context, appVer, opsVer, extra, getDescription());
    }
}
