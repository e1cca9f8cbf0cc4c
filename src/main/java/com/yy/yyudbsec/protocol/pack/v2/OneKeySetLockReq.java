/*
 * Serialises a request to set the one-key lock state: account, passport and token as strings and
 * statusReq as an int, after the YYReq base fields and before the extra block. read restores them
 * in that order, and getCommand supplies the fixed command number. getDescription prints the
 * passport and the requested status number.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 设置一键锁状态
 * 关联res：{@link OneKeySetLockRes}
 * req字段：
 * String account; // 用户账号
 * String passport; // 通行证
 * String token;
 * int statusReq; // 状态
 * </pre>
 *
 * @see OneKeySetLockRes
 */
public class OneKeySetLockReq extends YYReq implements Serializable {

    public String account;
    public String passport;
    public String token;
    public int statusReq;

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
        // statusReq is written as a plain int with no range check, so whatever value is set goes
        // on the wire, and read takes it back as the fourth field.
        writer.writeInt(this.statusReq);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);

        this.account = reader.readString();
        this.passport = reader.readString();
        this.token = reader.readString();
        this.statusReq = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 654344169;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "passport=%s,statusReq=%d",
                passport,
                statusReq);
    }

}
