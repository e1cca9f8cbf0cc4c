/*
 * Carries a request that sets a game-lock status for one passport and game. On the wire it is the
 * YYReq header, then token, passport, key, game ID and requested status, then the extra trailer.
 * read mirrors write field by field, so both must keep the same order.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设置游戏登录锁定服务的请求包
 */
public class SetGameLockReq extends YYReq implements Serializable {
    /** 客户端token */
    public String clientToken2;
    /** 通行证 */
    public String passport;
    /** 客户端key */
    public String clientKey;
    /** 游戏ID */
    public String gameId;
    /** 请求的锁定状态 */
    public int statusReq;

    /**
     * Command value under which this request is sent; each request class here returns a different
     * constant.
     */
    @Override
    public int getCommand() {
        return 0x25007fe9;
    }

    @Override
    public void write(PacketWriter w) {
        // A null writer is only logged, so nothing is written, not even the header.
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeString(clientToken2).writeString(passport).writeString(clientKey).writeString(gameId).writeInt(statusReq);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(r);
        clientToken2 = r.readString();
        passport = r.readString();
        clientKey = r.readString();
        gameId = r.readString();
        statusReq = r.readInt();
        super.unpackExtra(r);
    }

    /**
     * Fills the tail of YYReq.toString with passport, game and status; the tokens and key are left
     * out.
     */
    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "passport=%s,gameId=%s,statusReq=%d", passport, gameId, statusReq);
    }
}
