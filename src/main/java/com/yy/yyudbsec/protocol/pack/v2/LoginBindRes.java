/*
 * Holds the bind reply: passport, securityStatus, a byte block bindData and authenCode sit between
 * the UIActionRes base fields and the extra block. write and read handle these four in the same
 * order, with bindData going out through writeBytes and back through readBytes at the same
 * position. getDescription shows securityStatus and authenCode, and getCodeTable pairs twelve
 * server result codes with ResultCodes constants.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

import static com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes.*;

/**
 * <pre>
 * 通行证登录后将登录账号关联到密保账号
 * 关联req：{@link LoginBindReq}
 * res字段：
 * String passport; // 登录通行证passport
 * int securityStatus; // 密保状态
 * byte[] bindData;
 * String authenCode;
 * <p>
 * resultCode:
 * 1270002 用户不存在
 * 1270003 密码错误
 * 1270004 重复绑定
 * 1270010 未开启密保
 * 1270022 验证码发送超过限制
 * 1270091 Server内部错误（数据库错误）
 * 1270092 Server内部错误（参数错误）
 * 1270100 Server内部错误（action错误）
 * 1279900 Server内部错误（未知错误）
 * 1270032 解密用户设备失败
 * 1270033 无法拉取设备指纹
 * </pre>
 *
 * @see LoginBindReq
 */
public class LoginBindRes extends UIActionRes implements Serializable {
    public String passport;
    public int securityStatus;
    public byte[] bindData;
    public String authenCode;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeString(this.passport);
        writer.writeInt(this.securityStatus);
        // bindData sits between securityStatus and authenCode, and read takes it with readBytes at
        // the same point.
        writer.writeBytes(bindData, true);
        writer.writeString(this.authenCode);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        this.passport = reader.readString();
        this.securityStatus = reader.readInt();
        // Reading bindData here, before authenCode, matches the write order, so authenCode gets
        // the string that follows the byte block.
        this.bindData = reader.readBytes();
        this.authenCode = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // passport and bindData are left out of the description.
        return String.format(Locale.getDefault(),
                "securityStatus=%d,authenCode=%s",
                securityStatus,
                authenCode);
    }

    @Override
    public int[][] getCodeTable() {
        // Codes 1270002 (user missing) and 1270003 (wrong password) both map to
        // AQRES2_USER_NOT_EXIST_OR_PASSWORD_ERROR, so the constant alone does not tell them apart.
        return new int[][]{
                {0, 0, AQRES_SUCCESS},
                {1, 1270002, AQRES2_USER_NOT_EXIST_OR_PASSWORD_ERROR},
                {1, 1270003, AQRES2_USER_NOT_EXIST_OR_PASSWORD_ERROR},
                {1, 1270004, AQRES_ACCOUNT_REBIND_ERR},
                {1, 1270010, AQRES_NOT_SECURITY},
                {1, 1270022, AQRES_SENT_SMSCODE_LIMIT},
                {1, 1270091, AQRES_DB_ERR},
                {1, 1270092, AQRES_PARAM_ERR},
                {1, 1270100, AQRES_SERVICE_DESCRIBE},
                {1, 1279900, AQRES_UNKNOWN_ERR},
                {8, 1270032, AQRES_DEVICE_ERR},
                {8, 1270033, AQRES_AIID_ERR}
        };
    }
}
