/*
 * Serialises a password change: account, passport, old password and new password go after the
 * YYReq base fields, then the extra block, and verifyCode comes last, after extra. read follows
 * the same order, so verifyCode is found only once unpackExtra has consumed the extra block.
 * getDescription prints only the passport.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 修改密码
 * 关联res：{@link ModifyPasswordRes}
 * req字段：
 *  String account; // 登录账号
 *  String passport; // 通行证
 *  String oldPassword; // 旧密码
 *  String newPassword; // 新密码
 *  String verifyCode; // 验证码，写在extra之后
 * </pre>
 *
 * @see ModifyPasswordRes
 */
public class ModifyPasswordReq extends YYReq implements Serializable {
    public String account;
    public String passport;
    public String oldPassword;
    public String newPassword;
    public String verifyCode;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeString(this.account);
        writer.writeString(this.passport);
        writer.writeString(this.oldPassword);
        writer.writeString(this.newPassword);

        super.packExtra(writer);

        // verifyCode is written after packExtra rather than with the other strings, and read
        // relies on this position, so moving it breaks both sides.
        writer.writeString(this.verifyCode);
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
        this.oldPassword = reader.readString();
        this.newPassword = reader.readString();

        super.unpackExtra(reader);

        // verifyCode is read after unpackExtra to match write, and reading it earlier would take
        // the extra block's bytes as the code.
        this.verifyCode = reader.readString();
    }

    @Override
    public int getCommand() {
        return 285245417;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "passport=%s",
                this.passport);
    }
}
