/*
 * Carries a request that sets the pay-lock status for a passport. It is laid out as the YYReq
 * header, token, passport, key and requested status, then the extra trailer. Its body has the same
 * shape as SetLoginLockReq's, using a different token field and command value.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设置资金安全锁服务的请求包
 */
public class SetPayLockReq extends YYReq implements Serializable {
    /** 客户端token */
    public String clientToken4;
    /** 用户登录帐号名（passport） */
    public String passport;
    /** 客户端key */
    public String clientKey;
    /** 资金安全锁的请求状态 */
    public int statusReq;

    /**
     * Command value under which this request is sent.
     */
    @Override
    public int getCommand() {
        return 0x21007fe9;
    }

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeString(clientToken4).writeString(passport).writeString(clientKey).writeInt(statusReq);
        super.packExtra(w);
    }

    /**
     * Reads fields in exactly the order write emits them; reordering either side shifts every
     * later field.
     */
    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(r);
        clientToken4 = r.readString();
        passport = r.readString();
        clientKey = r.readString();
        statusReq = r.readInt();
        super.unpackExtra(r);
    }

    /**
     * Adds passport and status to the YYReq.toString tail, leaving tokens and key out.
     */
    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "passport=%s,statusReq=%s", passport, statusReq);
    }
}
