/*
 * Serialises the request to enter the security center: account, passport and token go as strings
 * after the YYReq base fields, then the extra block, and read restores them in that order.
 * getCommand returns the fixed command number, and getDescription prints only the passport.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 进入安全中心
 * 关联res：{@link LoginSecureCenterRes}
 * req字段：
 * account；// 登录账号
 * passport; // 通行证
 * token;
 * </pre>
 *
 * @see LoginSecureCenterRes
 */
public class LoginSecureCenterReq extends YYReq implements Serializable {
    public String account;
    public String passport;
    public String token;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeString(this.account);
        writer.writeString(this.passport);
        writer.writeString(this.token);
        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        // The reads must follow the write order of account, passport, token, or each field takes
        // its neighbour's value.
        super.read(reader);
        this.account = reader.readString();
        this.passport = reader.readString();
        this.token = reader.readString();
        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 151027689;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "passport=%s",
                passport);
    }
}
