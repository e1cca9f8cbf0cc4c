/*
 * Carries a request that sets the login-lock status for a passport. On the wire it is the YYReq
 * header, then token, passport, key and the requested status as an int, then the extra trailer.
 * write and read must list these fields in the same order for a round trip.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设置用户登录锁定服务的请求包
 */
public class SetLoginLockReq extends YYReq implements Serializable {
    /** 客户端token */
    public String clientToken3;
    /** 通行证，用户登录帐号名 */
    public String passport;
    /** 客户端key */
    public String clientKey;
    /** 请求的登录锁定状态 */
    public int statusReq;

    /**
     * Command value under which this request is sent.
     */
    @Override
    public int getCommand() {
        return 0x1d007fe9;
    }

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeString(clientToken3).writeString(passport).writeString(clientKey).writeInt(statusReq);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        // The header must be consumed first, since write emits it before the body.
        super.read(r);
        clientToken3 = r.readString();
        passport = r.readString();
        clientKey = r.readString();
        statusReq = r.readInt();
        super.unpackExtra(r);
    }

    /**
     * Reports only passport and status, keeping tokens and key out of toString output.
     */
    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "passport=%s,statusReq=%d", passport, statusReq);
    }
}
