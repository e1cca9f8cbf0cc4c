/*
 * Serialises the bind request sent after a passport login: three strings (accountList, passport,
 * token) and the int bindStatus follow the YYReq base fields, then the extra block. read mirrors
 * that order exactly, and getCommand supplies the fixed command number. getDescription prints the
 * account list, the passport and a bind flag, and leaves out the token.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 通行证登录后将登录账号关联到密保账号
 * 关联res：{@link LoginBindRes}
 * req字段：
 *  String accountList; // 账号列表
 *  String passport; // 用户输入的通行证
 *  String token; // 令牌
 *  int bindStatus; // 1为绑定，其他为ELSE
 * </pre>
 *
 * @see LoginBindRes
 */
public class LoginBindReq extends YYReq implements Serializable {
    public String accountList;
    public String passport;
    public String token;
    public int bindStatus;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeString(this.accountList);
        writer.writeString(this.passport);
        writer.writeString(this.token);
        // The int comes after the three strings, and moving it ahead of them would misalign every
        // field that read takes.
        writer.writeInt(this.bindStatus);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        this.accountList = reader.readString();
        this.passport = reader.readString();
        this.token = reader.readString();
        this.bindStatus = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 50364393;
    }

    @Override
    public String getDescription() {
        // bindStatus 1 prints FOR_BIND, while 0, 2 or any other value prints ELSE.
        return String.format(Locale.getDefault(),
                "accountList=%s,passport=%s,status=%s",
                accountList,
                passport,
                (bindStatus == 1) ? "FOR_BIND" : "ELSE");
    }
}
