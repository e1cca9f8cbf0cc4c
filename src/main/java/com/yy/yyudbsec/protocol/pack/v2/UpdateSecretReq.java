/*
 * Carries a request to update a user's security session data. On the wire it is the YYReq header,
 * then token, passport and new session key, then the extra trailer, with read mirroring write.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 更新用户安全sessionData的请求包
 */
public class UpdateSecretReq extends YYReq implements Serializable {
    /** 客户端token */
    public String clientToken5;

    /** 通行证，用户登录帐号名 */
    public String passport;

    /** 新的sessionKey */
    public String sessionKey;

    /**
     * Command value under which this request is sent.
     */
    @Override
    public int getCommand() {
        return 0x13007fe9;
    }

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeString(clientToken5).writeString(passport).writeString(sessionKey);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(r);
        clientToken5 = r.readString();
        passport = r.readString();
        sessionKey = r.readString();
        super.unpackExtra(r);
    }

    /**
     * Adds passport and extra to the YYReq.toString tail; the tokens and session key are not
     * printed.
     */
    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "passport=%s,extra=%s", passport, extra);
    }
}
