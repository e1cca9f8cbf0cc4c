/*
 * Serialises a request to kick another online app: account, user, token and kickId are written as
 * strings after the YYReq base fields, followed by the extra block. read takes them back in that
 * order. getCommand returns the fixed command number, and getDescription shows only user and
 * kickId.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

/**
 * <pre>
 * 踢掉另外在线的App
 * 关联res：{@link KickOnlineAppRes}
 * req字段：
 *  String account; // 用户账号
 *  String user; // 用户密保id
 *  String token; // 作为校验
 *  String kickId; // 被踢者id
 * </pre>
 *
 * @see KickOnlineAppRes
 */
public class KickOnlineAppReq extends YYReq implements Serializable {
    public String account;
    public String user;
    public String token;
    public String kickId;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        // The field order here is the wire layout, so read must list the same four strings in the
        // same sequence.
        writer.writeString(this.account);
        writer.writeString(this.user);
        writer.writeString(this.token);
        writer.writeString(this.kickId);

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
        this.user = reader.readString();
        this.token = reader.readString();
        this.kickId = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 855670761;
    }

    @Override
    public String getDescription() {
        // A null user or kickId formats as the text null rather than failing.
        return String.format("user=%s,kickid=%s",
                this.user,
                this.kickId);
    }
}
