/*
 * Serialises a secret-protection check: account, user, token and sessionData go as four strings
 * after the YYReq base fields, then the extra block. read restores them in the same sequence, and
 * getCommand gives the fixed command number. getDescription reports user, sessionData and the
 * inherited extra, but not account or token.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

/**
 * <pre>
 * 校验密保
 * 关联res：{@link ConfirmSecretRes}
 * req字段：
 * String account; // 用户账号
 * String user; // 用户
 * String token; // 用户token
 * String sessionData; // 密保的session_data
 * </pre>
 *
 * @see ConfirmSecretRes
 */
public class ConfirmSecretReq extends YYReq implements Serializable {
    public String account;
    public String user;
    public String token;
    public String sessionData;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        // The base fields go first, then the four strings in this order, and the receiving read
        // expects the same sequence.
        super.write(writer);

        writer.writeString(this.account);
        writer.writeString(this.user);
        writer.writeString(this.token);
        writer.writeString(this.sessionData);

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
        this.sessionData = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 352354281;
    }

    @Override
    public String getDescription() {
        // No Locale argument is passed, so String.format uses the default locale, and a null field
        // prints as the text null.
        return String.format("user=%s,sessionData=%s,extra=%s",
                this.user,
                this.sessionData,
                this.extra);
    }
}
